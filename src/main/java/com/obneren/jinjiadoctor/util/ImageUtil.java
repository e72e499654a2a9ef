package com.obneren.jinjiadoctor.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obneren.jinjiadoctor.api.Api;

import java.net.URI;

/**
 * 图片加载工具
 */
public class ImageUtil {

    /**
     * 服务器返回的图片地址多为相对路径（如 ../images/a.jpg），按接口地址补全
     */
    public static String checkPictureUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return URI.create(Api.BASE_URL).resolve(url).toString();
    }

    public static void setPicture(ImageView view, String url) {
        Glide.with(view.getContext())
                .load(checkPictureUrl(url))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void setAvater(ImageView view, String url) {
        setPicture(view, url);
    }
}
