/*
 * Declares the app's HTTP endpoints as a Retrofit interface; Retrofit builds the implementation at
 * runtime and turns each method into one request. Relative paths resolve against the base URL set
 * where that instance is built, while the four WeChat methods carry absolute URLs that bypass it.
 * Most methods return an RxJava Observable, which needs an RxJava call adapter and sends its
 * request only once subscribed. JsonObject results need a Gson converter, and ResponseBody results
 * hand back the raw, unparsed body. The single method returning a plain Call is run by the caller
 * through execute or enqueue.
 */
package com.obneren.jinjiadoctor.api;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit reads each method's annotations the first time that method is invoked, so a bad
 * annotation fails then, not when the instance is built. Form-encoded POSTs send their arguments
 * as form fields. Map-based methods send every entry as a field, and Retrofit rejects a null key
 * or value in such a map with an exception. Some Java names are overloaded across different paths:
 * medicineRecord with one id posts to Medicine/record, while its other forms post to
 * medicineRecord. Several methods post to the same user/updateUserInfo path and differ only in the
 * single field each one sends.
 */
public interface ApiService {

    /**
     * 引导图片
     */
    @GET("home/guide")
    Observable<JsonObject> guide();

    /**
     * 首页
     */
    @GET("home")
    Observable<JsonObject> home();

    /**
     * 关于我们
     */
    @GET("page/index/aboutus")
    Observable<JsonObject> aboutus();

    /**
     * 用户协议
     */
    @GET("page/index/useragreement")
    Observable<JsonObject> useragreement();

    /**
     * 档案列表
     */
    @FormUrlEncoded
    @POST("archive/getPatientArchiveList")
    Observable<JsonObject> getPatientArchiveList(@Field("order_sn") String order_sn, @Field("year") String year);

    /**
     * 系统搜索
     */
    @FormUrlEncoded
    @POST("home/homeSearch")
    Observable<JsonObject> homeSearch(@Field("keywords") String keyword);

    /**
     * Posts the page number as the form field curpage, passed as text, so page 1 is sent as "1".
     * The form-encoded marker is required here, since Retrofit accepts field parameters only on
     * form-encoded requests. If curpage is null, Retrofit leaves the field out and the request
     * body is empty. The reply is parsed into a JsonObject, so the caller reads the page's data
     * from that tree.
     */
    @FormUrlEncoded
    @POST("help")
    Observable<JsonObject> help(@Field("curpage") String curpage);

    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("user/sendTextCode")
    Observable<JsonObject> sendTextCode(@Field("mobile") String mobile, @Field("type") String type);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("user/signup")
    Observable<JsonObject> signup(@FieldMap Map<String, String> param);

    /**
     * 密码重置
     */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Observable<JsonObject> resetPassword(@FieldMap Map<String, String> param);

    /**
     * 登陆
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<JsonObject> login(@FieldMap Map<String, String> param);

    /**
     * 退出登陆
     */
    @GET("user/logout")
    Observable<JsonObject> logout();

    /**
     * 文章列表
     */
    @FormUrlEncoded
    @POST("news")
    Observable<JsonObject> newsList(@FieldMap Map<String, String> param);

    /**
     * 文章详情
     */
    @GET("news/detail")
    Observable<JsonObject> newsDetail(@Query("news_id") String news_id);

    /**
     * 添加收藏
     */
    @FormUrlEncoded
    @POST("news/addCollection")
    Observable<JsonObject> addCollection(@Field("news_id") String news_id);

    /**
     * 删除收藏
     */
    @FormUrlEncoded
    @POST("news/deleteCollection")
    Observable<JsonObject> deleteCollection(@Field("news_id") String news_id);

    /**
     * 添加点赞
     */
    @FormUrlEncoded
    @POST("news/addFavor")
    Observable<JsonObject> addFavor(@Field("news_id") String news_id);

    /**
     * 删除点赞
     */
    @FormUrlEncoded
    @POST("news/deleteFavor")
    Observable<JsonObject> deleteFavor(@Field("news_id") String news_id);

    /**
     * 添加评论
     *
     * @param comment 评论内容
     */
    @FormUrlEncoded
    @POST("news/addComment")
    Observable<JsonObject> addComment(@Field("news_id") String news_id, @Field("comment") String comment);

    /**
     * 评论列表
     *
     * @param curpage 页数
     */
    @GET("news/commentList")
    Observable<JsonObject> commentList(@Query("curpage") String curpage, @Query("news_id") int news_id);

