/*
 * Wires UserSearchMedicineActivity's views and click handler after the base binder has done its
 * part: the keyword box is a required lookup, while the content container and the nav menu text
 * are optional. Unbind clears the two bound fields after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class UserSearchMedicineActivity$$ViewBinder<T extends UserSearchMedicineActivity>
        extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
        target.mKeyword = finder.<EditText>castView(view, R.id.keyword_input, "field 'mKeyword'");
        view = finder.findOptionalView(source, R.id.content_container, null);
        target.mStateLayout = finder.<SimpleStateLayout>castView(view, R.id.content_container, "field 'mStateLayout'");
        // The nav menu text may be absent from the layout, so the debounced click that runs
        // click() is attached only when the lookup found the view.
        view = finder.findOptionalView(source, R.id.nav_menu_text, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.click();
                }
            });
        }
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mKeyword = null;
        target.mStateLayout = null;
    }
}
