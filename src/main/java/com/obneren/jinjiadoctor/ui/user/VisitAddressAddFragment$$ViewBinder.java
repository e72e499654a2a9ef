/*
 * Binds the address form's area label and detail input, both required lookups, and attaches
 * debounced clicks: the area container runs address() and the submit button runs submit(). A
 * layout missing any of these ids makes binding fail. Unbind clears the two fields after the base
 * unbind.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class VisitAddressAddFragment$$ViewBinder<T extends VisitAddressAddFragment>
        extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view = finder.findRequiredView(source, R.id.area, "field 'mArea'");
        target.mArea = finder.<TextView>castView(view, R.id.area, "field 'mArea'");
        view = finder.findRequiredView(source, R.id.address_content, "field 'mAddressDetail'");
        target.mAddressDetail = finder.<EditText>castView(view, R.id.address_content, "field 'mAddressDetail'");
        view = finder.findRequiredView(source, R.id.area_container, "method 'address'");
        // The debounced listener drops a click that arrives right after another one, so a quick
        // double tap opens the picker or submits once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.address();
            }
        });
        view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submit();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mArea = null;
        target.mAddressDetail = null;
    }
}