    /**
     * 收藏列表
     */
    @FormUrlEncoded
    @POST("news/collectionList")
    Observable<JsonObject> getCollectionList(@Field("curpage") String curpage);

    /**
     * 获取文章分类信息
     */
    @GET("news/category")
    Observable<JsonObject> newsCategory();

    /**
     * 某栏目分类列表
     */
    @FormUrlEncoded
    @POST("news/banner")
    Observable<JsonObject> newsBanner(@Field("category_id") String category_id);

    /**
     * 用户信息获取
     */
    @GET("user/getUserBasicInfo")
    Observable<JsonObject> getUserBasicInfo();

    /**
     * 头像修改
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo")
    Observable<JsonObject> updateUserInfoAvatar(@Field("avatar") String avatar);

    /**
     * 头像修改
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo")
    Observable<JsonObject> updateUserAvatar(@Field("avatar") String avatar);

    /**
     * 昵称修改
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo")
    Observable<JsonObject> updateUserInfoNickName(@Field("nickname") String param);

    /**
     * 姓名修改
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo")
    Observable<JsonObject> updateUserName(@Field("name") String name);

    /**
     * 设置支付密码
     */
    @FormUrlEncoded
    @POST("user/setPayPassword")
    Observable<JsonObject> setPayPassword(@Field("payPassword") String payPassword);

    /**
     * 重置支付密码
     */
    @FormUrlEncoded
    @POST("user/resetPayPassword")
    Observable<JsonObject> resetPayPassword(@Field("text_code") String text_code, @Field("newPassword") String newPassword);

    /**
     * 判断是否设置支付密码
     */
    @GET("user/judgePayPassword")
    Observable<JsonObject> judgePayPassword();

    /**
     * 验证支付密码
     */
    @FormUrlEncoded
    @POST("order/verPayPassword")
    Observable<JsonObject> verPayPassword(@Field("total_price") String total_price, @Field("payPassword") String payPassword);

    /**
     * 获取医生的职务
     */
    @GET("doctor/getDoctorTitleList")
    Observable<JsonObject> getDoctorTitleList();

    /**
     * 获取所有科室
     */
    @GET("doctor/getDepartmentList")
    Observable<JsonObject> getDepartmentList();

    /**
     * 医生开通申请
     */
    @FormUrlEncoded
    @POST("doctor/approve")
    Observable<JsonObject> doctorApprove(@FieldMap Map<String, String> param);

    /**
     * 医生开通申请
     */
    @FormUrlEncoded
    @POST("doctor/approve")
    Observable<JsonObject> approve(@FieldMap Map<String, String> param);

    /**
     * 修改医生信息
     */
    @FormUrlEncoded
    @POST("doctor/updateDoctorInfo")
    Observable<JsonObject> updateDoctorInfo(@FieldMap Map<String, String> param);

    /**
     * 获取医生审核状态
     */
    @GET("doctor/getDoctorApprovalStatus")
    Observable<JsonObject> getDoctorApprovalStatus();

    /**
     * 获取医生审核信息
     */
    @GET("doctor/getDoctorApprovalInfo")
    Observable<JsonObject> getDoctorApprovalInfo();

    /**
     * 将专家列表加入常针医生列表
     */
    @FormUrlEncoded
    @POST("doctor/favor")
    Observable<JsonObject> doctorFavor(@Field("doctor_id") String doctor_id);

    /**
     * 专家信息
     */
    @FormUrlEncoded
    @POST("doctor/getDoctorDetail")
    Observable<JsonObject> getDoctorDetail(@Field("doctor_id") String doctor_id);

    /**
     * 删除关注
     */
    @FormUrlEncoded
    @POST("doctor/deleteDoctorFavor")
    Observable<JsonObject> deleteDoctorFavor(@Field("doctor_id") String doctor_id);

    /**
     * 获取关注
     *
     * @param curpage 页数
     */
    @FormUrlEncoded
    @POST("doctor/getDoctorFavorList")
    Observable<JsonObject> getDoctorFavorList(@Field("curpage") String curpage);

    /**
     * 回访事件列表
     */
    @GET("doctor/getVisitList")
    Observable<JsonObject> getVisitList();

    /**
     * 设置回访事件列表
     */
    @FormUrlEncoded
    @POST("doctor/setVisit")
    Observable<JsonObject> setVisit(@Field("visitListJson") String visitListJson);

