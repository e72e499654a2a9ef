/*
 * Connects BuyMedicineActivity to its layout after the parent binder has run: it fills the
 * decoction_icon field and sends clicks on the submit view to target.submit(). unbind clears that
 * field again.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class BuyMedicineActivity$$ViewBinder<T extends BuyMedicineActivity> extends BaseActivity$$ViewBinder<T> {


    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.decoction_icon, "field 'decoction_icon'");
        target.decoction_icon = finder.castView(view, R.id.decoction_icon, "field 'decoction_icon'");

        view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
        // The debouncing listener ignores a click that follows too quickly after another, so a
        // double tap does not call submit twice.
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
        target.decoction_icon = null;
    }
}
