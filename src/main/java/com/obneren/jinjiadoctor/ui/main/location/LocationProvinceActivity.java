/*
 * Lets the user pick an address from a province list, or take the district the device is found in.
 * initView gets the full address list from the App cache, or parses assets/china_city.txt and
 * caches the result. It then requests location permission with code 1. On grant, success binds
 * BaiduLocationService, whose callback looks up the reported district among the level "3" entries
 * of dataList. A province row opens LocationCityActivity with code 10, and its OK result is passed
 * back unchanged. Tapping a located district instead returns that entry under "address".
 */
package com.obneren.jinjiadoctor.ui.main.location;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.ui.service.BaiduLocationService;
import com.obneren.jinjiadoctor.util.KLog;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocationProvinceActivity extends BaseActivity {

    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.location)
    TextView mLocation;
    @Bind(R.id.location_container)
    LinearLayout mLocationContainer;
    @Bind(R.id.recycler)
    RecyclerView mRecyclerView;

    /**
     * Holds entries of every level, and stays null until loaded. The adapter shows only the level
     * "1" entries, while the location callback searches the level "3" ones.
     */
    List<JsonObject> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_location_province);
    }

    /**
     * Only code 10, used when a province row opens LocationCityActivity, is relayed. The city
     * screen's intent becomes this activity's result, so the caller gets the final pick directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==Activity.RESULT_OK &&requestCode==10){
            setResult(Activity.RESULT_OK,data);
            finish();
        }
    }

    @Override
    protected void initView() {
        mTitle.setText("地址");

        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        // A non-null cache skips reading and parsing the asset again. The else branch fills this
        // cache for later openings.
        List<JsonObject> addressList = App.getApp().getAddressList();

        if (addressList!=null){
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
            // dataList must be assigned here too, because the location callback searches it rather
            // than the adapter's copy.
            mRecyclerView.setAdapter(new ProvinceAdapter(dataList = addressList));

            //定位
            MPermissions.requestPermissions(getThis(), 1, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);

        }else {
            // onNext runs on the main thread, since getJson observes on
            // AndroidSchedulers.mainThread, so the Gson parse and the RecyclerView calls happen on
            // the UI thread. On error the trace is only printed: no adapter is set and no
            // permission is requested.
            getJson("china_city.txt", new Subscriber<String>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(String s) {
                    Gson gson = new Gson();
                    dataList = gson.fromJson(s, new TypeToken<List<JsonObject>>() {
                    }.getType());

                    App.getApp().setAddressList(dataList);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                    mRecyclerView.setAdapter(new ProvinceAdapter(dataList));

                    //定位
                    MPermissions.requestPermissions(getThis(), 1, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION);

                }
            });

        }
    }

    /**
     * binder is set in onServiceConnected. mServiceConnection is non-null once success has bound
     * the service. locationBeen holds the last matched district; only the retry click clears it,
     * so an earlier match survives later callbacks that find nothing.
     */
    BaiduLocationService.LocationBinder binder;
    ServiceConnection mServiceConnection;
    JsonObject locationBeen= null;
    @Override
    protected void onDestroy() {
        // Unbinds only when success created a connection, since unbindService on a connection that
        // was never bound throws IllegalArgumentException.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);

        }
        super.onDestroy();
    }

    /**
     * Shows only the level "1" entries of the full list, and its positions count among those
     * entries, not indices into mDatas.
     */
    private class ProvinceAdapter extends RecyclerView.Adapter<CommonHolder> {
        private List<JsonObject> mDatas;

        public ProvinceAdapter(List<JsonObject> mDatas) {
            this.mDatas = mDatas;
        }

        @Override
        public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonHolder.get(parent.getContext(), parent, R.layout.item_location);
        }

        @Override
        public void onBindViewHolder(CommonHolder holder, int position) {
            final JsonObject item = getItemData(position);
            // Every entry needs "name" and "level" fields; JsonObject.get returns null for a
            // missing key, and getAsString on that throws.
            holder.setText(R.id.address, item.get("name").getAsString());

            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole province object goes as JSON text under "data". Code 10 is the one
                    // onActivityResult relays.
                    Intent intent = new Intent(getBaseContext(), LocationCityActivity.class)
                            .putExtra("data", item.toString());

                    startActivityForResult(intent,10);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Example: with levels "1","2","1","3" the count is 2, so two rows show.
            int count=0;
            for (JsonObject been : mDatas) {
                if (TextUtils.equals("1", been.get("level").getAsString())) {
                    count++;
                }
            }
            return count;
        }
        public JsonObject getItemData(int position) {
            // Finds the position-th level "1" entry by counting matches. With levels
            // "1","2","1","3" and position 1, the first entry moves the counter from 0 to 1, and
            // the third entry matches at counter 1, so it is returned. The loop never breaks, so
            // each bind scans the whole list, and a position beyond the count returns null.
            int postionTempt = 0;
            JsonObject obj = null;
            for (JsonObject been : mDatas) {
                if (TextUtils.equals("1", been.get("level").getAsString())) {
                    if (postionTempt == position) {
                        obj = been;
                    }
                    postionTempt++;
                }
            }
            return obj;
        }
    }
    /**
     * Called through the permission proxy when code 1 is granted, both from initView and from the
     * retry click.
     */
    @PermissionGrant(1)
    public void success() {
        KLog.e("请求地址成功");
        mLocation.setText("定位中...");

        Intent service = new Intent(getBaseContext(), BaiduLocationService.class);

        // A retry comes back here, so the earlier connection is released first, keeping a single
        // binding for onDestroy to undo.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        bindService(service, mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                KLog.e("onServiceConnected");

                // The cast requires the bound service to return a LocationBinder.
                binder = (BaiduLocationService.LocationBinder) iBinder;

                binder.getService().setCallback(new BaiduLocationService.LocationCallback() {
                    @Override
                    public void call(BDLocation location) {
                        KLog.e(location.getDistrict());

                        // Takes the first level "3" entry whose name contains the reported
                        // district. When dataList or the city is null, the search is skipped and
                        // locationBeen keeps its earlier value.
                        if (dataList !=null&&location.getCity() != null) {
                            for (JsonObject been : dataList) {
                                if (TextUtils.equals("3",been.get("level").getAsString()) &&
                                        been.get("name").getAsString().contains(location.getDistrict())){
                                    locationBeen = been;
                                    break;
                                }
                            }
                        }

                        if (location.getLocType() == 61
                                || location.getLocType() == 161
                                || location.getLocType() == 66
                                || location.getLocType() == 167
                                || location.getLocType() == 63
                                || location.getLocType() != 62) {

                        }


                        // With no match, now or from before, it stops the service and offers a
                        // retry. The retry clears locationBeen and requests permission again,
                        // which leads back into success and a fresh binding.
                        if (locationBeen==null){
                            if (binder!=null) {
                                binder.getService().stop();
                            }
                            KLog.e("定位失败");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // mLocation can be null after the view binder's unbind, so the
                                    // posted update checks it first.
                                    if (mLocation!=null) {
                                        mLocation.setText("重新定位");
                                        mLocation.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                locationBeen = null;
                                                mLocation.setText("定位中...");

                                                MPermissions.requestPermissions(getThis(), 1, Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION);
                                            }
                                        });

                                    }
                                }
                            });

                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mLocation!=null) {
                                    // merger_name is shown, and a tap returns the whole entry as
                                    // JSON under "address" with RESULT_OK.
                                    mLocation.setText(locationBeen.get("merger_name").getAsString());
                                    mLocation.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.putExtra("address", locationBeen.toString());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                }
                            }
                        });



                    }
                });
                // The callback is set before start is called.
                binder.getService().start();
            }



            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        }, BIND_AUTO_CREATE);

    }

    /**
     * Opens the system details page for this package so the user can enable location there.
     * Nothing waits for a result, and nothing requests the permission again on return.
     */
    @PermissionDenied(1)
    public void failed() {
        KLog.e("请求地址失败");
        Intent settings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(settings);
    }

    /**
     * Reads the class-path resource "assets/<resName>" through App's class loader. The lines are
     * joined without separators on an io thread, and the trimmed text goes to the given subscriber
     * on the main thread.
     */
    public void getJson(String resName, Subscriber<String> subject) {
        // A missing resource yields a null stream. The InputStreamReader constructor then throws,
        // and the finally block skips the null stream.
        Observable<InputStream> ob = Observable.just(App.getApp().getClass().getClassLoader().getResourceAsStream("assets" + "/" + resName));//获取assets目录下的json文件数据
        ob.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .map(new Func1<InputStream, String>() {
                    @Override
                    public String call(InputStream inputStream) {
                        BufferedReader bufferedReader = null;
                        try {
                            StringBuilder buf = new StringBuilder();
                            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            String str;
                            // Reading stops at the end of the stream or at the first empty line.
                            // readLine returns null at the end, and isEmpty treats null and ""
                            // alike.
                            while (!TextUtils.isEmpty((str = bufferedReader.readLine()))) {
                                buf.append(str);
                            }
                            // The finally block closes both again, so they are also released when
                            // readLine throws.
                            inputStream.close();
                            bufferedReader.close();

                            return buf.toString().trim();//这里获取到的json数据为String类型，返回的数据可以直接通过Gson等框架直接解析成model
                        } catch (IOException e) {
                            // The IOException is wrapped so that it reaches the subscriber's
                            // onError through the stream, not as a checked exception.
                            throw OnErrorThrowable.from(e);
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (bufferedReader != null) {
                                try {
                                    bufferedReader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subject);
    }

}
