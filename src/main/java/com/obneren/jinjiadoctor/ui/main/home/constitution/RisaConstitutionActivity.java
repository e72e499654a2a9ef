package com.obneren.jinjiadoctor.ui.main.home.constitution;

import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.ui.main.classic.RisaPulseActivity;

import okhttp3.ResponseBody;

import rx.Observable;

/**
 * 体质详情：按 "data" 中的 constitution_id 取 constitutionDetail 的 HTML，显示在 AgentWeb 中
 */
public class RisaConstitutionActivity extends RisaPulseActivity {

    @Override
    protected Observable<ResponseBody> detail(String id) {
        return Api.getIntance().getService().constitutionDetail(id);
    }
}
