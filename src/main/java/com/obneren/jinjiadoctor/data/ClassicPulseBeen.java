/*
 * A pulse record with an id and a name. It is read-only here and inherits the pinyin grouping tag
 * from PinyinTag.
 */
package com.obneren.jinjiadoctor.data;

/**
 * 脉象（pulseList 中的一项），按名称拼音分组
 */
public class ClassicPulseBeen extends PinyinTag {

    /**
     * pulse_id : 1
     * name : 浮脉
     */

    private String pulse_id;
    private String name;

    public String getPulse_id() {
        return pulse_id;
    }

    public String getName() {
        return name;
    }
}
