package me.oo.aliyun.oss;

/**
 * 服务器回答了，但不是成功（非 2xx）
 */
public class ServiceException extends Exception {

    private final int statusCode;
    private final String rawMessage;

    public ServiceException(int statusCode, String rawMessage) {
        super("HTTP " + statusCode + (rawMessage == null || rawMessage.isEmpty() ? "" : ": " + rawMessage));
        this.statusCode = statusCode;
        this.rawMessage = rawMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * 服务器返回的原始内容
     */
    public String getRawMessage() {
        return rawMessage;
    }
}
