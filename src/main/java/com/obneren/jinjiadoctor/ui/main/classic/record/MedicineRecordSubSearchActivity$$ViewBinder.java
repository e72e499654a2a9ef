/*
 * Connects MedicineRecordSubSearchActivity to its layout. After the base binder runs, it looks up
 * the state layout and the keyword field, both of which must exist. It then attaches debounced
 * click handlers to the back and menu-text views, but only when those views are present. unbind
 * clears the two field references so the activity no longer points at the views.
 */
package com.obneren.jinjiadoctor.ui.main.classic.record;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class MedicineRecordSubSearchActivity$$ViewBinder<T extends MedicineRecordSubSearchActivity>
        extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first, so BaseActivity's own bindings are done before the fields of
        // this subclass are set.
        super.bind(finder, target, source);
        // 对布局中的view和任务进行绑定，单击事件
        View view;
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
        target.mKeyword = finder.castView(view, R.id.keyword_input, "field 'mKeyword'");

        // This lookup is optional: if the layout has no nav_back view, no listener is set and no
        // error is raised, unlike the required lookups above.
        view = finder.findOptionalView(source, R.id.nav_back, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.back();
                }
            });
        }
        // The menu-text view is also optional and, when present, runs the same search as pressing
        // Enter in the keyword field.
        view = finder.findOptionalView(source, R.id.nav_menu_text, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.click();
                }
            });
        }
    }

    @Override
    public void unbind(T target) {
        // 解除绑定
        super.unbind(target);
        target.mStateLayout = null;
        target.mKeyword = null;
    }
}
