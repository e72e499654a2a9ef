package com.obneren.jinjiadoctor.data;

public class ClassicDoctorBeen {


    /**
     * score : 5.00
     * user_id : 5
     * picture : html/images/20170725/123456001.jpg
     * title : 主任医师
     * price : 6000
     * skills : 中风寒症等
     * area : 上海
     * department_id : 1
     * buy_num : 12
     * department : 中医科
     * realname : 孙思邈
     */

    public float score;
    public String user_id;
    public String picture;
    public String title;
    public String price;
    public String skills;
    public String area;
    public String department_id;
    public String buy_num;
    public String department;
    public String realname;
}
