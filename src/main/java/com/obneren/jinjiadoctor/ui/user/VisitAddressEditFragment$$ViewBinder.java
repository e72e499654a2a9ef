/*
 * Binds the edit address screen: title, submit button, area label and detail input are all
 * required lookups, and a missing id makes binding fail. The submit view is stored as mSubmit and
 * also gets a debounced click that runs submit(), while the area container runs address(). Unbind
 * clears all four fields after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class VisitAddressEditFragment$$ViewBinder<T extends VisitAddressEditFragment>
        extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = finder.<TextView>castView(view, R.id.nav_title, "field 'mTitle'");
        // One lookup serves both the field and the click handler, so mSubmit is the same button
        // that submits.
        view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'submit'");
        target.mSubmit = finder.<Button>castView(view, R.id.submit, "field 'mSubmit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submit();
            }
        });
        view = finder.findRequiredView(source, R.id.area, "field 'mArea'");
        target.mArea = finder.<TextView>castView(view, R.id.area, "field 'mArea'");
        view = finder.findRequiredView(source, R.id.address_content, "field 'mAddressDetail'");
        target.mAddressDetail = finder.<EditText>castView(view, R.id.address_content, "field 'mAddressDetail'");
        // The area container is only a click target and is not kept in a field.
        view = finder.findRequiredView(source, R.id.area_container, "method 'address'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.address();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mTitle = null;
        target.mSubmit = null;
        target.mArea = null;
        target.mAddressDetail = null;
    }
}
