package com.obneren.jinjiadoctor;

/**
 * 常量：银行卡使用的银行表。下标为 bank_id - 1（添加银行卡页的 bank_id 从 1 到 5），
 * 三个数组的顺序必须一致。
 */
public class C {

    /**
     * 银行名称
     */
    public static final String[] BANK_NAMES = {
            "中国建设银行",
            "中国农业银行",
            "交通银行",
            "中国工商银行",
            "中国银行"
    };

    /**
     * 银行图标
     */
    public static final int[] BANK_ICONS = {
            R.drawable.ic_bank_ccb,
            R.drawable.ic_bank_abc,
            R.drawable.ic_bank_bocom,
            R.drawable.ic_bank_icbc,
            R.drawable.ic_bank_boc
    };

    /**
     * 银行卡背景色
     */
    public static final int[] BANK_COLORS = {
            0xff1f5fa8,
            0xff0f8a6e,
            0xff24428f,
            0xffc4262e,
            0xffa8203a
    };
}
