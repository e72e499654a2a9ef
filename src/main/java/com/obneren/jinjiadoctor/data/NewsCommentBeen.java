/*
 * News comment that, once setOther has run, renders a reply as a red @nickname: prefix followed by
 * the text; otherwise it renders the text after the TAG marker.
 */
package com.obneren.jinjiadoctor.data;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class NewsCommentBeen {

    public int user_id;

    /**
     * user_id : 7
     * comment : 测试评论
     * avatar : http://api.news.example/home/images/20170914/170c5da71b553197fa06cebd11d67aea.jpg
     * created_time : 1505551345
     */

    public String comment;
    public String nickname;
    public String avatar;
    public String created_time;

    private int other_user_id;
    private SpannableStringBuilder mBuilder;

    public static final String TAG = "$$$$$$";

    /**
     * A comment starting with TAG is left as it is; one that starts with $$ and splits into at
     * least four parts becomes a reply, and split[2] must be an integer or parseInt throws.
     */
    public void setOther() {
        if (!TextUtils.isEmpty(comment)) {
            // 格式：$$对方昵称$$对方id$$评论内容
            if (!comment.startsWith(TAG)) {
                if (comment.startsWith("$$")) {
                    String[] split = comment.split("\\$\\$");
                    if (split.length >= 4) {
                        other_user_id = Integer.parseInt(split[2]);
                        //获取Builder
                        mBuilder = new SpannableStringBuilder();
                        //@对方昵称:
                        mBuilder.append("@")
                                .append(split[1])
                                .append(":");
                        mBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, mBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //评论内容
                        mBuilder.append(comment.substring(split[1].length() + split[2].length() + 6));
                    }

                }
            }
        }
    }

    public CharSequence getComment() {
        // Returns the reply form only when setOther parsed an id above zero; otherwise it assumes
        // the comment starts with TAG and returns the text after it.
        return other_user_id > 0 ? mBuilder : comment.substring(TAG.length());
    }
}
