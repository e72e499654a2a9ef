package me.oo.aliyun.oss.model;

/**
 * 上传结果
 */
public class PutObjectResult {

    private final int statusCode;
    private final String eTag;

    public PutObjectResult(int statusCode, String eTag) {
        this.statusCode = statusCode;
        this.eTag = eTag;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * 服务器为该对象给出的 ETag（去掉引号），没有时为 null
     */
    public String getETag() {
        return eTag;
    }
}
