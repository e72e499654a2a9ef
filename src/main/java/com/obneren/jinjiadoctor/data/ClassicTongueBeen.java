/*
 * A tongue-appearance record with an id and a name. It is read-only here and inherits the pinyin
 * grouping tag from PinyinTag.
 */
package com.obneren.jinjiadoctor.data;

/**
 * 舌象（tongueList 中的一项），按名称拼音分组
 */
public class ClassicTongueBeen extends PinyinTag {

    /**
     * tongue_id : 1
     * name : 淡白舌
     */

    private String tongue_id;
    private String name;

    public String getTongue_id() {
        return tongue_id;
    }

    public String getName() {
        return name;
    }
}
