/*
 * Wires SelfResultFragment's views after the base binder has run: the required content_container
 * becomes mContainer, and the optional back and menu-text views, when present, get debounced click
 * listeners that call back() and click().
 */
package com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class SelfResultFragment$$ViewBinder<T extends SelfResultFragment>
	extends BaseFragment$$ViewBinder<T>
{
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		super.bind(finder, target, source);
		View view;
		// findRequiredView fails the binding if content_container is absent, whereas the two
		// optional lookups below just skip their listener when the view is missing.
		view = finder.findRequiredView(source, R.id.content_container, "field 'mContainer'");
		target.mContainer = finder.castView(view, R.id.content_container, "field 'mContainer'");
		view = finder.findOptionalView(source, R.id.nav_back, null);
		if (view != null) {
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View p0) {
					target.back();
				}
			});
		}
		view = finder.findOptionalView(source, R.id.nav_menu_text, null);
		if (view != null) {
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View p0) {
					target.click();
				}
			});
		}
	}

	@Override public void unbind(T target) {
		super.unbind(target);

		// Only mContainer is cleared here; the click listeners stay on their views.
		target.mContainer = null;
	}
}