    /**
     * 医生主页信息
     */
    @GET("doctor/getDoctorHomepageInfo")
    Observable<JsonObject> getDoctorHomepageInfo();

    /**
     * 专家列表
     */
    @FormUrlEncoded
    @POST("doctor/getDoctorList")
    Observable<JsonObject> getDoctorList(@FieldMap Map<String, String> param);

    /**
     * 专家预约用户列表
     */
    @FormUrlEncoded
    @POST("order/getMyPatientList")
    Observable<JsonObject> getMyPatientList(@FieldMap Map<String, String> param);

    /**
     * 专家评价列表
     */
    @FormUrlEncoded
    @POST("doctor/getDoctorEvaluationList")
    Observable<JsonObject> getDoctorEvaluationList(@FieldMap Map<String, String> param);

    /**
     * 添加诊疗地点
     */
    @FormUrlEncoded
    @POST("doctor/addVisitAddress")
    Observable<JsonObject> addVisitAddress(@FieldMap Map<String, String> param);

    /**
     * 删除诊疗地点
     */
    @FormUrlEncoded
    @POST("doctor/deleteVisitAddress")
    Observable<JsonObject> deleteVisitAddress(@Field("address_id") String address_id);

    /**
     * 修改诊疗地点
     */
    @FormUrlEncoded
    @POST("doctor/updateVisitAddress")
    Observable<JsonObject> updateVisitAddress(@FieldMap Map<String, String> param);

    /**
     * 设置默认诊疗地点
     */
    @FormUrlEncoded
    @POST("doctor/setVisitAddressDefault")
    Observable<JsonObject> setVisitAddressDefault(@Field("address_id") String address_id);

    /**
     * 获取诊疗地点列表
     */
    @GET("doctor/getVisitAddressList")
    Observable<JsonObject> getVisitAddressList();

    /**
     * 获取默认诊疗地点
     */
    @GET("doctor/getDefaultVisitAddress")
    Observable<JsonObject> getDefaultVisitAddress();

    /**
     * 修改用户地址
     */
    @FormUrlEncoded
    @POST("order/updateBuyAddress")
    Observable<JsonObject> updateBuyAddress(@FieldMap Map<String, String> param);

    /**
     * 绑定银行卡
     */
    @FormUrlEncoded
    @POST("order/bindingBankcard")
    Observable<JsonObject> bindingBankcard(@FieldMap Map<String, String> param);

    /**
     * 删除银行卡
     */
    @FormUrlEncoded
    @POST("order/deleteBankcard")
    Observable<JsonObject> deleteBankcard(@Field("bankcard_id") String bankcard_id);

    /**
     * 获取银行卡列表
     */
    @GET("order/getBankcardList")
    Observable<JsonObject> getBankcardList();

    /**
     * 获取银行列表
     */
    @GET("order/getBankList")
    Observable<JsonObject> getBankList();

    /**
     * 添加收货地址
     */
    @FormUrlEncoded
    @POST("order/addBuyAddress")
    Observable<JsonObject> addBuyAddress(@FieldMap Map<String, String> param);

    /**
     * 删除收货地址
     */
    @FormUrlEncoded
    @POST("order/deleteBuyAddress")
    Observable<JsonObject> deleteBuyAddress(@Field("address_id") String address_id);

    /**
     * 获取收货地址列表
     */
    @FormUrlEncoded
    @POST("order/getBuyAddressList")
    Observable<JsonObject> getBuyAddressList(@Field("curpage") String curpage);

    /**
     * 获取默认收货地址
     */
    @GET("order/getBuyAddressDefault")
    Observable<JsonObject> getBuyAddressDefault();

    /**
     * 设置默认收货地址
     */
    @FormUrlEncoded
    @POST("order/setBuyAddressDefault")
    Observable<JsonObject> setBuyAddressDefault(@Field("address_id") String address_id);

    /**
     * 获取默认银行卡
     */
    @GET("order/getDefaultBankcard")
    Observable<JsonObject> getDefaultBankcard();

    /**
     * 设置默认银行卡
     */
    @FormUrlEncoded
    @POST("order/setDefaultBankcard")
    Observable<JsonObject> setDefaultBankcard(@Field("bankcard_id") String bankcard_id);

    /**
     * 选择关注的问题
     */
    @GET("constitution/getOptionList")
    Observable<JsonObject> getOptionList();

