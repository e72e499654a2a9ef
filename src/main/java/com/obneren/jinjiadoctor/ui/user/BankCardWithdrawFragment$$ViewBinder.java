/*
 * Wires the withdraw screen's views to its fields and click handlers, after first letting the base
 * binder do its own binding. bind looks up four views that must exist in the layout, casts each to
 * its expected widget type and stores it on the target. It then attaches debounced click listeners
 * that forward taps to withdraw, submit and all. unbind clears only the four view fields, so it
 * must run once the screen no longer needs them.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class BankCardWithdrawFragment$$ViewBinder<T extends BankCardWithdrawFragment>
    extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent binder runs first, so any views it binds on the same target are set before
        // these.
        super.bind(finder, target, source);

        View view;
        // R.id.picture
        view = (View) finder.findRequiredView(source, R.id.picture, "field 'mPicture'");
        //noinspection unchecked
        target.mPicture = (ImageView) finder.castView(view, R.id.picture, "field 'mPicture'");

        // R.id.bank_card_money
        view = (View) finder.findRequiredView(source, R.id.bank_card_money, "field 'mMoney'");
        //noinspection unchecked
        target.mMoney = (EditText) finder.castView(view, R.id.bank_card_money, "field 'mMoney'");

        // R.id.bank_card_total
        view = (View) finder.findRequiredView(source, R.id.bank_card_total, "field 'mTotal'");
        //noinspection unchecked
        target.mTotal = (TextView) finder.castView(view, R.id.bank_card_total, "field 'mTotal'");

        // R.id.name
        view = (View) finder.findRequiredView(source, R.id.name, "field 'mName'");
        //noinspection unchecked
        target.mName = (TextView) finder.castView(view, R.id.name, "field 'mName'");

        // R.id.bank_card_container
        view = (View) finder.findRequiredView(source, R.id.bank_card_container, "method 'withdraw'");
        // DebouncingOnClickListener ignores further taps until the current one has been handled,
        // so a fast double tap on the card row opens the picker only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.withdraw();
            }
        });


        // R.id.submit
        view = (View) finder.findRequiredView(source, R.id.submit, "method 'submit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submit();
            }
        });


        // R.id.bank_card_all
        view = (View) finder.findRequiredView(source, R.id.bank_card_all, "method 'all'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.all();
            }
        });

    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        // Only the view references are released; the click listeners stay attached to the views
        // themselves.
        target.mPicture = null;
        target.mMoney = null;
        target.mTotal = null;
        target.mName = null;

    }
}
