package com.obneren.jinjiadoctor.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment;

/**
 * 经典：中医典籍、方剂、药材等资料的入口
 */
public class ClassicFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    protected void initView() {
        ((TextView) getView().findViewById(R.id.title)).setText(getResources().getStringArray(R.array.main_titles)[1]);
    }
}
