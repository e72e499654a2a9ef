/*
 * Wires the reorder screen's views: it binds decoction_icon and routes debounced clicks on the
 * submit button to target.submit(). Both views are required, so a layout without either one fails
 * during bind.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class ReBuyMedicineActivity$$ViewBinder<T extends ReBuyMedicineActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.decoction_icon, "field 'decoction_icon'");
        target.decoction_icon = (ImageView) finder.castView(view, R.id.decoction_icon, "field 'decoction_icon'");
        view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not call submit
        // twice in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submit();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Only the field is cleared; the click listener stays on the submit view until the view
        // itself is released.
        target.decoction_icon = null;
    }
}
