/*
 * Wires the add-card screen's input views to its fields and routes two clicks to its handlers.
 * `bind` first runs the base binder, then looks up the name, ID-card, bank-name and card-number
 * views by id and casts each into the matching field on the target. It then attaches click
 * listeners that call `addBankName` and `submit`. `unbind` runs the base unbind and clears those
 * four fields, so the target's handlers can use the fields only between the two calls.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class BankCardAddFragment$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.user.BankCardAddFragment> extends BaseActivity$$ViewBinder<T> {
    @Override 
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // Each required lookup raises an error if the id is missing from the layout, and the
        // quoted description names the field or method in that error.
        view = finder.findRequiredView(source, R.id.name, "field 'mName'");
        target.mName = finder.castView(view, R.id.name, "field 'mName'");
        view = finder.findRequiredView(source, R.id.id_card, "field 'mIdCard'");
        target.mIdCard = finder.castView(view, R.id.id_card, "field 'mIdCard'");
        view = finder.findRequiredView(source, R.id.bank_card_name, "field 'mBankCardName'");
        target.mBankCardName = finder.castView(view, R.id.bank_card_name, "field 'mBankCardName'");
        view = finder.findRequiredView(source, R.id.bank_card_number, "field 'mBankCardNumber'");
        target.mBankCardNumber = finder.castView(view, R.id.bank_card_number, "field 'mBankCardNumber'");
        view = finder.findRequiredView(source, R.id.bank_card_name_container, "method 'addBankName'");
        // A DebouncingOnClickListener ignores a second click that arrives before the first has
        // been handled, so a quick double tap opens only one bank picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override 
            public void doClick(
                android.view.View p0
            ) {
                target.addBankName();
            }
        });
        view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override 
            public void doClick(
                android.view.View p0
            ) {
                target.submit();
            }
        });
    }

    @Override 
    public void unbind(T target) {
        super.unbind(target);

        // Only the target's field references are dropped here; the listeners set in bind stay
        // attached to their views.
        target.mName = null;
        target.mIdCard = null;
        target.mBankCardName = null;
        target.mBankCardNumber = null;
    }
}
