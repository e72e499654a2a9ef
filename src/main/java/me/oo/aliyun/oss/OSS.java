package me.oo.aliyun.oss;

import me.oo.aliyun.oss.model.PutObjectRequest;
import me.oo.aliyun.oss.model.PutObjectResult;

/**
 * 对象存储客户端
 */
public interface OSS {

    /**
     * 同步上传一个对象
     *
     * @throws ClientException  网络或本地错误
     * @throws ServiceException 服务器返回了错误
     */
    PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException;
}
