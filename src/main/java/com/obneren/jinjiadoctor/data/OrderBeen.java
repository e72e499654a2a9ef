package com.obneren.jinjiadoctor.data;

public class OrderBeen {


    /**
     * medicine_order_id : 1
     * order_sn : 20170905111909587412
     * created_time : 1504579149
     * total_price : 5.50
     * status : 1
     * material_num : 10
     * title : 西洋参(30.55g)等10种药材
     */

    public String medicine_order_id;
    public String order_sn;
    public String created_time;
    public String total_price;
    /**
     *  -1:新审方  0:审方中 1: 医生待确认  2: 医生待确认   3: 医生拒绝  4: 待付款   5: 配方中   6: 待配送  7：配送中  8：已完成  9：已取消
     */
    public String status;
    public String material_num;
    public String title;
}
