/*
 * Binds ShippingAddressUpdateFragment's four form fields with ButterKnife after the base binder
 * runs, and routes the clicks. The address_content view calls address() and the submit view calls
 * submit(), each through a debounced listener. Every view here is required, so a missing id makes
 * binding fail, and unbind clears the four fields.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;
import com.obneren.jinjiadoctor.widget.TextIconView;

public class ShippingAddressUpdateFragment$$ViewBinder<T extends ShippingAddressUpdateFragment> extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.name_content, "field 'mNameContent'");
        target.mNameContent = (EditText) finder.castView(view, R.id.name_content, "field 'mNameContent'");
        view = finder.findRequiredView(source, R.id.mobile_content, "field 'mMobileContent'");
        target.mMobileContent = (EditText) finder.castView(view, R.id.mobile_content, "field 'mMobileContent'");
        // One lookup serves both the field and the click handler, so the same view is cast into
        // mAddressContent and then given the listener that calls address().
        view = finder.findRequiredView(source, R.id.address_content, "field 'mAddressContent' and method 'address'");
        target.mAddressContent = (TextIconView) finder.castView(view, R.id.address_content, "field 'mAddressContent'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.address(
                );
            }
        });
        view = finder.findRequiredView(source, R.id.address_detail, "field 'mAddressDetail'");
        target.mAddressDetail = (EditText) finder.castView(view, R.id.address_detail, "field 'mAddressDetail'");
        view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
        // DebouncingOnClickListener drops a click that arrives right after another, so a quick
        // double tap calls submit only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.submit(
                );
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Only the fields are cleared; the click listeners stay on their views.
        target.mNameContent = null;
        target.mMobileContent = null;
        target.mAddressContent = null;
        target.mAddressDetail = null;
    }
}
