package com.obneren.jinjiadoctor.ui.main.classic;

import com.obneren.jinjiadoctor.api.Api;

import okhttp3.ResponseBody;

import rx.Observable;

/**
 * 医案详情：按 "data" 中的 medicine_record_id 取 medicineRecordDetail 的 HTML，显示在 AgentWeb 中
 */
public class RisaMedicineRecordSubActivity extends RisaPulseActivity {

    @Override
    protected Observable<ResponseBody> detail(String id) {
        return Api.getIntance().getService().medicineRecordDetail(id);
    }
}