    /**
     * 添加个人档案
     */
    @FormUrlEncoded
    @POST("constitution/addArchive")
    Observable<JsonObject> addHealthArchive(@FieldMap Map<String, String> param);

    /**
     * 匹配体质
     */
    @FormUrlEncoded
    @POST("constitution/matchConstitutions")
    Observable<JsonObject> matchConstitutions(@FieldMap Map<String, String> param);

    /**
     * 匹配体质详情
     */
    @GET("constitution/detail")
    Observable<ResponseBody> constitutionDetail(@Query("constitution_id") String constitution_id);

    /**
     * 医生诊间阶段列表
     */
    @GET("consult/getStageList")
    Observable<JsonObject> getStageList();

    /**
     * 获取匹配的专病专药或调养疗法
     */
    @FormUrlEncoded
    @POST("consult/getMatchedMedicinesAndMaterials")
    Observable<JsonObject> getMatchedMedicinesAndMaterials(@Field("keyword") String keyword);

    /**
     * 获取通用专药或调养方法列表
     */
    @FormUrlEncoded
    @POST("consult/getDoctorMedicineList")
    Observable<JsonObject> getDoctorMedicineList(@FieldMap Map<String, String> param);

    /**
     * 删除通用专药
     */
    @FormUrlEncoded
    @POST("consult/deleteDoctorMedicine")
    Observable<JsonObject> deleteDoctorMedicine(@Field("doctor_medicine_id") String doctor_medicine_id);

    /**
     * 添加通用专药或调养疗法
     */
    @FormUrlEncoded
    @POST("consult/addDoctorMedicine")
    Observable<JsonObject> addDoctorMedicine(@FieldMap Map<String, String> param);

    /**
     * 获取默认问诊信息
     */
    @GET("selfDiagnosis/getDefaultPatientInfo")
    Observable<JsonObject> getDefaultPatientInfo();

    /**
     * 获取常用快捷回复
     */
    @GET("doctor/getQuickReplyList")
    Observable<JsonObject> getQuickReplyList();

    /**
     * 删除常用快捷回复
     */
    @FormUrlEncoded
    @POST("doctor/deleteQuickReply")
    Observable<JsonObject> deleteQuickReply(@Field("quick_reply_id") String quick_reply_id);

    /**
     * 添加新的快捷回复
     */
    @FormUrlEncoded
    @POST("doctor/addQuickReply")
    Observable<JsonObject> addQuickReply(@Field("content") String content);

    /**
     * 预约结束
     */
    @FormUrlEncoded
    @POST("order/endOrder")
    Observable<JsonObject> endOrder(@Field("type") String type, @Field("order_sn") String order_sn);

    /**
     * 预约开始
     */
    @FormUrlEncoded
    @POST("order/startOrder")
    Observable<JsonObject> startOrder(@Field("order_sn") String order_sn);

    /**
     * 预约下单
     */
    @FormUrlEncoded
    @POST("order/createConsultOrder")
    Observable<JsonObject> createConsultOrder(@FieldMap Map<String, String> param);

    /**
     * 系统消息列表
     */
    @FormUrlEncoded
    @POST("message/getMessages")
    Observable<JsonObject> getMessages(@Field("curpage") String curpage, @Field("pagesize") String pagesize);

    /**
     * 删除系统消息
     */
    @FormUrlEncoded
    @POST("message/deleteMessage")
    Observable<JsonObject> deleteMessage(@Field("message_id") String message_id);

    /**
     * 问诊单信息
     */
    @FormUrlEncoded
    @POST("consult/getPatientSheet")
    Observable<JsonObject> getPatientSheet(@Field("order_sn") String order_sn);

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("user/getUserBasicInfoById")
    Call<JsonObject> getUserBasicInfoById(@Field("user_id") String user_id);

    /**
     * 处方信息
     */
    @FormUrlEncoded
    @POST("consult/getDoctorPrescription")
    Observable<JsonObject> getDoctorPrescription(@Field("order_sn") String order_sn);

    /**
     * 处方单信息
     */
    @FormUrlEncoded
    @POST("consult/getPatientPrescription")
    Observable<JsonObject> getPatientPrescription(@Field("order_sn") String order_sn);

    /**
     * 我的专家列表 ***
     */
    @FormUrlEncoded
    @POST("order/getMyDoctorList")
    Observable<JsonObject> getMyDoctorList(@FieldMap Map<String, String> param);

