/*
 * Shows a flat list of medicines parsed from a JSON string in the "medicineList" intent extra,
 * with no network request. One adapter serves the recycler view and ClassicItemDecoration. The
 * decoration sorts the items after they are loaded. Picking a letter on the side bar scrolls to
 * the first header item whose tag equals that letter, and tapping an item opens
 * RisaMedicineActivity.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicItemDecoration;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineActivity;
import com.obneren.jinjiadoctor.widget.IndexBar;
import com.obneren.jinjiadoctor.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

public class MedicineCategoryListSubActivity extends BaseActivity {

    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    @Bind(R.id.nav_title)
    TextView mTitle;

    /**
     * Looked up from mStateLayout in initView rather than bound, so it is null before that.
     */
    RecyclerView mRecyclerView;
    @Bind(R.id.index_bar)
    IndexBar mIndexBar;
    @Bind(R.id.sidebar)
    SideBar mSideBar;

    /**
     * Built during field initialization with an empty list, so it exists before initView hands it
     * to the decoration and the recycler view.
     */
    private CommonAdapter<MedicineBeen> mAdapter = getAdapter();
    private ClassicItemDecoration mClassicItemDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_category_list_sub);
    }

    @Override
    protected void initView() {
        mTitle.setText(getIntent().getStringExtra("category_title"));
        mRecyclerView = (RecyclerView) mStateLayout.getView(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The decoration keeps this adapter, so it must be the same instance that is set on the
        // recycler view.
        mClassicItemDecoration = new ClassicItemDecoration(getBaseContext(), mAdapter);
        mRecyclerView.addItemDecoration(mClassicItemDecoration);
        mRecyclerView.setAdapter(mAdapter);

        mSideBar.setIndexChangeListener(new SideBar.indexChangeListener() {
            @Override
            public void indexChanged(String letter) {
                List<MedicineBeen> datas = mAdapter.getDataList();
                int length = datas.size();
                // An empty letter or an empty list does nothing. When no header's tag matches, the
                // loop ends without scrolling.
                if (!TextUtils.isEmpty(letter) && length > 0) {
                    for (int i = 0; i < length; i++) {
                        if (datas.get(i).isHeader() && datas.get(i).getTag().equals(letter)) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                            // Offset 0 puts the matching header at the top edge of the list.
                            layoutManager.scrollToPositionWithOffset(i, 0);
                            break;
                        }
                    }
                }
            }
        });

        // Without the extra the list stays empty and the state layout switches to state 2.
        if (getIntent().hasExtra("medicineList")) {
            mStateLayout.switchWithAnimation(0);
            String medicineList = getIntent().getStringExtra("medicineList");
            // The extra must hold a JSON array of objects that each have string "medicine_id" and
            // "name" fields, or parsing throws.
            JsonArray array = (new JsonParser()).parse(medicineList).getAsJsonArray();
            List<MedicineBeen> mDatas = new ArrayList<>();
            int length = array.size();
            for (int i = 0; i < length; i++) {
                JsonObject jsonObject = array.get(i).getAsJsonObject();
                MedicineBeen mMedicineBeen = new MedicineBeen();
                mDatas.add(mMedicineBeen);

                mMedicineBeen.medicine_id = jsonObject.get("medicine_id").getAsString();
                mMedicineBeen.name = jsonObject.get("name").getAsString();
                // The item's tag is its full name. That tag is what the side bar compares letters
                // against on header items.
                mMedicineBeen.setTag(mMedicineBeen.name);
            }

            // The items are added to the adapter's own list, and sort is called before
            // notifyDataSetChanged so the first draw already uses the sorted order.
            mAdapter.getDataList().addAll(mDatas);
            mClassicItemDecoration.sort();
            mAdapter.notifyDataSetChanged();
        } else {
            mStateLayout.switchWithAnimation(2);
        }
    }

    protected CommonAdapter<MedicineBeen> getAdapter() {
        return new CommonAdapter<MedicineBeen>(new ArrayList<MedicineBeen>(), R.layout.item_classic_item) {
            @Override
            public void convert(CommonHolder holder, final MedicineBeen item, int position) {
                // The click listener is set again on every bind, so it always uses the item now
                // shown in that holder.
                holder.setText(R.id.title, item.name);

                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.startActivity(
                                getThis(),
                                new Intent(getBaseContext(), RisaMedicineActivity.class)
                                        .putExtra("title", item.name)
                                        .putExtra("data", item.medicine_id),
                                null
                        );
                    }
                });
            }
        };
    }

}
