/*
 * Shows a doctor's submitted qualification details and lets the user view the pictures full-screen
 * or open a screen to resubmit them. initView requests the approval info on an IO thread, then on
 * the main thread switches the StateLayout to its error or content state. On success it fills the
 * text fields, the sex checkbox and the image views, collects the non-empty picture URLs into the
 * shared pictures list, and wires each image container to showPicture with that image's list
 * position. A resubmission started with request code 10 that returns RESULT_OK closes this screen.
 */
package com.obneren.jinjiadoctor.ui.user.quality;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Bind;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.album.PictureLoveActivity;
import com.obneren.jinjiadoctor.util.ImageUtil;

import java.util.ArrayList;

import me.oo.magicstatelayout.StateLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApprovalSuccessActivity extends BaseActivity {

    @Bind(R.id.content_container)
    StateLayout mStateLayout;
    /**
     * Picture URLs handed to the full-screen viewer in display order; the list is rebuilt on each
     * successful load, and the click handlers hold positions into it.
     */
    private ArrayList<String> pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_success);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code used when the nav menu text opens ApprovalResetActivity, so a
        // successful resubmission finishes this screen; any other result leaves it open.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * A negative index means the picture was absent, so the tap is ignored; otherwise the viewer
     * receives the whole list and the position to start from.
     */
    private void showPicture(int index) {
        if (index >= 0) {
            startActivity(new Intent(getBaseContext(), PictureLoveActivity.class).putExtra("pictures", pictures).putExtra("index", index));
        }
    }

    @Override
    protected void initView() {
        Api.getIntance()
                .getService()
                .getDoctorApprovalInfo()
                .compose(getThis().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        // state 1: error view
                        mStateLayout.switchWithAnimation(1);
                        super.onError(e);
                    }

                    @Override
                    protected void onSuccess(final JsonObject info) {
                        // state 0: content view
                        mStateLayout.switchWithAnimation(0);
                        // Reusing and clearing the list keeps positions starting at 0 when the
                        // request succeeds again.
                        if (pictures == null) {
                            pictures = new ArrayList<>();
                        } else {
                            pictures.clear();
                        }
                        ImageUtil.setPicture(mStateLayout.getImageView(R.id.avatar), info.get("picture").getAsString());
                        mStateLayout.setText(R.id.name, info.get("realname").getAsString());
                        mStateLayout.setText(R.id.id_card, info.get("id_card").getAsString());
                        mStateLayout.setText(R.id.professional_job, info.get("title_name").getAsString());
                        // Any value other than male, including an empty string, checks the female
                        // box.
                        if (TextUtils.equals("male", info.get("sex").getAsString())) {
                            ((CheckBox) mStateLayout.getView(R.id.sex_male)).setChecked(true);
                        } else {
                            ((CheckBox) mStateLayout.getView(R.id.sex_female)).setChecked(true);
                        }
                        // String.split drops trailing empty parts, so "a," yields one element and
                        // is skipped by the length check below, while ",b" yields two elements
                        // with an empty first one.
                        String[] id_card_pictures = info.get("id_card_pictures").getAsString().split(",");
                        String[] certification_pictures = info.get("certification_pictures").getAsString().split(",");
                        // One slot per tappable image: 0 ID front, 1 ID reverse, 2 avatar, 3
                        // certificate, 4 title; -1 means there is nothing to show.
                        final int[] indices = {-1, -1, -1, -1, -1};
                        // Only exactly two parts are shown; with one or three parts neither image
                        // is set or listed.
                        if (id_card_pictures.length == 2) {
                            ImageUtil.setPicture(mStateLayout.getImageView(R.id.id_card_front), id_card_pictures[0]);
                            ImageUtil.setPicture(mStateLayout.getImageView(R.id.id_card_reverse), id_card_pictures[1]);
                            if (!TextUtils.isEmpty(id_card_pictures[0])) {
                                // Each index is the list size before adding, so absent pictures
                                // leave no gap: with ",b", avatar "p" and certificates "c,d",
                                // indices become {-1, 0, 1, 2, 3}.
                                indices[0] = pictures.size();
                                pictures.add(id_card_pictures[0]);
                            }
                            if (!TextUtils.isEmpty(id_card_pictures[1])) {
                                indices[1] = pictures.size();
                                pictures.add(id_card_pictures[1]);
                            }
                        }
                        // The avatar is listed after the ID card pictures but before the
                        // certificates, which matches slot 2.
                        if (!TextUtils.isEmpty(info.get("picture").getAsString())) {
                            indices[2] = pictures.size();
                            pictures.add(info.get("picture").getAsString());
                        }
                        if (certification_pictures.length == 2) {
                            ImageUtil.setPicture(mStateLayout.getImageView(R.id.professional_certificate), certification_pictures[0]);
                            ImageUtil.setPicture(mStateLayout.getImageView(R.id.professional_title), certification_pictures[1]);
                            if (!TextUtils.isEmpty(certification_pictures[0])) {
                                indices[3] = pictures.size();
                                pictures.add(certification_pictures[0]);
                            }
                            if (!TextUtils.isEmpty(certification_pictures[1])) {
                                indices[4] = pictures.size();
                                pictures.add(certification_pictures[1]);
                            }
                        }
                        // Listeners are set again on every success, so the captured info is the
                        // latest response, passed to the reset screen as its JSON text.
                        findViewById(R.id.nav_menu_text).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getBaseContext(), ApprovalResetActivity.class);
                                intent.putExtra("data", info.toString());
                                startActivityForResult(intent, 10);
                            }
                        });
                        // Each container reads its slot from indices when tapped, so a slot left
                        // at -1 makes the tap do nothing.
                        mStateLayout.getView(R.id.id_card_front_container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPicture(indices[0]);
                            }
                        });
                        mStateLayout.getView(R.id.id_card_reverse_container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPicture(indices[1]);
                            }
                        });
                        mStateLayout.getView(R.id.avatar_container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPicture(indices[2]);
                            }
                        });
                        mStateLayout.getView(R.id.professional_certificate_container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPicture(indices[3]);
                            }
                        });
                        mStateLayout.getView(R.id.professional_title_container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPicture(indices[4]);
                            }
                        });
                    }
                });
    }
}
