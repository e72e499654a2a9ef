/*
 * Wires AlbumActivity's views after the base binder runs. bind looks up the recycler by id into
 * mRecycler, and attaches a debounced click listener on the nav menu text that calls ok(). unbind
 * clears mRecycler after the base unbind. Both views are looked up as required, so the layout must
 * contain both ids.
 */
package com.obneren.jinjiadoctor.ui.album;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class AlbumActivity$$ViewBinder<T extends AlbumActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.recycler, "field 'mRecycler'");
        target.mRecycler = finder.castView(view, R.id.recycler, "field 'mRecycler'");
        view = finder.findRequiredView(source, R.id.nav_menu_text, "method 'ok'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ok();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mRecycler = null;
    }
}
