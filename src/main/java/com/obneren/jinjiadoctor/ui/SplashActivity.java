/*
 * Picks between a swipeable guide and a timed splash by comparing the version saved in preferences
 * with App.getVersion(). When compareVersion reports the current version as greater, the guide is
 * shown: a BannerView of four images whose last page shows an enter button. That button saves the
 * current version and opens MainActivity. Otherwise no layout is set, and MainActivity opens after
 * a two-second delay. initView does nothing, because all the work happens in onCreate.
 */
package com.obneren.jinjiadoctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.llchyan.bannerview.BannerAdapter;
import com.llchyan.bannerview.BannerHolder;
import com.llchyan.bannerview.BannerView;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.util.SPUtils;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // With nothing stored yet, "1.0" is compared against the current version.
        String version = (String) SPUtils.get(getBaseContext(), "version", "1.0");
        String version_new = App.getVersion();


        if (App.compareVersion(version_new, version) > 0) {
            getWindow().setBackgroundDrawableResource(R.color.white);

            setContentView(R.layout.fragment_splash);
            ViewGroup mContainer = (ViewGroup) findViewById(R.id.root_view);


            // The banner is added into root_view from fragment_splash at runtime.
            BannerView mBannerView = new BannerView(getBaseContext());
            mContainer.addView(mBannerView);
            ArrayList<Integer> dataList = new ArrayList<>();

            dataList.add(R.mipmap.splash1);
            dataList.add(R.mipmap.splash2);
            dataList.add(R.mipmap.splash3);
            dataList.add(R.mipmap.splash4);


            // The int array supplies the page indicator drawables, unselected first and selected
            // second.
            mBannerView.setAdapter(new int[]{R.drawable.ic_dot_unselected, R.drawable.ic_dot_selected}, null, false, new BannerAdapter<Integer>(dataList, R.layout.item_banner) {
                @Override
                protected void convert(BannerHolder holder, Integer item, final int position) {
                    holder.setImageResource(R.id.picture, item);
                    // With four images, only position 3 shows the enter button. Pages 0 to 2 hide
                    // it with GONE, which also resets views that get reused.
                    if (position == getCount() - 1)
                        holder.setVisibility(R.id.enter, View.VISIBLE);
                    else
                        holder.setVisibility(R.id.enter, View.GONE);

                    holder.setOnClickListener(R.id.enter, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Saving the current version here means the comparison on the next
                            // launch is made against this version rather than the older one.
                            SPUtils.put(getBaseContext(), "version", version_new);

                            SplashActivity.this.startActivity(new Intent(getBaseContext(), MainActivity.class));
                            finish();


                        }
                    });


                }
            });


        } else {
            // The delayed start is posted on the decor view, so it runs on the main thread about
            // 2000 ms later. During that time the window background is what shows.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SplashActivity.this.startActivity(new Intent(getBaseContext(), MainActivity.class));
                    finish();
                }
            }, 2000);

        }
    }


    @Override
    protected void initView() {


    }
}
