/*
 * Shows a confirmation dialog whose title, message and two button labels are read from the
 * fragment arguments written by newInstance. initView sets all four texts and wires the buttons.
 * Confirm dismisses the dialog and then calls RemindingListener.onSubmit; cancel only dismisses.
 * The width is set to 0.8 through fitWidth in onStart, and rounding is applied through roundDialog
 * in onCreateDialog.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseDialogFragment;

/**
 * 确认框：标题、提示内容和两个按钮的文字由 newInstance 给出。确认键关闭对话框并回调
 * RemindingListener.onSubmit，取消键只关闭。
 */
public class RemindDialog extends BaseDialogFragment {

    /**
     * Bundle keys written by newInstance and read back in initView.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String CANCEL = "cancel";
    private static final String SUBMIT = "submit";

    private RemindingListener mListener;

    public static RemindDialog newInstance(String title, String message, String cancelText, String submitText) {
        RemindDialog dialog = new RemindDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        bundle.putString(CANCEL, cancelText);
        bundle.putString(SUBMIT, submitText);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(RemindingListener listener) {
        this.mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_remind, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = roundDialog(super.onCreateDialog(savedInstanceState));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        fitWidth(0.8f);
    }

    @Override
    protected void initView() {
        View view = getView();
        // Every text comes from the arguments, so an instance not made through newInstance has no
        // arguments to read here.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.message)).setText(args.getString(MESSAGE));
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView submit = (TextView) view.findViewById(R.id.submit);
        cancel.setText(args.getString(CANCEL));
        submit.setText(args.getString(SUBMIT));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel gives no callback, so the caller cannot tell it apart from any other
                // dismissal.
                dismissAllowingStateLoss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets onSubmit start follow-up UI without this dialog still
                // showing.
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.onSubmit();
                }
            }
        });
    }

    public interface RemindingListener {
        void onSubmit();
    }
}
