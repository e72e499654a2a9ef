/*
 * Static validators that first trim or strip the input and check its shape with a precompiled
 * regex, then check its content. ID numbers also need a real past birth date and a correct
 * weighted check character. Bank cards must pass the Luhn sum. Null input returns false instead of
 * throwing.
 */
package com.obneren.jinjiadoctor.util;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 输入格式校验：手机号、身份证号、银行卡号
 */
public class EditCheckUtil {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * A lowercase x is accepted here, and IDCardValidate upper-cases the number before matching
     * it.
     */
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[0-9Xx]$");
    private static final Pattern BANK_CARD = Pattern.compile("^\\d{15,19}$");
    // 身份证前 17 位的加权因子和校验码（GB 11643）
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private EditCheckUtil() {
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * 18 位身份证号：前 17 位数字，末位数字或 X；出生日期有效，校验码正确
     */
    public static boolean IDCardValidate(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Upper-casing turns a trailing x into X, so it can equal the 'X' entry in ID_CHECK_CODES.
        String id = idCard.trim().toUpperCase();
        if (!ID_CARD.matcher(id).matches()) {
            return false;
        }
        // Characters 7 to 14 of the number hold the birth date as yyyyMMdd.
        if (!isValidBirthday(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, modulo 11, picks the expected last character; a
        // remainder of 2, for example, requires 'X'.
        return ID_CHECK_CODES[sum % 11] == id.charAt(17);
    }

    private static boolean isValidBirthday(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        Calendar now = Calendar.getInstance();
        // Years before 1900, impossible months and a day of zero fail before any calendar work is
        // done.
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birthday = Calendar.getInstance();
        // clear() zeroes the time fields, so the birth date is compared with now at midnight of
        // that day.
        birthday.clear();
        birthday.set(year, month - 1, 1);
        // getActualMaximum accounts for month length and leap years: 19000229 fails because
        // February 1900 has 28 days, while 20000229 passes.
        if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birthday.set(Calendar.DAY_OF_MONTH, day);
        // Dates after the current moment are rejected; today itself passes.
        return !birthday.after(now);
    }

    /**
     * 银行卡号：15 到 19 位数字，并通过 Luhn 校验
     */
    public static boolean checkBankCard(String cardNumber) {
        if (cardNumber == null) {
            return false;
        }
        // Only spaces are removed, so any other separator makes the regex fail.
        String number = cardNumber.replace(" ", "");
        if (!BANK_CARD.matcher(number).matches()) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            // Starting from the rightmost digit, every second digit is doubled, and 9 is
            // subtracted from any result over 9, so 7 becomes 14 and then 5.
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
