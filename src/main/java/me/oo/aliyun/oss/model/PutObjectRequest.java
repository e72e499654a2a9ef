package me.oo.aliyun.oss.model;

/**
 * 上传请求：把 uploadData 存为 bucketName 下的 objectKey
 */
public class PutObjectRequest {

    private final String bucketName;
    private final String objectKey;
    private final byte[] uploadData;

    public PutObjectRequest(String bucketName, String objectKey, byte[] uploadData) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadData = uploadData;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public byte[] getUploadData() {
        return uploadData;
    }
}
