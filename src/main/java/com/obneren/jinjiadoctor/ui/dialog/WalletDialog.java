/*
 * Shows a full-width bottom sheet of wallet actions, and its first button depends on a status
 * integer that newInstance stores in the arguments. initView reads that status, labels the button
 * as setting or changing the pay password, and opens the matching screen. The other buttons open a
 * breakdown fragment or close the sheet. onCreateDialog gives a square-cornered, white, title-less
 * window, and onStart sizes it to the screen width and pins it to the bottom with a custom
 * animation. Every button dismisses the dialog after acting.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseDialogFragment;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;
import com.obneren.jinjiadoctor.ui.user.PayPasswordActivty;
import com.obneren.jinjiadoctor.ui.user.ResetPayPasswordActivity;

public class WalletDialog extends BaseDialogFragment {

    public static WalletDialog newInstance(int status) {
        WalletDialog dialog = new WalletDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wallet, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(0);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Full screen width with wrapped height. The attributes are read, changed and written
            // back, so bottom gravity and MyDialogAnimation are applied on top of the window's
            // existing settings.
            dialog.getWindow().setLayout(dm.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.windowAnimations = R.style.MyDialogAnimation;
            lp.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void initView() {
        // Status 0, which is also the default when the key is absent, labels the button "set pay
        // password" and opens PayPasswordActivty. Any other value shows "change" and opens
        // ResetPayPasswordActivity.
        final int status = getArguments().getInt("status", 0);
        ((TextView) getView().findViewById(R.id.set_pay_password)).setText(status == 0 ? "设置支付密码" : "修改支付密码");
        getView().findViewById(R.id.set_pay_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.startActivity(getContext(), new Intent(getContext(), status == 0 ? PayPasswordActivty.class : ResetPayPasswordActivity.class), null);
                dismiss();
            }
        });
        getView().findViewById(R.id.check_breakdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target fragment is named by a string extra, so renaming or moving
                // BreakDownFragment would not be caught at compile time.
                ActivityCompat.startActivity(getContext(), new Intent(getContext(), BaseFragmentActivity.class).putExtra("_class_name", "com.obneren.jinjiadoctor.ui.user.BreakDownFragment"), null);
                dismiss();
            }
        });
        getView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
