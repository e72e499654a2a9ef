package com.obneren.jinjiadoctor.data;

/**
 * Same keys as ClassicDoctorBeen, but every field here is a String, score included.
 */
public class HomeDoctorBeen {

    /**
     * score : 5.00
     * user_id : 3
     * picture : ../images/f59cd493a51044264b503021cbbdd63f.jpg
     * title : 主任医师
     * price : 3800
     * skills : 擅长内科
     * area : 杭州
     * department_id : 2
     * buy_num : 3
     * department : 内科
     * realname : 张仲景
     */
    public String user_id;
    public String department_id;
    public String realname;
    public String department;
    public String title;
    public String skills;
    public String area;
    public String price;
    public String buy_num;
    public String score;
    public String picture;


}
