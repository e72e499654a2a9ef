/*
 * A dialog shown when no self-diagnosis record exists. Either button dismisses the dialog and
 * finishes the hosting activity. The confirm button first opens the self-diagnosis fragment inside
 * BaseFragmentActivity, passing its class name through the CLASS_NAME extra.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseDialogFragment;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;

/**
 * 创建咨询订单时没有自诊档案的提示。咨询需要自诊档案，所以两个按钮都会关闭所在页面：
 * "去自诊"先打开自诊页，"返回"直接回到上一页。
 */
public class ConsultOrderDialog extends BaseDialogFragment {

    /**
     * A fully qualified class name, because Fragment.instantiate inside BaseFragmentActivity loads
     * the class by name. Renaming or moving that fragment requires updating this string.
     */
    private static final String SELF_DIAGNOSIS = "com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis.SelfBodyFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_consult_order, container, false);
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
        // Width is 80% of the screen; the height follows the content.
        fitWidth(0.8f);
    }

    @Override
    protected void initView() {
        getView().findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is read before dismissing, so the reference is still in hand to
                // finish it once the fragment has been removed.
                FragmentActivity activity = getActivity();
                activity.startActivity(new Intent(activity, BaseFragmentActivity.class)
                        .putExtra(BaseFragmentActivity.CLASS_NAME, SELF_DIAGNOSIS));
                // Dismissing with state loss allowed avoids an exception if the host's state has
                // already been saved.
                dismissAllowingStateLoss();
                activity.finish();
            }
        });
        getView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                dismissAllowingStateLoss();
                activity.finish();
            }
        });
    }
}
