package me.oo.aliyun.oss;

/**
 * 请求没能得到服务器的回答（网络不通、超时、读写失败等）
 */
public class ClientException extends Exception {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