    /**
     * 订单详情
     */
    @FormUrlEncoded
    @POST("order/getOrderInfo")
    Observable<JsonObject> getOrderInfo(@Field("order_sn") String order_sn);

    /**
     * 获取用户绑定相关
     */
    @GET("user/platformBindInfo")
    Observable<JsonObject> platformBindInfo();

    /**
     * 绑定第三方平台 ***
     */
    @FormUrlEncoded
    @POST("user/bindPlatform")
    Observable<JsonObject> bindPlatform(@FieldMap Map<String, String> param);

    /**
     * 解绑第三方平台
     */
    @FormUrlEncoded
    @POST("user/cancellPlatform")
    Observable<JsonObject> cancellPlatform(@Field("platform") String platform);

    /**
     * 第三方登录 ***
     */
    @FormUrlEncoded
    @POST("user/platformLogin")
    Observable<JsonObject> platformLogin(@FieldMap Map<String, String> param);

    /**
     * 获取所有月份患者就诊信息
     */
    @FormUrlEncoded
    @POST("archive")
    Observable<JsonObject> archive(@Field("patient_id") String patient_id, @Field("year") String year);

    /**
     * 删除某月的档案信息
     */
    @FormUrlEncoded
    @POST("archive/deleteArchive")
    Observable<JsonObject> deleteArchive(@Field("archive_id") String archive_id);

    /**
     * 获取档案详细信息
     */
    @FormUrlEncoded
    @POST("archive/getArchiveInfo")
    Observable<JsonObject> getArchiveInfo(@Field("archive_id") String archive_id);

    /**
     * 获取主要症状列表
     */
    @GET("archive/getMajorSymptomList")
    Observable<JsonObject> getMajorSymptomList();

    /**
     * 申请提现
     */
    @FormUrlEncoded
    @POST("account/withdraw")
    Observable<JsonObject> withdraw(@FieldMap Map<String, String> param);

    /**
     * 充值
     */
    @FormUrlEncoded
    @POST("order/recharge")
    Observable<JsonObject> recharge(@FieldMap Map<String, String> param);

    /**
     * 我的资产
     */
    @GET("account/getMyBalance")
    Observable<JsonObject> getMyBalance();

    /**
     * 账目明细
     */
    @FormUrlEncoded
    @POST("account/getAccountFlowList")
    Observable<JsonObject> getAccountFlowList(@Field("curpage") String curpage);

    /**
     * 系统搜索 中医古籍search
     */
    @FormUrlEncoded
    @POST("home/searchClassic")
    Observable<JsonObject> searchClassic(@Field("keywords") String keywords);

    /**
     * 调达之法 功效
     */
    @GET("material/effect")
    Observable<JsonObject> materialEffect();

    /**
     * 古籍列表
     */
    @FormUrlEncoded
    @POST("book")
    Observable<JsonObject> book(@Field("curpage") String curpage, @Field("keywords") String searchKey);

    /**
     * 古籍章节
     */
    @FormUrlEncoded
    @POST("book/chapter")
    Observable<JsonObject> bookChapter(@Field("book_id") String book_id);

    /**
     * 古籍详情
     */
    @GET("book/detail")
    Observable<JsonObject> bookDetail(@Query("book_chapter_id") String book_chapter_id);

    /**
     * 脉象列表
     */
    @FormUrlEncoded
    @POST("pulse")
    Observable<JsonObject> pulse(@FieldMap Map<String, String> param);

    /**
     * 脉象详情
     */
    @GET("pulse/detail")
    Observable<ResponseBody> pulseDetail(@Query("pulse_id") String pulse_id);

    /**
     * 中药列表
     */
    @FormUrlEncoded
    @POST("medicine")
    Observable<JsonObject> medicine(@FieldMap Map<String, String> param);

    /**
     * 中药分类
     */
    @FormUrlEncoded
    @POST("Medicine/category")
    Observable<JsonObject> medicineCategory(@Field("class") String classes);

    /**
     * 某一级下面的所有二级分类
     */
    @FormUrlEncoded
    @POST("Medicine/category")
    Observable<JsonObject> medicineCategory(@Field("class") String classes, @Field("pid") String pid);

    /**
     * 中药记录
     */
    @FormUrlEncoded
    @POST("Medicine/record")
    Observable<JsonObject> medicineRecord(@Field("medicine_id") String medicine_id);

    /**
     * 中药详情
     */
    @GET("medicine/detail")
    Observable<ResponseBody> medicineDetail(@Query("medicine_id") String medicine_id);

