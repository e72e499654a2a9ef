/*
 * Lists the cities under one province and relays the area the user finally picks back to this
 * screen's caller. The province comes as a JSON string in the "data" extra, and CityAdapter shows
 * entries with level "2" whose pid equals the province's area_id. Tapping a city starts
 * LocationAreaActivity with that city's JSON under "data" and request code 10. When that returns
 * RESULT_OK, this activity passes the same result Intent on and finishes, so the caller gets the
 * area entry under "address".
 */
package com.obneren.jinjiadoctor.ui.main.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;

import java.util.List;

import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.decorations.LinearDecoration;

public class LocationCityActivity extends BaseActivity {
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.location)
    TextView mLocation;
    @Bind(R.id.location_container)
    LinearLayout mLocationContainer;
    @Bind(R.id.recycler)
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_location_province);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 10 is forwarded; a cancelled area pick leaves this list
        // open so another city can be chosen.
        if (resultCode == RESULT_OK && requestCode == 10) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initView() {
        mLocationContainer.setVisibility(View.GONE);
        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // Requires "data" to be a JSON object with string-readable "name" and "area_id" members.
        JsonObject province = new JsonParser().parse(getIntent().getStringExtra("data")).getAsJsonObject();
        mTitle.setText(province.get("name").getAsString());
        mRecyclerView.setAdapter(new CityAdapter(province, App.getApp().getAddressList()));
    }

    private class CityAdapter extends RecyclerView.Adapter<CommonHolder> {
        /**
         * Although the constructor parameter is named provinces, this holds the full address list,
         * and it is filtered on every count and lookup.
         */
        private List<JsonObject> mDatas;
        private JsonObject mProvince;

        public CityAdapter(JsonObject province, List<JsonObject> provinces) {
            mProvince = province;
            mDatas = provinces;
        }

        @Override
        public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CommonHolder.get(parent.getContext(), parent, R.layout.item_location);
        }

        @Override
        public void onBindViewHolder(CommonHolder holder, int position) {
            final JsonObject item = getItemData(position);
            holder.setText(R.id.address, item.get("name").getAsString());
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 10 must match the check in onActivityResult, or the area choice
                    // is never passed back.
                    startActivityForResult(new Intent(getBaseContext(), LocationAreaActivity.class).putExtra("data", item.toString()), 10);
                }
            });
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (JsonObject city : mDatas) {
                // Counts entries with level "2" and a pid equal to the province's area_id, and
                // each entry needs string-readable level and pid members. getItemData applies the
                // same test so adapter positions line up.
                if (TextUtils.equals("2", city.get("level").getAsString()) && TextUtils.equals(mProvince.get("area_id").getAsString(), city.get("pid").getAsString())) {
                    count++;
                }
            }

            return count;
        }

        public JsonObject getItemData(int position) {
            JsonObject item = null;
            int count = 0;
            for (JsonObject city : mDatas) {
                if (TextUtils.equals("2", city.get("level").getAsString()) && TextUtils.equals(mProvince.get("area_id").getAsString(), city.get("pid").getAsString())) {
                    // Picks the position-th match in list order, so position 0 gives the first
                    // level-2 child. The scan always completes, and an out-of-range position
                    // leaves item null.
                    if (count == position) {
                        item = city;
                    }
                    count++;
                }
            }

            return item;
        }
    }
}
