/*
 * Shows a single message passed through newInstance in the fragment arguments, with one button
 * that dismisses the dialog. The dialog uses the base class's rounded window and is 0.8 wide, set
 * in onStart.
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
 * 只显示一条消息，确定键关闭。
 */
public class ShowMessageDialog extends BaseDialogFragment {

    private static final String MESSAGE = "message";

    /**
     * The message travels in the arguments rather than a field. initView reads it from there.
     */
    public static ShowMessageDialog newInstance(String message) {
        ShowMessageDialog dialog = new ShowMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE, message);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_show_message, container, false);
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
        ((TextView) getView().findViewById(R.id.message)).setText(getArguments().getString(MESSAGE));
        // No callback is offered; the button only closes the dialog.
        getView().findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
