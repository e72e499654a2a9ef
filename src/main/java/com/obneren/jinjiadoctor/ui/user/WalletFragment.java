/*
 * Shows the user's wallet balance and leads to withdraw, recharge and a menu dialog. initView
 * fetches the balance and caches it in account, which withdraw passes on to the next screen.
 * Withdraw and recharge both use request code 10, so a RESULT_OK return from either one fetches
 * the balance again by calling initView.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.dialog.WalletDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WalletFragment extends BaseActivity {

	public static final String TAG = "com.obneren.jinjiadoctor.ui.user.WalletFragment";
	@Bind(R.id.money)
	TextView mMoney;
	/**
	 * Last known balance as text. It starts at "0.00" and is shown unchanged if the balance
	 * request fails.
	 */
	String account = "0.00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_wallet);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			if (resultCode == Activity.RESULT_OK) {
				initView();
			}
		}
	}

	@Override
	protected void initView() {
		Api.getIntance().getService().getMyBalance()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(getThis().<JsonObject>bindToLifecycle())
				.subscribe(new BaseResult() {
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						mMoney.setText(account);
					}

					@Override
					protected void onSuccess(JsonObject o) {
						// The assignment inside setText caches and displays the value in one step.
						// getAsString keeps the server's formatting.
						mMoney.setText(account = o.get("balance").getAsString());
					}
				});
	}


	@OnClick(R.id.nav_menu_icon)
	public void menu() {
		Api.getIntance().getService().judgePayPassword()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(getThis().<JsonObject>bindToLifecycle())
				.subscribe(new BaseResult() {
					@Override
					protected void onSuccess(JsonObject o) {
						// The server's "status" integer from the pay-password check is passed to
						// the dialog.
						WalletDialog.newInstance(o.get("status").getAsInt()).show(getSupportFragmentManager(), "menu");
					}
				});

	}

	@OnClick(R.id.bank_card_withdraw)
	public void withdraw() {
		// Sends the cached account as "Money"; if the balance has not loaded yet, this is still
		// "0.00".
		ActivityCompat.startActivityForResult(getThis(), new Intent(getBaseContext(), BankCardWithdrawFragment.class).putExtra("Money",
				account), 10, null);
	}

	@OnClick(R.id.recharge)
	public void recharge() {
		ActivityCompat.startActivityForResult(getThis(), new Intent(getBaseContext(), RechargeActivity.class), 10, null);
	}

}
