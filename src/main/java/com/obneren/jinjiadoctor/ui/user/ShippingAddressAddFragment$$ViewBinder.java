/*
 * Connects the address form's four input views to the activity's fields and sends taps on the
 * region field and the submit button to address() and submit(). Every lookup is required, so a
 * missing id fails binding. unbind calls the base class first, then nulls the four fields.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;

public class ShippingAddressAddFragment$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.user.ShippingAddressAddFragment> extends com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.name_content, "field 'mNameContent'");
        target.mNameContent = finder.castView(view, R.id.name_content, "field 'mNameContent'");
        view = finder.findRequiredView(source, R.id.mobile_content, "field 'mMobileContent'");
        target.mMobileContent = finder.castView(view, R.id.mobile_content, "field 'mMobileContent'");
        // The region view is both a stored field and a click target, so it is cast into
        // mAddressContent and also given the listener that opens the region picker.
        view = finder.findRequiredView(source, R.id.address_content, "field 'mAddressContent' and method 'address'");
        target.mAddressContent = finder.castView(view, R.id.address_content, "field 'mAddressContent'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.address();
            }
        });
        view = finder.findRequiredView(source, R.id.address_detail, "field 'mAddressDetail'");
        target.mAddressDetail = finder.castView(view, R.id.address_detail, "field 'mAddressDetail'");
        view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.submit();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.mNameContent = null;
        target.mMobileContent = null;
        target.mAddressContent = null;
        target.mAddressDetail = null;
    }
}
