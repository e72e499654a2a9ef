/*
 * Message content type that carries two strings, content and order_sn, and is registered with the
 * IM library under the tag on the class, flagged ISCOUNTED. It has two forms that must stay in
 * step. One is a UTF-8 JSON object, built by encode() and read by the byte[] constructor. The
 * other is a Parcel, written by writeToParcel and read through CREATOR and the Parcel constructor.
 */
package com.obneren.jinjiadoctor.ui.rong;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 处方单消息：开方成功后医生发给患者的卡片，content 为医生昵称，order_sn 为问诊订单号
 */
@MessageTag(value = "JJ:CounselMsg", flag = MessageTag.ISCOUNTED)
public class CounselMessageContent extends MessageContent {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String content;
    private String order_sn;

    public CounselMessageContent() {
    }

    public CounselMessageContent(Parcel in) {
        // Reads in the same order that writeToParcel writes: content first, then order_sn.
        content = in.readString();
        order_sn = in.readString();
    }

    public static final Parcelable.Creator<CounselMessageContent> CREATOR = new Parcelable.Creator<CounselMessageContent>() {
        @Override
        public CounselMessageContent createFromParcel(Parcel source) {
            return new CounselMessageContent(source);
        }

        @Override
        public CounselMessageContent[] newArray(int size) {
            return new CounselMessageContent[size];
        }
    };

    public CounselMessageContent(byte[] data) {
        super(data);
        try {
            JSONObject json = new JSONObject(new String(data, UTF_8));
            // A missing key gives null rather than an empty string, which matches encode():
            // putting a null value leaves that key out of the JSON.
            content = json.optString("content", null);
            order_sn = json.optString("order_sn", null);
        } catch (JSONException e) {
            // Bytes that do not parse as a JSON object are rejected with IllegalArgumentException,
            // and the JSONException is kept as the cause.
            throw new IllegalArgumentException("不是处方单消息", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            json.put("order_sn", order_sn);
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number, and neither can occur with
            // these two string fields, so the exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(UTF_8);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(order_sn);
    }
}
