/*
 * Shows a doctor's stored qualification record as an editable form and resubmits it for approval.
 * initView loads the record, fills the form and seeds a shared string map with the server values.
 * Only after that load succeeds does it attach the click and check listeners. Each picture slot
 * opens a single-image picker, and its request code (11 to 15) decides which map key and image
 * view the returned file belongs to. onActivityResult passes that file to updateAvatar, which
 * uploads it and writes the uploaded object name back into the map. submit validates the form and
 * the map, copies the edited fields in, joins the picture pairs and sends the whole map to the
 * approve endpoint.
 */
package com.obneren.jinjiadoctor.ui.user.quality;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.DoctorTitleBeen;
import com.obneren.jinjiadoctor.ui.dialog.AddressListDialog;
import com.obneren.jinjiadoctor.ui.dialog.LoadingDialog;
import com.obneren.jinjiadoctor.util.EditCheckUtil;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.OssHelper;
import com.obneren.jinjiadoctor.util.UIUtils;

import greendao.entity.User;
import greendao.util.UserHelper;

import io.rong.imkit.plugin.image.PictureChooseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.oo.aliyun.oss.model.PutObjectResult;
import me.oo.magicstatelayout.StateLayout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The generated ApprovalFailedActivity$$ViewBinder binds only mStateLayout; every other widget is
 * looked up by id through mStateLayout each time it is needed.
 */
public class ApprovalFailedActivity extends BaseActivity {


