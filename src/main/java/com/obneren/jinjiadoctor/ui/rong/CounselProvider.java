/*
 * Renders CounselMessageContent chat messages in the Rong IM conversation list. newView inflates
 * the bubble layout and stores a ViewHolder in the view's tag, and bindView reads that tag back to
 * choose a right or left background from the message direction. The conversation summary is a
 * fixed text. A tap opens a prescription screen for the message's order_sn, and which screen
 * depends on whether the message was sent or received.
 */
package com.obneren.jinjiadoctor.ui.rong;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ui.main.home.consult.PrescriptionDocotorInfoActivity;
import com.obneren.jinjiadoctor.ui.main.home.consult.PrescriptionPatientInfoActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * ProviderTag ties this provider to the CounselMessageContent type, so Rong IM routes only that
 * message type here.
 */
@ProviderTag(messageContent = CounselMessageContent.class)
public class CounselProvider extends IContainerItemProvider.MessageProvider<CounselMessageContent> {


    class ViewHolder {
        View itemView;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_message_counsel, group, false);

        ViewHolder holder = new ViewHolder();
        holder.itemView = view;

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View v, int position, CounselMessageContent content, UIMessage message) {
        // The cast relies on the tag set in newView, so bindView only works on views that newView
        // created.
        ViewHolder holder = (ViewHolder) v.getTag();
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.itemView.setBackgroundResource(R.drawable.rc_ic_custom_right);

        } else {
            holder.itemView.setBackgroundResource(R.drawable.rc_ic_custom_left);
        }
    }

    @Override
    public Spannable getContentSummary(CounselMessageContent data) {
        return new SpannableString("处方单");
    }

    @Override
    public void onItemClick(View view, int position, CounselMessageContent content, UIMessage message) {
        // Sent messages open the doctor-side screen with just the order_sn. Received messages open
        // the patient-side screen and also pass the content text, which WritePrescriptionPlugin
        // fills with the sender's nickname, as "title".
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            Intent intent = new Intent(view.getContext(), PrescriptionDocotorInfoActivity.class);
            intent.putExtra("order_sn", content.getOrder_sn());
            view.getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(view.getContext(), PrescriptionPatientInfoActivity.class);
            intent.putExtra("order_sn", content.getOrder_sn());
            intent.putExtra("title", content.getContent());
            view.getContext().startActivity(intent);
        }
    }

    /**
     * Long presses are accepted but do nothing.
     */
    @Override
    public void onItemLongClick(View view, int position, CounselMessageContent content, UIMessage uiMessage) {

    }

}
