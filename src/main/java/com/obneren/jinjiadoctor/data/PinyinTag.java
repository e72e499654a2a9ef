/*
 * Derives a one-character index tag from a title, the uppercased first pinyin letter of its first
 * character or "#", and keeps a header flag beside it.
 */
package com.obneren.jinjiadoctor.data;

import com.github.promeg.pinyinhelper.Pinyin;

public class PinyinTag {
    private String tag;
    private boolean isHeader;

    /**
     * An empty title throws at subSequence(0, 1).
     */
    public void setTag(CharSequence title) {
        // 取字符串中的第一个字符
        String temp = Pinyin.toPinyin(title.subSequence(0, 1).charAt(0)).substring(0, 1);
        // 转换成大写并匹配
        if (temp.matches("[a-z]"))
            temp = temp.toUpperCase();
        if (temp.matches("[A-Z]"))
            tag = temp;
        else
            tag = "#";
    }

    public String getTag() {
        return tag;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }
}
