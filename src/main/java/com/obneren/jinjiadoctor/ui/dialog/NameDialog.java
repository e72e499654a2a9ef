/*
 * Shows a one-line text prompt whose title and input type travel in the fragment arguments, so it
 * must be built through newInstance for initView to find them. initView runs once the layout from
 * onCreateView exists. It fills the title, configures and focuses the EditText, and wires both
 * buttons. Submit trims the text, dismisses the dialog, then passes the string to the listener.
 * The listener and the show listener are plain fields set by the caller after construction. They
 * are not stored in the arguments, so a recreated fragment starts without them.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseDialogFragment;

/**
 * 单行输入框：标题和输入类型由 newInstance 给出，确定时把输入的文字（去掉首尾空白，可能为空）
 * 交给 NameSuccessListener，由调用方校验。
 */
public class NameDialog extends BaseDialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and initView, which reads
     * them.
     */
    private static final String TITLE = "title";
    private static final String INPUT_TYPE = "inputType";

    private EditText mNameInput;
    private NameSuccessListener mListener;
    /**
     * Held so onCreateDialog can attach it when setOnShowListener is called before the dialog has
     * been created.
     */
    private DialogInterface.OnShowListener mOnShowListener;

    /**
     * @param inputType EditText 的输入类型，如 InputType.TYPE_CLASS_TEXT (1)、TYPE_CLASS_NUMBER (2)
     */
    public static NameDialog newInstance(String title, int inputType) {
        NameDialog dialog = new NameDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putInt(INPUT_TYPE, inputType);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(NameSuccessListener listener) {
        this.mListener = listener;
    }

    /**
     * 对话框显示时回调，此时 getNameInput 已可用。
     */
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.mOnShowListener = listener;
        // If the dialog already exists, onCreateDialog has already run and will not pick up the
        // field, so the listener is applied directly as well.
        if (getDialog() != null) {
            getDialog().setOnShowListener(listener);
        }
    }

    /**
     * 视图创建之前为 null。
     */
    public EditText getNameInput() {
        return mNameInput;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_name, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = roundDialog(super.onCreateDialog(savedInstanceState));
        // 弹出时即显示软键盘
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        if (mOnShowListener != null) {
            dialog.setOnShowListener(mOnShowListener);
        }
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
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(TITLE));
        mNameInput = (EditText) view.findViewById(R.id.name_input);
        // A missing argument falls back to TYPE_CLASS_TEXT, a plain text field.
        int inputType = getArguments().getInt(INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        // 只给了标志位没给类别时（如单独的 TYPE_NUMBER_FLAG_DECIMAL）按数字输入处理
        if (inputType != 0 && (inputType & InputType.TYPE_MASK_CLASS) == 0) {
            // Example: TYPE_NUMBER_FLAG_DECIMAL (0x2000) has no bits under TYPE_MASK_CLASS (0xF),
            // so it becomes 0x2002, a decimal number field. A value of 0 skips this branch and is
            // applied unchanged.
            inputType |= InputType.TYPE_CLASS_NUMBER;
        }
        mNameInput.setInputType(inputType);
        // Together with the SOFT_INPUT_STATE_ALWAYS_VISIBLE mode set in onCreateDialog, this puts
        // the cursor in the field and raises the keyboard as soon as the dialog appears.
        mNameInput.requestFocus();
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text may be an empty string; no length or content check happens
                // here.
                String content = mNameInput.getText().toString().trim();
                // The dialog is dismissed before the callback, so the listener can open another
                // dialog or screen without this one still showing.
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.success(content);
                }
            }
        });
    }

    public interface NameSuccessListener {
        void success(String content);
    }
}
