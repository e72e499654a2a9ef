/*
 * Holds one bank option; toString returns the name so lists display it.
 */
package com.obneren.jinjiadoctor.data;

public class BankBeen {


    /**
     * bank_id : 1
     * name : 工商银行
     */

    public String bank_id;
    public String name;

    @Override
    public String toString() {
        //数据用bank_id，显示name
        return name;
    }
}
