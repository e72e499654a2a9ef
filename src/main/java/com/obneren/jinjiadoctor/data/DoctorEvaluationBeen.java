/*
 * Holds one user's review of a doctor, tied to an order, with the score, content and the
 * reviewer's nickname and avatar.
 */
package com.obneren.jinjiadoctor.data;

public class DoctorEvaluationBeen {

    /**
     * doctor_evaluation_id : 1
     * user_id : 3
     * order_sn : 20170828164010610715
     * doctor_id : 5
     * score : 5
     * created_time : 1504941875
     * avatar : ../images/4a9092350d46df329104ade0764c6897.jpg
     */
    public String doctor_id;
    public String user_id;
    public String nickname;
    public String avatar;
    public String doctor_evaluation_id;
    public String order_sn;
    public String score;
    /**
     * Parsed as a number, unlike the other fields.
     */
    public long created_time;
    public String content;


}
