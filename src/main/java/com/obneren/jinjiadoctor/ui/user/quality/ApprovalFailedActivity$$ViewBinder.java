/*
 * Attaches the activity's StateLayout field after the base binder handles inherited fields;
 * findRequiredView fails at bind time if R.id.content_container is absent from the inflated
 * layout.
 */
package com.obneren.jinjiadoctor.ui.user.quality;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.StateLayout;

public class ApprovalFailedActivity$$ViewBinder<T extends ApprovalFailedActivity> extends BaseActivity$$ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		super.bind(finder, target, source);

		View view;
		view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
		target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
	}

	@Override
	public void unbind(T target) {
		super.unbind(target);

		// Cleared after the base unbind so the target no longer holds the view.
		target.mStateLayout = null;
	}
}
