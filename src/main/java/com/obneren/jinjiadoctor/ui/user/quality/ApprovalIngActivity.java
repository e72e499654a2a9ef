/*
 * Loads a doctor's approval record and shows the name, ID number, job title, sex and up to five
 * images. The request runs on an IO thread, and its BaseResult callback fills the views inside
 * mStateLayout on the main thread. onSuccess rebuilds the shared pictures list in a fixed order
 * and records in a local array where each image landed. The click listeners it installs pass those
 * positions to showPicture, which opens PictureLoveActivity on the full list.
 */
package com.obneren.jinjiadoctor.ui.user.quality;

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

public class ApprovalIngActivity extends BaseActivity {


    @Bind(R.id.content_container)
    StateLayout mStateLayout;

    /**
     * Image URLs in viewer order: ID front, ID reverse, avatar, certificate, title, each only when
     * non-empty. The whole list goes to PictureLoveActivity, so a tap can page through all of
     * them.
     */
    private ArrayList<String> pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_ing);
    }

    /**
     * Opens the viewer on the whole list at the given position. A negative index, which marks a
     * skipped picture, does nothing.
     */
    private void showPicture(int index) {
        if (index >= 0) {
            startActivity(new Intent(getBaseContext(), PictureLoveActivity.class).putExtra("pictures", pictures).putExtra("index", index));
        }
    }

    @Override
    protected void initView() {
        // The request goes out on an IO thread and its result comes back on the main thread, where
        // the views can be touched. bindToLifecycle ties the request to this activity's lifecycle.
        Api.getIntance().getService()
                .getDoctorApprovalInfo()
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors switch the layout to state 1, and success switches it to state 0,
                        // before the base handling runs.
                        mStateLayout.switchWithAnimation(1);
                        super.onError(e);
                    }

                    @Override
                    protected void onSuccess(final JsonObject json) {
                        // The list is reused across responses and cleared, so pictures from an
                        // earlier load cannot shift the indices.
                        if (pictures == null) {
                            pictures = new ArrayList<>();
                        } else {
                            pictures.clear();
                        }
                        // Viewer index of each picture in the order below, or -1 when it was not added.
                        final int[] indices = {-1, -1, -1, -1, -1};
                        mStateLayout.switchWithAnimation(0);
                        ImageUtil.setPicture(mStateLayout.getImageView(R.id.avatar), json.get("picture").getAsString());
                        mStateLayout.setText(R.id.name, json.get("realname").getAsString());
                        mStateLayout.setText(R.id.id_card, json.get("id_card").getAsString());
                        mStateLayout.setText(R.id.professional_job, json.get("title_name").getAsString());
                        // Any sex value other than exactly "male", including an empty string,
                        // checks the female box.
                        if (TextUtils.equals("male", json.get("sex").getAsString())) {
                            ((CheckBox) mStateLayout.getView(R.id.sex_male)).setChecked(true);
                        } else {
                            ((CheckBox) mStateLayout.getView(R.id.sex_female)).setChecked(true);
                        }
                        // String.split drops trailing empty strings, so "a," gives one element and
                        // the pair is skipped below, while ",b" gives two elements with an empty
                        // first one.
                        String[] id_card_pictures = json.get("id_card_pictures").getAsString().split(",");
                        String[] certification_pictures = json.get("certification_pictures").getAsString().split(",");
                        // Only an exact pair is shown. Any other count leaves both image views
                        // untouched and adds nothing to the list.
                        if (id_card_pictures.length == 2) {
                            ImageUtil.setPicture(mStateLayout.getImageView(R.id.id_card_front), id_card_pictures[0]);
                            ImageUtil.setPicture(mStateLayout.getImageView(R.id.id_card_reverse), id_card_pictures[1]);
                            // Example: for ",b" the front view is set from the empty string but
                            // nothing is added, so indices[0] stays -1 and the reverse gets index
                            // 0.
                            if (!TextUtils.isEmpty(id_card_pictures[0])) {
                                indices[0] = pictures.size();
                                pictures.add(id_card_pictures[0]);
                            }
                            if (!TextUtils.isEmpty(id_card_pictures[1])) {
                                indices[1] = pictures.size();
                                pictures.add(id_card_pictures[1]);
                            }
                        }
                        // The avatar goes between the ID and certificate pictures.
                        if (!TextUtils.isEmpty(json.get("picture").getAsString())) {
                            // The index is the current list size: 2 when both ID pictures were
                            // added, 0 when neither was.
                            indices[2] = pictures.size();
                            pictures.add(json.get("picture").getAsString());
                        }
                        // The same exact-pair rule as for the ID pictures applies. The certificate
                        // and then the title follow the avatar in the list.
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
                        // Each view opens the viewer at the index its picture was added at, and
                        // does nothing when its picture was skipped.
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
                                // Example: with all five pictures present this opens the viewer at
                                // index 4. If only the title is non-empty, it opens at 0.
                                showPicture(indices[4]);
                            }
                        });
                    }
                });
    }
}
