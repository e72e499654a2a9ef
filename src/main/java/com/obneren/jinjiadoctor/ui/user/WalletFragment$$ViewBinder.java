/*
 * Binds the wallet screen's balance text view and three debounced click handlers (menu icon,
 * bank-card withdraw, recharge) to the target's methods, on top of the base binding. Unbind clears
 * only the balance field, since the handlers are not stored in fields.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class WalletFragment$$ViewBinder<T extends WalletFragment> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // Required lookup: the bind fails if the layout has no money view.
        view = finder.findRequiredView(source, R.id.money, "field 'mMoney'");
        target.mMoney = finder.castView(view, R.id.money, "field 'mMoney'");
        view = finder.findRequiredView(source, R.id.nav_menu_icon, "method 'menu'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.menu();
            }
        });
        // The withdraw entry calls target.withdraw(); the debounce ignores rapid repeated taps.
        view = finder.findRequiredView(source, R.id.bank_card_withdraw, "method 'withdraw'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.withdraw();
            }
        });
        // The recharge entry calls target.recharge() with the same debouncing.
        view = finder.findRequiredView(source, R.id.recharge, "method 'recharge'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.recharge();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.mMoney = null;
    }
}