    @Bind(R.id.content_container)
    StateLayout mStateLayout;
    /**
     * Single store for the approve request: server values from initView, uploaded object names
     * keyed by slot, the title id picked in the dialog and the sex from the check boxes. Every key
     * in it is sent, including the per-slot helper keys such as id_card_front.
     */
    private Map<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_failed);
    }

    /**
     * Handles the picker result for one of the five picture slots; the request code set by the
     * matching container's click listener selects the map key and the image view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does not return RESULT_OK, so the slot keeps its current picture and
        // map entry.
        if (resultCode == RESULT_OK) {

            // The picker is always started with maxCount 1, so only the first Uri is used, and its
            // path is handed to the uploader as a local file path.
            ArrayList<Uri> list = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
            if (requestCode == 11) {
                updateAvatar(list.get(0)
                                .getPath(),
                        "id_card_front",
                        (ImageView) mStateLayout.getView(R.id.id_card_front));
            } else if (requestCode == 12) {
                updateAvatar(list.get(0)
                                .getPath(),
                        "id_card_reverse",
                        (ImageView) mStateLayout.getView(R.id.id_card_reverse));
            } else if (requestCode == 13) {
                updateAvatar(list.get(0)
                                .getPath(),
                        "picture",
                        (ImageView) mStateLayout.getView(R.id.avatar));
            } else if (requestCode == 14) {
                updateAvatar(list.get(0)
                                .getPath(),
                        "certification_certificate",
                        (ImageView) mStateLayout.getView(R.id.professional_certificate));
            } else {
                // Any request code other than 11 to 14 lands here, which covers 15 from the
                // professional title container.
                updateAvatar(list.get(0)
                                .getPath(),
                        "certification_title",
                        (ImageView) mStateLayout.getView(R.id.professional_title));

            }
        }

    }


    /**
     * Fetches the stored approval record on the io scheduler and handles it on the main thread;
     * bindToLifecycle ties the subscription to the activity lifecycle.
     */
    @Override
    protected void initView() {
        Api.getIntance()
           .getService()
           .getDoctorApprovalInfo()
           .compose(getThis()
                            .<JsonObject>bindToLifecycle())
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new BaseResult() {
               @Override
               public void onError(Throwable e) {
                   // On failure the layout switches to state 1 before the base error handling
                   // runs, and none of the form listeners below get attached.
                   mStateLayout.switchWithAnimation(1);
                   super.onError(e);
               }

               @Override
               protected void onSuccess(JsonObject o) {
                   // Switches the layout to state 0 before filling the form.
                   mStateLayout.switchWithAnimation(0);


                   // Seeds the map with the stored values so an unchanged resubmission still
                   // carries them. Each getAsString needs the field to be present and a JSON
                   // primitive; a missing key makes o.get return null and the chained call throws.
                   map.put("realname",
                           o.get("realname")
                            .getAsString());
                   map.put("picture",
                           o.get("picture")
                            .getAsString());
                   map.put("id_card",
                           o.get("id_card")
                            .getAsString());
                   map.put("sex",
                           o.get("sex")
                            .getAsString());
                   map.put("title",
                           o.get("title")
                            .getAsString());

                   // The image views receive the raw picture value from the record, the same value
                   // that is kept in the map.
                   ImageUtil.setPicture(mStateLayout.getImageView(R.id.avatar),
                                        o.get("picture")
                                         .getAsString());
                   mStateLayout.setText(R.id.name,
                                        o.get("realname")
                                         .getAsString());
                   mStateLayout.setText(R.id.id_card,
                                        o.get("id_card")
                                         .getAsString());
                   // The label shows title_name, while the map keeps the separate title value,
                   // which is what the title dialog later replaces.
                   mStateLayout.setText(R.id.professional_job,
                                        o.get("title_name")
                                         .getAsString());

                   // Any sex value other than male, including an empty string, checks the female
                   // box. These setChecked calls run before the listeners below are attached, so
                   // they do not change the map's sex entry.
                   if (TextUtils.equals("male",
                                        o.get("sex")
                                         .getAsString())) {
                       ((CheckBox) mStateLayout.getView(R.id.sex_male)).setChecked(true);
                   } else {
                       ((CheckBox) mStateLayout.getView(R.id.sex_female)).setChecked(true);
                   }

                   // Both picture fields hold two comma-separated object names; for example
                   // "a.jpg,b.jpg" splits into a length-2 array and fills both slots.
                   final String[] id_card_pictures = o.get("id_card_pictures")
                                                      .getAsString()
                                                      .split(",");
                   final String[] certification_pictures = o.get("certification_pictures")
                                                            .getAsString()
                                                            .split(",");

                   // Any other count is ignored. An empty string splits to one empty element and
                   // "a,b,c" splits to three, so neither slot nor its map keys are set, and submit
                   // keeps asking for those pictures until they are uploaded.
                   if (id_card_pictures.length == 2) {
                       ImageUtil.setPicture(mStateLayout.getImageView(R.id.id_card_front),
                                            id_card_pictures[0]);
                       ImageUtil.setPicture(mStateLayout.getImageView(R.id.id_card_reverse),
                                            id_card_pictures[1]);
                       map.put("id_card_front",
                               id_card_pictures[0]);
                       map.put("id_card_reverse",
                               id_card_pictures[1]);
                   }

                   // Same rule for the certificate pair: index 0 goes to certification_certificate
                   // and index 1 to certification_title.
                   if (certification_pictures.length == 2) {
                       ImageUtil.setPicture(mStateLayout.getImageView(R.id.professional_certificate),
                                            certification_pictures[0]);
                       ImageUtil.setPicture(mStateLayout.getImageView(R.id.professional_title),
                                            certification_pictures[1]);
                       map.put("certification_certificate",
                               certification_pictures[0]);
                       map.put("certification_title",
                               certification_pictures[1]);
                   }


                   // Each picture container starts the picker for one image with its own request
                   // code: 11 id_card_front, 12 id_card_reverse, 13 picture, 14
                   // certification_certificate, 15 certification_title. onActivityResult depends
                   // on these exact values.
                   mStateLayout.getView(R.id.id_card_front_container)
                               .setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       startActivityForResult(new Intent(getBaseContext(),
                                                                         PictureChooseActivity.class).putExtra("maxCount",
                                                                                                               1),
                                                              11);
                                   }
                               });

                   mStateLayout.getView(R.id.id_card_reverse_container)
                               .setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       startActivityForResult(new Intent(getBaseContext(),
                                                                         PictureChooseActivity.class).putExtra("maxCount",
                                                                                                               1),
                                                              12);
                                   }
                               });

                   mStateLayout.getView(R.id.avatar_container)
                               .setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       startActivityForResult(new Intent(getBaseContext(),
                                                                         PictureChooseActivity.class).putExtra("maxCount",
                                                                                                               1),
                                                              13);
                                   }
                               });

                   mStateLayout.getView(R.id.professional_certificate_container)
                               .setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       startActivityForResult(new Intent(getBaseContext(),
                                                                         PictureChooseActivity.class).putExtra("maxCount",
                                                                                                               1),
                                                              14);
                                   }
                               });

                   mStateLayout.getView(R.id.professional_title_container)
                               .setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       startActivityForResult(new Intent(getBaseContext(),
                                                                         PictureChooseActivity.class).putExtra("maxCount",
                                                                                                               1),
                                                              15);
                                   }
                               });

                   // Every tap requests the title list again and opens a fresh dialog with it;
                   // nothing is kept between taps.
                   mStateLayout.getView(R.id.professional_job_container)
                               .setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       Api.getIntance()
                                          .getService()
                                          .getDoctorTitleList()
                                          .compose(getThis()
                                                           .<JsonObject>bindToLifecycle())
                                          .subscribeOn(Schedulers.io())
                                          .observeOn(AndroidSchedulers.mainThread())
                                          .subscribe(new BaseResult() {
                                              @Override
                                              protected void onSuccess(JsonObject o) {
                                                  Gson gson = new Gson();
                                                  // titleList is read into DoctorTitleBeen objects
                                                  // through a TypeToken, because Gson cannot take a
                                                  // generic List type as a plain class.
                                                  List<DoctorTitleBeen> dataList = gson.fromJson(o.get("titleList"),
                                                                                                 new TypeToken<List<DoctorTitleBeen>>() {
                                                                                                 }.getType());

                                                  AddressListDialog<DoctorTitleBeen> dialog = new AddressListDialog<>();
                                                  dialog.setShopList(dataList);
                                                  dialog.setTitle("请选择一种职称");
                                                  dialog.setListener(new AddressListDialog.AddressListListener<DoctorTitleBeen>() {
                                                      @Override
                                                      public void submit(DoctorTitleBeen been) {
                                                          // Choosing an entry stores its doctor_title_id, not
                                                          // its name, under title, and shows the name in the
                                                          // job field.
                                                          map.put("title",
                                                                  been.doctor_title_id);
                                                          mStateLayout.setText(R.id.professional_job,
                                                                               been.name);
                                                      }
                                                  });
                                                  dialog.show(getSupportFragmentManager(),
                                                              "mUserJobContainer");
                                              }
                                          });

                                   }
                               });

                   ((CheckBox) mStateLayout.getView(R.id.sex_male)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                       // The two boxes act as a pair. Checking male unchecks female, which fires
                       // the female listener with false and briefly sets sex to an empty string;
                       // this listener then writes male, so male is the final value.
                       @Override
                       public void onCheckedChanged(CompoundButton buttonView,
                                                    boolean isChecked) {
                           if (isChecked) {
                               ((CheckBox) mStateLayout.getView(R.id.sex_female)).setChecked(false);

                               map.put("sex",
                                       "male");
                           } else {
                               // Unchecking the only checked box leaves sex empty, and submit then
                               // rejects the form because neither box is checked.
                               map.put("sex",
                                       "");
                           }
                       }
                   });

                   ((CheckBox) mStateLayout.getView(R.id.sex_female)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                       @Override
                       public void onCheckedChanged(CompoundButton buttonView,
                                                    boolean isChecked) {
                           // Mirror of the male listener: checking female unchecks male, and the
                           // male listener's empty write is then overwritten with female.
                           if (isChecked) {
                               ((CheckBox) mStateLayout.getView(R.id.sex_male)).setChecked(false);

                               map.put("sex",
                                       "female");
                           } else {
                               map.put("sex",
                                       "");
                           }
                       }
                   });

                   // The submit button gets its listener only after a successful load, once the
                   // map has been seeded.
                   mStateLayout.getView(R.id.submit)
                               .setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       submit();
                                   }
                               });
               }
           });
    }


    /**
     * Uploads one local picture to object storage under a generated name. On success it records
     * that name under key in the map and shows it in v. A loading dialog stays up during the
     * upload and is dismissed on the first item or on error.
     */
    private void updateAvatar(String filePath,
                              final String key,
                              final ImageView v) {
        // Requires a logged-in user, because the user id becomes part of the object name; building
        // the name fails if getOnLineUser returns no user.
        User user = UserHelper.getInstance()
                              .getOnLineUser();
        // Millisecond timestamp pattern of 17 digits, so uploads by the same user get distinct
        // names unless they start in the same millisecond.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS",
                                                    Locale.CHINA);
        // The object name is the timestamp followed directly by the user id and a fixed suffix; a
        // user id of 42 gives the 17 timestamp digits then "42_1.0000.jpg".
        final String name = String.format(Locale.CHINA,
                                          "%s%d_1.0000.jpg",
                                          sdf.format(new Date(System.currentTimeMillis())),
                                          user.getUser_id());
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show(getSupportFragmentManager(),
                    "LoadingDialog");
        // The upload and the flatMap below run on io threads; only the final item is moved to the
        // main thread for the dialog and image work.
        OssHelper.getInstance()
                 .updateFile(name,
                             filePath)
                 .compose(getThis()
                                  .<PutObjectResult>bindToLifecycle())
                 .subscribeOn(Schedulers.io())
                 .observeOn(Schedulers.io())
                 .flatMap(new Func1<PutObjectResult, Observable<JsonObject>>() {
                     @Override
                     public Observable<JsonObject> call(PutObjectResult putObjectResult) {
                         // The upload result is discarded. A response-shaped object with code 200
                         // and url set to the object name is emitted instead, so the same kind of
                         // BaseResult subscriber as the API calls can handle it.
                         JsonObject object = new JsonObject();
                         object.addProperty("code",
                                            200);
                         object.addProperty("url",
                                            name);
                         return Observable.just(object);
                     }
                 })
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new BaseResult() {
                     @Override
                     public void onError(Throwable e) {
                         // Closing the dialog here keeps it from staying up after a failed upload;
                         // the slot's map entry and picture stay as they were.
                         dialog.dismiss();
                         super.onError(e);
                     }

                     @Override
                     public void onNext(JsonObject jsonObject) {
                         // Dismisses the dialog before handing the item to the base handling.
                         dialog.dismiss();
                         super.onNext(jsonObject);
                     }

                     @Override
                     protected void onSuccess(JsonObject o) {
                         // The map stores the bare object name, not a full URL, and
                         // ImageUtil.setPicture is given that same name.
                         map.put(key,
                                 name);
                         ImageUtil.setPicture(v,
                                              name);
                     }
                 });
    }


    /**
     * Validates in a fixed order and reports only the first problem: name, sex, ID number present,
     * ID number format, then the five picture keys in the map. Only when every check passes does
     * it complete the map and send it.
     */
    public void submit() {
        if (TextUtils.isEmpty(mStateLayout.getTextView(R.id.name)
                                          .getText())) {
            // Text fields get focus and an inline error, while a missing sex or picture is
            // reported with a message instead.
            UIUtils.requestFocus(mStateLayout.getTextView(R.id.name));
            mStateLayout.getTextView(R.id.name)
                        .setError("姓名为空");
        } else if (!((CheckBox) mStateLayout.getView(R.id.sex_male)).isChecked() && !((CheckBox) mStateLayout.getView(R.id.sex_female)).isChecked()) {
            App.showMsg("性别为空");
        } else if (TextUtils.isEmpty(mStateLayout.getTextView(R.id.id_card)
                                                 .getText())) {
            UIUtils.requestFocus(mStateLayout.getTextView(R.id.id_card));
            mStateLayout.getTextView(R.id.id_card)
                        .setError("身份证为空");
        } else if (!EditCheckUtil.IDCardValidate(mStateLayout.getTextView(R.id.id_card)
                                                                     .getText()
                                                                     .toString())) {
            // Reached only for a non-empty ID number that EditCheckUtil.IDCardValidate rejects, so
            // an empty field always gets the empty-field message rather than the format one.
            UIUtils.requestFocus(mStateLayout.getTextView(R.id.id_card));
            mStateLayout.getTextView(R.id.id_card)
                        .setError("身份证输入错误");
        } else if (TextUtils.isEmpty(map.get("id_card_front"))) {
            // Picture checks read the map, not the image views, so a slot counts as filled only
            // once the server supplied it or an upload for it succeeded.
            App.showMsg("身份证正面为空");
        } else if (TextUtils.isEmpty(map.get("id_card_reverse"))) {
            App.showMsg("身份证反面为空");
        } else if (TextUtils.isEmpty(map.get("picture"))) {
            App.showMsg("医师照片为空");
        } else if (TextUtils.isEmpty(map.get("certification_certificate"))) {
            App.showMsg("职业资格照片为空");
        } else if (TextUtils.isEmpty(map.get("certification_title"))) {
            App.showMsg("职称照片为空");
        } else {
            // Form values overwrite the seeded ones just before sending, which picks up edits to
            // the name and ID number that no listener tracks.
            map.put("realname",
                    mStateLayout.getTextView(R.id.name)
                                .getText()
                                .toString());
            // The validation above has already ensured that one box is checked, so not-male here
            // means female.
            map.put("sex",
                    ((CheckBox) mStateLayout.getView(R.id.sex_male)).isChecked() ? "male" : "female");
            map.put("id_card",
                    mStateLayout.getTextView(R.id.id_card)
                                .getText()
                                .toString());
            // Joins the pairs back into the comma format that initView splits, front then reverse
            // and certificate then title; the individual slot keys stay in the map as well.
            map.put("id_card_pictures",
                    map.get("id_card_front") + "," + map.get("id_card_reverse"));
            map.put("certification_pictures",
                    map.get("certification_certificate") + "," + map.get("certification_title"));



            // This loading dialog covers the approve call and is dismissed on its first item or on
            // error.
            final LoadingDialog dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(),
                        "LoadingDialog");

            Api.getIntance()
               .getService()
               .approve(map)
               .compose(getThis()
                                .<JsonObject>bindToLifecycle())
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new BaseResult() {
                   @Override
                   public void onError(Throwable e) {
                       dialog.dismiss();
                       super.onError(e);
                   }

                   @Override
                   public void onNext(JsonObject jsonObject) {
                       dialog.dismiss();
                       super.onNext(jsonObject);
                   }

                   @Override
                   protected void onSuccess(JsonObject o) {
                       // Back presses cannot cancel the success alert; confirming sets RESULT_OK
                       // and finishes the activity.
                       final AlertDialog alertDialog = new AlertDialog.Builder(getThis()).setTitle("提示")
                                                                                         .setMessage("提交成功！请静心等待审核完成")
                                                                                         .setCancelable(false)
                                                                                         .setPositiveButton("确认",
                                                                                                            new DialogInterface.OnClickListener() {
                                                                                                                @Override
                                                                                                                public void onClick(DialogInterface dialog,
                                                                                                                                    int which) {
                                                                                                                    setResult(Activity.RESULT_OK);
                                                                                                                    finish();
                                                                                                                }
                                                                                                            })
                                                                                         .create();
                       alertDialog.show();
                       // If the user does not confirm, the alert is closed after 2000 ms, posted
                       // through mStateLayout, and the activity still finishes with RESULT_OK.
                       mStateLayout.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               if (alertDialog.isShowing()) alertDialog.dismiss();
                               setResult(Activity.RESULT_OK);
                               finish();
                           }
                       },
                                                2000);
                   }
               });
        }
    }
}
