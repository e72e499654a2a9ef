/*
 * Shows a one-button success message passed in through the arguments. Confirming with the button
 * and cancelling with Back both run finishHost, which closes the hosting activity with RESULT_OK
 * only when the dialog was not shown from a child fragment; otherwise just the dialog goes away.
 */
package com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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
 * 操作成功的提示（存入档案、支付成功）。由页面自己的 FragmentManager 显示时（支付页），确定或返回
 * 会以 RESULT_OK 关闭该页面，和支付页在后台收到支付结果时的处理一致；由子 Fragment 显示时（存入档案）
 * 只关闭对话框。
 */
public class ArchiveDialog extends BaseDialogFragment {

    /**
     * Argument key for the message text; newInstance writes it and initView reads it back.
     */
    private static final String MESSAGE = "message";

    public static ArchiveDialog newInstance(String message) {
        ArchiveDialog dialog = new ArchiveDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE, message);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_archive, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = roundDialog(super.onCreateDialog(savedInstanceState));
        // Outside touches are blocked, so the ways out are the button and Back, and both of them
        // reach finishHost.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is set in onStart because the dialog window exists by then; 0.8f is the
        // fraction handed to the base class's fitWidth.
        fitWidth(0.8f);
    }

    @Override
    protected void initView() {
        ((TextView) getView().findViewById(R.id.message)).setText(getArguments().getString(MESSAGE));
        getView().findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss avoids an exception if the host has already saved its state;
                // dismissing does not call onCancel, so finishHost is called here directly.
                dismissAllowingStateLoss();
                finishHost();
            }
        });
    }

    /**
     * 返回键关闭时与确定键相同。
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finishHost();
    }

    private void finishHost() {
        Activity activity = getActivity();
        // A parent fragment means the dialog came from a child fragment, so only the dialog
        // closes; the isFinishing check keeps a second call from finishing the activity again.
        if (getParentFragment() == null && activity != null && !activity.isFinishing()) {
            // The activity's own intent is handed back as the result data.
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        }
    }
}
