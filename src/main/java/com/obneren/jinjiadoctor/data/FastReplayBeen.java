/*
 * One quick-reply text that belongs to a doctor, with a sort field for ordering.
 */
package com.obneren.jinjiadoctor.data;

public class FastReplayBeen {


    /**
     * content : 您好，很高兴为您服务
     * doctor_id : 3
     * sort : 1
     * quick_reply_id : 1
     */

    public String content;
    public String doctor_id;
    public String sort;
    public String quick_reply_id;
}
