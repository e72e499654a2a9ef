/*
 * Collects a six-digit payment password from the PasswordView and reports it to
 * PayPasswordSuccessListener through submit. The mSubmitted flag is shared between the
 * PasswordView callbacks and submit, so one finished entry is reported once. After 500 of the
 * postDelayed delay, a posted task focuses the field and asks for the soft keyboard. onDestroyView
 * clears mPasswordView so that task can tell the view is gone.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.arron.passwordview.PasswordView;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseDialogFragment;
import com.obneren.jinjiadoctor.util.UIUtils;

/**
 * 输入 6 位支付密码。输满 6 位（或输满后按回车）时把密码交给 PayPasswordSuccessListener；
 * 对话框保持显示，由调用方在校验、支付结束后关闭，密码错误时可删改后重新输入。
 */
public class PayPasswordDialog extends BaseDialogFragment {

    private PasswordView mPasswordView;
    private PayPasswordSuccessListener mListener;
    /**
     * Set by submit and cleared by passwordChange. A completed password is delivered once until
     * the user edits it.
     */
    private boolean mSubmitted;

    public void setListener(PayPasswordSuccessListener listener) {
        this.mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pay_password, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = roundDialog(super.onCreateDialog(savedInstanceState));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Taps outside the dialog do not dismiss it; the cancel button or the caller closes it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        fitWidth(0.8f);
    }

    @Override
    protected void initView() {
        mPasswordView = (PasswordView) getView().findViewById(R.id.password_view);
        mPasswordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String changeText) {
                // Clearing the flag on any reported change lets an edited password be submitted
                // again, for example after a wrong attempt.
                mSubmitted = false;
            }

            @Override
            public void passwordComplete() {
                // Both completion and Enter go through submit, so the mSubmitted guard removes
                // duplicates between them.
                submit();
            }

            @Override
            public void keyEnterPress(String password, boolean isComplete) {
                if (isComplete) {
                    submit();
                } else {
                    // Enter on an incomplete password only shows a message; nothing is submitted.
                    App.showMsg("请输入6位支付密码");
                }
            }
        });
        // 等对话框显示后再取得焦点并弹出数字键盘
        mPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may have been destroyed during the 500 delay, because onDestroyView
                // nulls this field.
                if (mPasswordView == null) {
                    return;
                }
                UIUtils.requestFocus(mPasswordView);
                InputMethodManager imm = (InputMethodManager) mPasswordView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mPasswordView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 500);
        getView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so the delayed focus task returns early instead of touching a destroyed view.
        mPasswordView = null;
    }

    private void submit() {
        // Example: passwordComplete fires and sets mSubmitted true, then Enter with isComplete
        // calls submit again and is skipped. Without a listener, nothing is marked as submitted.
        if (mListener != null && !mSubmitted) {
            mSubmitted = true;
            mListener.success(mPasswordView.getPassword());
        }
    }

    public interface PayPasswordSuccessListener {
        void success(String content);
    }
}
