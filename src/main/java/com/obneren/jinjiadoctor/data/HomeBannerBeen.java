package com.obneren.jinjiadoctor.data;

public class HomeBannerBeen {


    /**
     * picture : html/images/1111.jpg
     * banner_id : 1
     * url : http://www.baidu.com/
     */

    public String picture;
    public String banner_id;
    /**
     * In the sample, url is a full link while picture is a relative path.
     */
    public String url;
}
