package com.obneren.jinjiadoctor.data;

/**
 * One commission entry. All values arrive as strings, and created_time is in Unix seconds.
 */
public class BreakDownBeen {


    /**
     * amount : 13.00
     * user_id : 7
     * type : 1
     * name : 注册分销佣金
     * sn : 20170921162610607125
     * created_time : 1506002770
     * <p>
     * category : 1
     * category	分销类别 1直接分销 2间接分销
     */

    public String amount;
    public String user_id;
    public String type;
    public String name;
    public String sn;
    public String created_time;
    public String category;
}
