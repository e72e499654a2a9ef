package com.obneren.jinjiadoctor.ui.main.classic;

import com.obneren.jinjiadoctor.api.Api;

import okhttp3.ResponseBody;

import rx.Observable;

/**
 * 医家详情：按 "data" 中的 physician_id 取 physicianDetail 的 HTML，显示在 AgentWeb 中
 */
public class RisaMedicineRecordHomeActivity extends RisaPulseActivity {

    @Override
    protected Observable<ResponseBody> detail(String id) {
        return Api.getIntance().getService().physicianDetail(id);
    }
}
