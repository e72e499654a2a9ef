package me.oo.alipay;

/**
 * 解析支付宝 PayTask.pay 返回的结果串，形如
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // 值在花括号内，可能含 ';'，所以按 "};" 切分
        for (String field : rawResult.split("\\};")) {
            int eq = field.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = field.substring(0, eq).trim();
            String value = field.substring(eq + 1).trim();
            if (value.startsWith("{")) {
                value = value.substring(1);
            }
            if (value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("memo".equals(key)) {
                memo = value;
            } else if ("result".equals(key)) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
