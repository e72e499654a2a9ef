package com.obneren.jinjiadoctor.data;

/**
 * Field names match the JSON keys Gson maps to, so renaming one stops it being filled.
 */
public class ClassicChinesePatentMedicineBeen {

    /**
     * cpm_id : 1
     * name : 王氏保赤丸保赤散
     * firm : 成都荣昌制药股份有限公司
     * standard : 肾阳不足，脾胃虚弱，消化不良，腹痛腹泻，四肢发冷。遵照医药主管部门
     */

    public String name;
    public String firm;
    public String cpm_id;
    public String standard;
}
