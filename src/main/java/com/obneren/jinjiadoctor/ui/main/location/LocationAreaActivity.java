/*
 * Lists the areas under one city and hands the tapped one back to the caller. The city arrives as
 * a JSON string in the "data" extra, and initView parses it, titles the screen with its name and
 * gives an AreaAdapter that city plus the app-wide address list. The adapter shows only entries
 * with level "3" whose pid equals the city's area_id. A tap puts the chosen entry as JSON in the
 * "address" extra, sets RESULT_OK and finishes.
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

public class LocationAreaActivity extends BaseActivity {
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
        // Reuses the province layout; its location container is hidden in initView.
        setContentView(R.layout.layout_location_province);
    }

    @Override
    protected void initView() {
        mLocationContainer.setVisibility(View.GONE);
        mRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // Requires "data" to hold a JSON object with string-readable "name" and "area_id" members;
        // area_id is read again on every count and lookup.
        JsonObject city = new JsonParser().parse(getIntent().getStringExtra("data")).getAsJsonObject();
        mTitle.setText(city.get("name").getAsString());
        mRecyclerView.setAdapter(new AreaAdapter(city, App.getApp().getAddressList()));
    }

    private class AreaAdapter extends RecyclerView.Adapter<CommonHolder> {
        /**
         * Holds the whole address list, not a filtered copy, so each getItemCount and getItemData
         * call scans it in full.
         */
        private List<JsonObject> mDatas;
        private JsonObject mCity;

        public AreaAdapter(JsonObject city, List<JsonObject> provinces) {
            mCity = city;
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
                    Intent data = new Intent();
                    // The caller receives the whole area entry serialized, not just its name.
                    data.putExtra("address", item.toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (JsonObject area : mDatas) {
                // An entry counts only if its level is "3" and its pid matches the city's area_id,
                // and every entry needs string-readable level and pid members. getItemData uses
                // the identical test, which keeps positions 0 to count-1 aligned.
                if (TextUtils.equals("3", area.get("level").getAsString()) && TextUtils.equals(mCity.get("area_id").getAsString(), area.get("pid").getAsString())) {
                    count++;
                }
            }

            return count;
        }

        public JsonObject getItemData(int position) {
            JsonObject item = null;
            int count = 0;
            for (JsonObject area : mDatas) {
                if (TextUtils.equals("3", area.get("level").getAsString()) && TextUtils.equals(mCity.get("area_id").getAsString(), area.get("pid").getAsString())) {
                    // With matches A, B, C in list order, position 1 selects B. The loop still
                    // runs to the end, and a position at or past the count leaves item null.
                    if (count == position) {
                        item = area;
                    }
                    count++;
                }
            }

            return item;
        }
    }
}