    /**
     * 名医医案列表
     */
    @FormUrlEncoded
    @POST("physician")
    Observable<JsonObject> physician(@Field("curpage") String curpage, @Field("keywords") String searchKey);

    /**
     * recomand 名医医案列表
     */
    @FormUrlEncoded
    @POST("physician")
    Observable<JsonObject> physician(@FieldMap Map<String, String> param);

    /**
     * 名医医案详情
     */
    @GET("physician/detail")
    Observable<ResponseBody> physicianDetail(@Query("physician_id") String physician_id);

    /**
     * 名医医案记录
     */
    @FormUrlEncoded
    @POST("physician/record")
    Observable<JsonObject> physicianRecord(@Field("physician_id") String physician_id);

    /**
     * 舌象列表
     */
    @FormUrlEncoded
    @POST("tongue")
    Observable<JsonObject> tongue(@FieldMap Map<String, String> param);

    /**
     * 舌象详情
     */
    @GET("tongue/detail")
    Observable<ResponseBody> tongueDetail(@Query("tongue_id") String tongue_id);

    /**
     * 症状列表
     */
    @FormUrlEncoded
    @POST("symptom")
    Observable<JsonObject> symptom(@FieldMap Map<String, String> param);

    /**
     * 症状详情
     */
    @GET("symptom/detail")
    Observable<ResponseBody> symptomDetail(@Query("symptom_id") String symptom_id);

    /**
     * 名方歌诀列表
     */
    @FormUrlEncoded
    @POST("medicineRecord")
    Observable<JsonObject> medicineRecord(@Field("curpage") String curpage, @Field("keywords") String searchKey);

    /**
     * 名方歌诀列表
     */
    @FormUrlEncoded
    @POST("medicineRecord")
    Observable<JsonObject> medicineRecord(@FieldMap Map<String, String> param);

    /**
     * 名方歌诀详情
     */
    @GET("medicineRecord/detail")
    Observable<ResponseBody> medicineRecordDetail(@Query("medicine_record_id") String medicine_record_id);

    /**
     * The absolute URL overrides the base URL, so this request always goes to WeChat's OAuth token
     * endpoint, whatever the app's own server address is. The four arguments become query
     * parameters, and a null one is dropped from the URL. The code argument is the one-time value
     * WeChat returns after the user authorizes the app. The JSON reply carries the access_token,
     * openid and refresh_token that wxAuthToken, wxRefreshToken and wxUserInfo take as arguments.
     * For that reason, this call has to succeed before any of those three can be used.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<JsonObject> wxAccessToken(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String code
            , @Query("grant_type") String grant_type);

    /**
     * Sends an access_token and openid taken from an earlier wxAccessToken or wxRefreshToken reply
     * to WeChat's sns/auth endpoint. That endpoint reports whether the token is still valid for
     * that user. Like the other WeChat calls, it ignores the base URL and returns WeChat's raw
     * JSON as a JsonObject. The caller has to read the result code from that object itself,
     * because nothing in this interface maps it to an error.
     */
    @GET("https://api.weixin.qq.com/sns/auth")
    Observable<JsonObject> wxAuthToken(@Query("access_token") String access_token, @Query("openid") String openid);

    /**
     * Swaps the refresh_token from an earlier wxAccessToken reply for a fresh access token at
     * WeChat's refresh endpoint. The caller supplies grant_type as a plain string, and it is sent
     * unchanged as a query parameter. Unlike wxAccessToken, this request carries no secret, only
     * the appid. The reply has the same shape as a token reply, so its new access_token and openid
     * can go straight into wxAuthToken or wxUserInfo.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/refresh_token")
    Observable<JsonObject> wxRefreshToken(@Query("appid") String appid, @Query("grant_type") String grant_type, @Query("refresh_token") String refresh_token);

    /**
     * Fetches the WeChat profile of the user identified by openid, using a valid access_token from
     * wxAccessToken or wxRefreshToken. Both values go in the query string of WeChat's absolute
     * sns/userinfo URL. The profile comes back as an unmapped JsonObject, so the caller picks out
     * fields such as the nickname by name. Nothing here checks that the token is still valid, so
     * the usual order is wxAuthToken first and then a refresh if the token has expired.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Observable<JsonObject> wxUserInfo(@Query("access_token") String access_token, @Query("openid") String openid);

    /**
     * 在线商城 订单列表
     */
    @FormUrlEncoded
    @POST("order/getMedicineOrderList")
    Observable<JsonObject> getMedicineOrderList(@Field("curpage") String curpage, @Field("status") String status);

