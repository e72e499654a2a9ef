/*
 * Stand-in for the RongCloud IM kit's text message (io.rong.message.TextMessage).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/** A plain text chat message; the chat screen's input sends these. */
@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String content;

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.content = text;
        return message;
    }

    private TextMessage() {
    }

    public TextMessage(byte[] data) {
        super(data);
        try {
            content = new JSONObject(new String(data, UTF_8)).optString("content", null);
        } catch (JSONException e) {
            throw new IllegalArgumentException("不是文本消息", e);
        }
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        // Only "content" is written here, and the byte constructor and the parcel read back only
        // that; RongCloud's TextMessage also carries an "extra" string.
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            return obtain(source.readString());
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
