/*
 * Attaches a ChineseMedicineActivity's views to its fields and wires its menu icon after the base
 * binder has run. bind finds the state layout, index bar and side bar by id, casts them and stores
 * them on the target. unbind clears those same three fields after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.main.classic.chineseMedicine;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;
import com.obneren.jinjiadoctor.widget.IndexBar;
import com.obneren.jinjiadoctor.widget.SideBar;

import me.oo.magicstatelayout.SimpleStateLayout;

public class ChineseMedicineActivity$$ViewBinder<T extends ChineseMedicineActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        // A required lookup fails when the id is missing from the layout, and the quoted field
        // name is only the text used to describe that failure.
        View recyclerV = (View) finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = (SimpleStateLayout) finder.castView(recyclerV, R.id.content_container, "field 'mStateLayout'");
        View indexBar = (View) finder.findRequiredView(source, R.id.index_bar, "field 'mIndexBar'");
        target.mIndexBar = (IndexBar) finder.castView(indexBar, R.id.index_bar, "field 'mIndexBar'");
        View sideBar = (View) finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
        target.mSideBar = (SideBar) finder.castView(sideBar, R.id.sidebar, "field 'mSideBar'");

        // The menu icon is optional, so a layout without it gets no listener; the debouncing
        // listener ignores rapid repeated taps.
        View navMenuIcon = (View) finder.findOptionalView(source, R.id.nav_menu_icon, null);
        if (navMenuIcon != null) {
            navMenuIcon.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.click();
                }
            });
        }
    }

    @Override public void unbind(T target) {
        super.unbind(target);
        target.mStateLayout = null;
        target.mIndexBar = null;
        target.mSideBar = null;
    }
}