    /**
     * 添加/编辑/删除常用药材
     */
    @FormUrlEncoded
    @POST("consult/updateUserMedicine")
    Observable<JsonObject> updateUserMedicine(@FieldMap Map<String, String> param);

    /**
     * 添加用户专药
     */
    @FormUrlEncoded
    @POST("consult/addUserMedicine")
    Observable<JsonObject> addUserMedicine(@FieldMap Map<String, String> param);

    /**
     * 获取患者饮食习惯调查列表
     */
    @GET("consult/getHabitList")
    Observable<JsonObject> getHabitList();

    /**
     * 新增/编辑疾病档案
     */
    @FormUrlEncoded
    @POST("selfDiagnosis/addArchive")
    Observable<JsonObject> addArchive(@FieldMap Map<String, String> param);

    /**
     * 新增/编辑患者信息
     */
    @FormUrlEncoded
    @POST("selfDiagnosis/addPatient")
    Observable<JsonObject> addPatient(@FieldMap Map<String, String> param);

    /**
     * 获取身体部位列表
     */
    @GET("selfDiagnosis/getBodyParts")
    Observable<JsonObject> getBodyParts();

    /**
     * 获取身体部位症状列表
     */
    @FormUrlEncoded
    @POST("selfDiagnosis/getBodySymptomList")
    Observable<JsonObject> getBodySymptomList(@Field("body_part_id") int body_part_id, @Field("patient_id") int patient_id);

    /**
     * 获取患者列表及档案信息
     */
    @GET("selfDiagnosis/getPatientList")
    Observable<JsonObject> getPatientList();

    /**
     * 获取舌脉描述列表
     */
    @GET("selfDiagnosis/getTonguePulseSymptomList")
    Observable<JsonObject> getTonguePulseSymptomList();

    /**
     * 匹配药物
     */
    @FormUrlEncoded
    @POST("selfDiagnosis/matchMedicines")
    Observable<JsonObject> matchMedicines(@FieldMap Map<String, String> param);

    /**
     * 删除档案信息
     */
    @FormUrlEncoded
    @POST("selfDiagnosis/deletePatient")
    Observable<JsonObject> deletePatient(@Field("patient_id") String patient_id);

    /**
     * 修改默认随查信息
     */
    @FormUrlEncoded
    @POST("selfDiagnosis/setDefaultPatient")
    Observable<JsonObject> setDefaultPatient(@Field("patient_id") String patient_id);

    /**
     * 修改患者信息
     */
    @FormUrlEncoded
    @POST("selfDiagnosis/modifyPatient")
    Observable<JsonObject> editPatient(@FieldMap Map<String, String> param);

    /**
     * 在线商城 创建订单
     */
    @FormUrlEncoded
    @POST("order/createMedicineOrder")
    Observable<JsonObject> createMedicineOrder(@FieldMap Map<String, String> param);

    /**
     * 在线商城 支付
     */
    @FormUrlEncoded
    @POST("order/medicineOrderPayment")
    Observable<JsonObject> medicineOrderPayment(@FieldMap Map<String, String> param);

    /**
     * 在线商城 获取订单详情
     */
    @FormUrlEncoded
    @POST("order/getMedicineOrderInfo")
    Observable<JsonObject> getMedicineOrderInfo(@Field("order_sn") String order_sn);

    /**
     * 在线商城 取消订单
     */
    @FormUrlEncoded
    @POST("order/cancellMedicineOrder")
    Observable<JsonObject> cancellMedicineOrder(@Field("order_sn") String order_sn);

    /**
     * 在线商城 确认订单
     */
    @FormUrlEncoded
    @POST("order/confirmMedicineOrder")
    Observable<JsonObject> confirmMedicineOrder(@Field("order_sn") String order_sn);

    /**
     * 在线商城 隐藏订单
     */
    @FormUrlEncoded
    @POST("order/hideMedicineOrder")
    Observable<JsonObject> hideMedicineOrder(@Field("order_sn") String order_sn);

    /**
     * 在线商城 完成订单
     */
    @FormUrlEncoded
    @POST("order/completeMedicineOrder")
    Observable<JsonObject> completeMedicineOrder(@Field("order_sn") String order_sn);

    /**
     * 在线商城 ID获取专病专药 并 经络养生
     */
    @FormUrlEncoded
    @POST("consult/getConsultMedicineList")
    Observable<JsonObject> getMedicineListById(@Field("medicines") String medicines);

    /**
     * 在线商城 用户专药调养列表
     */
    @FormUrlEncoded
    @POST("consult/getUserMedicineList")
    Observable<JsonObject> getUserMedicineList(@Field("curpage") String curpage);

    /**
     * 在线商城 用户专药调养列表
     */
    @FormUrlEncoded
    @POST("consult/getUserMedicineList")
    Observable<JsonObject> getUserMedicineList(@FieldMap Map<String, String> param);

    /**
     * 删除用户专药
     */
    @FormUrlEncoded
    @POST("consult/deleteUserMedicine")
    Observable<JsonObject> deleteUserMedicine(@Field("user_medicine_id") String user_medicine_id);

    /**
     * 开具处方
     */
    @FormUrlEncoded
    @POST("consult/makePrescription")
    Observable<JsonObject> makePrescription(@FieldMap Map<String, String> param);

    /**
     * 校验验证码
     */
    @FormUrlEncoded
    @POST("user/checkSendText")
    Observable<JsonObject> checkSendText(@Field("mobile") String mobile, @Field("source") String source, @Field("textCode") String textCode);

    /**
     * 关于我们/用户协议/帮助中心
     */
    @GET("{url}")
    Observable<JsonObject> detail(@Path("url") String path);

    /**
     * 检查app更新
     */
    @FormUrlEncoded
    @POST("home/checkAndroidVersion")
    Observable<JsonObject> checkAndroidVersion(@Field("version") String version);

    /**
     * 获取安卓版本信息
     */
    @FormUrlEncoded
    @POST("system/getAndroidVersion")
    Observable<JsonObject> getAndroidVersion(@Field("version") String version);

    /**
     * 用户反馈
     */
    @FormUrlEncoded
    @POST("user/sendFeedBack")
    Observable<JsonObject> feedback(@Field("content") String content);

    /**
     * 中成药列表
     */
    @FormUrlEncoded
    @POST("chinesePatentMedicine")
    Observable<JsonObject> chinesePatentMedicine(@FieldMap Map<String, String> param);

    /**
     * 中成药列表
     */
    @FormUrlEncoded
    @POST("chinesePatentMedicine")
    Observable<JsonObject> chinesePatentMedicine(@Field("curpage") String curpage, @Field("keywords") String searchKey);

    /**
     * 中成药画面
     */
    @GET("chinesePatentMedicine/detail")
    Observable<ResponseBody> chinesePatentMedicineDetail(@Query("cpm_id") String cpm_id);

    /**
     * 调达之法
     */
    @FormUrlEncoded
    @POST("material")
    Observable<JsonObject> material(@FieldMap Map<String, String> param);

    /**
     * 调达之法
     */
    @GET("material/detail")
    Observable<ResponseBody> materialDetail(@Query("material_id") String material_id);

    /**
     * 饮食
     */
    @FormUrlEncoded
    @POST("diet")
    Observable<JsonObject> diet(@FieldMap Map<String, String> param);

    /**
     * 饮食类别
     */
    @FormUrlEncoded
    @POST("diet/category")
    Observable<JsonObject> dietCategory(@Field("class") String classes);

    /**
     * 饮食 治疗
     */
    @GET("diet/detail")
    Observable<ResponseBody> dietDetail(@Query("diet_id") String diet_id);

    /**
     * 饮食 成分
     */
    @GET("diet/ingredients")
    Observable<ResponseBody> dietSubDetail(@Query("diet_id") String diet_id);

    /**
     * 百科
     */
    @FormUrlEncoded
    @POST("encyclopedia")
    Observable<JsonObject> encyclopedia(@FieldMap Map<String, String> param);

    /**
     * 百科
     */
    @GET("encyclopedia/detail")
    Observable<JsonObject> encyclopediaDetail(@Query("encyclopedia_id") String encyclopedia_id);

    /**
     * IM 消息
     */
    @GET("message/getUnreadMessageCount")
    Observable<JsonObject> getUnreadMessageCount();

    /**
     * 预约评价
     */
    @FormUrlEncoded
    @POST("order/evaluation")
    Observable<JsonObject> evaluation(@Field("order_sn") String order_sn, @Field("score") String score, @Field("content") String content);
}
