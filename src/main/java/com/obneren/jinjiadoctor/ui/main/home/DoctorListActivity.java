/*
 * Shows a paged, filterable list of doctors. mMap collects the request parameters: the two sort
 * tabs set order_by, the filter panel's submit button sets department_id and price, and refresh
 * adds curpage before sending the whole map to getDoctorList. The response is paged into mAdapter.
 * The screen nests two SimpleStateLayouts: the bound parent, and a child that switches between the
 * doctor list and the filter panel registered under CODE_FILTER. initView reads the bound parent,
 * so binding must come first. It ends by requesting departments, and that request triggers the
 * first doctor list load on success or on error.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.ClassicDoctorBeen;
import com.obneren.jinjiadoctor.data.DepartmentBeen;
import com.obneren.jinjiadoctor.data.DoctorPriceBeen;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.RecyclerViewUtils;
import com.obneren.jinjiadoctor.widget.RatingBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DoctorListActivity extends BaseActivity {
    /**
     * Key under which the inflated filter panel is added to the child layout's views. The same
     * value is passed to switchWithAnimation to show the panel and to isRight to test for it.
     */
    public static final int CODE_FILTER = 666;
    @Bind(R.id.content_container)
    SimpleStateLayout mParentStateLayout;
    /**
     * Found inside the parent's content view in initView. It switches between the doctor list with
     * pull-to-refresh and the filter panel.
     */
    SimpleStateLayout mChildStateLayout;

    /**
     * The selected icon is tinted colorPrimary in initView and shows on the filter tab while its
     * panel is open; this one is used otherwise.
     */
    Drawable drop_down_unselected_icon;
    Drawable drop_down_selected_icon;

    RecyclerView department_recycler;
    RecyclerView price_recycler;
    OORecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;

    TongueAdapter mDepartmentAdapter = new TongueAdapter();
    PriceAdapter mPriceAdapter;
    /**
     * Request parameters kept between calls. A value set by a tab or by submit stays until it is
     * overwritten, and refresh overwrites curpage on every request.
     */
    Map<String, String> mMap = new HashMap<>();
    /**
     * The doctor list adapter. Its nextIndex supplies the curpage that refresh sends, and refresh
     * stores the server's paging into it.
     */
    CommonAdapter<ClassicDoctorBeen> mAdapter = new CommonAdapter<ClassicDoctorBeen>(new ArrayList<ClassicDoctorBeen>(), R.layout.item_collect_doctor) {
        @Override
        public void convert(CommonHolder holder, final ClassicDoctorBeen item, int position) {
            ImageUtil.setAvater((ImageView) holder.getView(R.id.doctor_avatar), item.picture);
            holder.setText(R.id.doctor_name, item.realname);
            holder.setText(R.id.doctor_job, item.title);
            holder.setText(R.id.doctor_area, item.area);
            holder.setText(R.id.doctor_department, item.department);
            holder.setText(R.id.doctor_skills, "擅长:" + item.skills);
            holder.setText(R.id.doctor_price, item.price + "元/次");
            holder.setText(R.id.doctor_buy_num, item.buy_num + "人咨询");
            RatingBarView doctor_score = ((RatingBarView) holder.getView(R.id.doctor_score));
            // The (int) cast drops any fraction, so a score of 4.7 shows 4 stars.
            doctor_score.setStar((int) item.score, false);
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the doctor detail screen, passing this item's user_id as a string and
                    // its department text.
                    ActivityCompat.startActivity(getThis(), new Intent(getApplicationContext(), DoctorInfoActivity.class)
                            .putExtra("doctor_id", String.valueOf(item.user_id))
                            .putExtra("departments", item.department), null);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list);
    }

    @Override
    protected void initView() {
        //设置父布局空状态
        TextView emptyTextView = (TextView) mParentStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        emptyTextView.setText("暂无内容");

        //布局view初始化
        View contentView = mParentStateLayout.getContentView();
        final TextView tab_a = (TextView) contentView.findViewById(R.id.tab_a);
        final TextView tab_b = (TextView) contentView.findViewById(R.id.tab_b);
        final ViewGroup tab_c = (ViewGroup) contentView.findViewById(R.id.tab_c);
        final TextView tab_c_text = (TextView) contentView.findViewById(R.id.tab_c_text);
        final ImageView tab_c_icon = (ImageView) contentView.findViewById(R.id.tab_c_icon);
        //筛选列表
        mChildStateLayout = (SimpleStateLayout) contentView.findViewById(R.id.child_container);

        //收起 未选中状态
        drop_down_unselected_icon = ContextCompat.getDrawable(getBaseContext(), R.mipmap.drop_down_unselected_icon);
        //展开 选中状态
        drop_down_selected_icon = ContextCompat.getDrawable(getBaseContext(), R.mipmap.drop_down_selected_icon);
        // Only the selected icon is tinted; the unselected one keeps its own colors.
        DrawableCompat.setTint(drop_down_selected_icon, getResources().getColor(R.color.colorPrimary));

        tab_a.setSelected(true);
        tab_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果子布局之前是筛选 或者已经选中，就直接无视
                if(!(mChildStateLayout.isRight(CODE_FILTER) || tab_a.isSelected())){
                    // Switches the child to state 3, marks only this tab selected and resets the
                    // filter tab's look. It then stores the sort key and reloads with isRefresh
                    // true, so a click here sends order_by=sort.
                    mChildStateLayout.switchWithAnimation(3);
                    tab_a.setSelected(true);
                    tab_b.setSelected(false);
                    tab_c.setSelected(false);
                    tab_c_text.setSelected(false);
                    tab_c_icon.setImageDrawable(drop_down_unselected_icon);

                    mMap.put("order_by", "sort");
                    refresh(true);
                }
            }
        });
        tab_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果子布局之前是筛选 或者已经选中，就直接无视
                if(!(mChildStateLayout.isRight(CODE_FILTER) || tab_b.isSelected())) {
                    // Same steps as the first tab, but the request sorts by score.
                    mChildStateLayout.switchWithAnimation(3);
                    tab_a.setSelected(false);
                    tab_b.setSelected(true);
                    tab_c.setSelected(false);
                    tab_c_text.setSelected(false);
                    tab_c_icon.setImageDrawable(drop_down_unselected_icon);

                    mMap.put("order_by", "score");
                    refresh(true);
                }
            }
        });
        tab_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter tab toggles. A first click opens the panel and highlights the tab; a
                // second click closes it.
                if(!(tab_c.isSelected())) {
                    mChildStateLayout.switchWithAnimation(CODE_FILTER);
                    tab_c.setSelected(true);
                    tab_c_text.setSelected(true);
                    tab_c_icon.setImageDrawable(drop_down_selected_icon);
                }else {
                    // Closing picks state 2 when mAdapter holds no doctors, else state 0. mMap is
                    // left unchanged, so panel choices only take effect through the submit button.
                    mChildStateLayout.switchWithAnimation(mAdapter.getDataList().isEmpty() ? 2 : 0);
                    tab_c.setSelected(false);
                    tab_c_text.setSelected(false);
                    tab_c_icon.setImageDrawable(drop_down_unselected_icon);
                }
            }
        });

        //筛选布局view初始化
        View filterView = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.layout_doctor_list_filter, mChildStateLayout, false);
        // Registering the panel under CODE_FILTER is what lets switchWithAnimation(CODE_FILTER)
        // display it inside the child layout.
        mChildStateLayout.getViews().append(CODE_FILTER, filterView);
        department_recycler = (RecyclerView) filterView.findViewById(R.id.department_recycler);
        price_recycler = (RecyclerView) filterView.findViewById(R.id.price_recycler);
        // Both grids show four options per row.
        GridLayoutManager department_manager = new GridLayoutManager(getBaseContext(), 4);
        department_recycler.setLayoutManager(department_manager);
        price_recycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 4));
        //科室
        department_recycler.setAdapter(mDepartmentAdapter);
        //价格
        ArrayList<DoctorPriceBeen> doctorPriceBeens = new ArrayList<>();
        // Each option pairs a label with the price string sent to the server: two bounds separated
        // by a comma, or one value for the last option. Picking 10~50元 sends price=10,50.
        doctorPriceBeens.add(new DoctorPriceBeen("<10元", "0,10"));
        doctorPriceBeens.add(new DoctorPriceBeen("10~50元", "10,50"));
        doctorPriceBeens.add(new DoctorPriceBeen("50~100元", "50,100"));
        doctorPriceBeens.add(new DoctorPriceBeen(">100元", "100"));
        price_recycler.setAdapter(mPriceAdapter = new PriceAdapter(doctorPriceBeens));
        //确定按钮
        filterView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel by switching the child to state 3, and returns the filter tab
                // to its unselected look before reloading.
                mChildStateLayout.switchWithAnimation(3);
                //确定既有筛选的逻辑，也有获取数据的逻辑
                tab_c.setSelected(false);
                tab_c_text.setSelected(false);
                tab_c_icon.setImageDrawable(drop_down_unselected_icon);

                // The click handlers keep at most one item ACTIVE, so element 0 is the whole
                // selection. With nothing selected, an empty string is sent and replaces any
                // earlier value.
                ArrayList<DepartmentBeen> departmentBeenArrayList = mDepartmentAdapter.getSelectedList();
                ArrayList<DoctorPriceBeen> mPriceAdapterSelectedList = mPriceAdapter.getSelectedList();
                mMap.put("department_id", departmentBeenArrayList.isEmpty() ? "" : departmentBeenArrayList.get(0).department_id);
                mMap.put("price", mPriceAdapterSelectedList.isEmpty() ? "" : mPriceAdapterSelectedList.get(0).price);
                refresh(true);
            }
        });

        //子布局列表view初始化
        mRecyclerView = (OORecyclerView) mChildStateLayout.getContentView().findViewById(R.id.recycler);
        // Both views live in the child layout's content view, not in the filter panel.
        mRefreshLayout = (JdRefreshLayout) mChildStateLayout.getContentView().findViewById(R.id.refresh_layout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mRecyclerView.addItemDecoration(new LinearDecoration(1));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout refreshLayout, View content, View header) {
                // Pull-to-refresh is allowed only when the list cannot scroll further up, that is,
                // when it sits at its top.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                refresh(true);
            }
        });
        mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more asks for the next page by calling refresh with isRefresh false.
                refresh(false);
            }
        });
        // Departments load before any doctor list request; that call's callbacks start the first
        // refresh.
        getDepartmentList();
    }

    /**
     * 获取科室列表
     */
    private void getDepartmentList() {
        // Runs the request on the io scheduler, delivers on the main thread and ties the
        // subscription to the activity lifecycle through bindToLifecycle.
        Api.getIntance().getService().getDepartmentList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Error and normal delivery end the same way: both layouts go to state 0
                        // and the doctor list is requested. A failed department load therefore
                        // only leaves the department grid empty.
                        mParentStateLayout.switchWithAnimation(0);
                        mChildStateLayout.switchWithAnimation(0);
                        refresh(true);
                    }

                    @Override
                    public void onNext(JsonObject o) {
                        // onSuccess runs only for code 200; with any other code the department
                        // list stays empty but the doctor list is still requested.
                        super.onNext(o);
                        mParentStateLayout.switchWithAnimation(0);
                        mChildStateLayout.switchWithAnimation(0);
                        refresh(true);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // replace also resets every department to INACTIVE, which drops any
                        // earlier selection.
                        if (o.get("code").getAsInt() == BaseResult.RESULT_OK) {
                            Gson gson = new Gson();
                            List<DepartmentBeen> dataList = gson.fromJson(o.get("departmentList"), new TypeToken<List<DepartmentBeen>>() {
                            }.getType());
                            mDepartmentAdapter.replace(dataList);
                        }
                    }
                });
    }

    /**
     * 刷新
     *
     * @param isRefresh
     */
    protected void refresh(final boolean isRefresh) {
        //页数
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));

        // Logs every parameter about to be sent, one line per key.
        for (String s : mMap.keySet()) {
            KLog.e(s + " = " + mMap.get(s));
        }
        Api.getIntance().getService().getDoctorList(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // How a failure is shown is left to RecyclerViewUtils.error, which is told
                        // whether this was a refresh.
                        RecyclerViewUtils.error(isRefresh, mAdapter, mChildStateLayout, mRecyclerView);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        mChildStateLayout.switchWithAnimation(0);
                        // Only a refresh ends the pull-to-refresh animation; load-more calls skip
                        // this.
                        if (isRefresh && mRefreshLayout != null) mRefreshLayout.refreshComplete();
                        // The server's pagecount and curpage are stored first, so the adapter's
                        // paging matches this response before RecyclerViewUtils.success gets the
                        // rows and isRefresh.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        List<ClassicDoctorBeen> dataList = gson.fromJson(o.get("doctorList"), new TypeToken<List<ClassicDoctorBeen>>() {
                        }.getType());
                        RecyclerViewUtils.success(isRefresh, dataList, mAdapter, mChildStateLayout, mRecyclerView);
                    }
                });
    }

    @OnClick(R.id.nav_menu_icon)
    public void search() {
        // Opens the search screen. The ViewBinder attaches this to nav_menu_icon through a
        // debounced listener.
        startActivity(new Intent(getBaseContext(), DoctorSearchActivity.class));
    }

    /**
     * Department grid with single selection. mItemList maps each adapter position to ACTIVE or
     * INACTIVE; replace fills it with one INACTIVE entry per position.
     */
    private class TongueAdapter extends CommonAdapter<DepartmentBeen> {

        private LinkedHashMap<Integer, State> mItemList = new LinkedHashMap<>();

        public TongueAdapter() {
            super(new ArrayList<DepartmentBeen>(), R.layout.item_self_diagnosis_symptom_last);
        }

        @Override
        public void convert(final CommonHolder holder, DepartmentBeen item, int position) {
            // Positions missing from mItemList keep whatever selected state the recycled view
            // already had.
            if (mItemList.containsKey(holder.getAdapterPosition()))
                if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE))
                    holder.itemView.setSelected(true);
                else
                    holder.itemView.setSelected(false);
            holder.setText(R.id.title, item.name);
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking an ACTIVE item deselects it and leaves nothing selected. Clicking
                    // another item first clears every ACTIVE entry, so at most one stays ACTIVE. A
                    // position missing from the map changes nothing.
                    if (mItemList.containsKey(holder.getAdapterPosition())) {
                        if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE))
                            mItemList.put(holder.getAdapterPosition(), State.INACTIVE);
                        else {
                            // Only values are replaced for keys already present. That is not a
                            // structural change, so writing while iterating keySet does not throw.
                            for (int i :
                                    mItemList.keySet()) {
                                if (mItemList.get(i).equals(State.ACTIVE)) {
                                    mItemList.put(i, State.INACTIVE);
                                }
                            }
                            mItemList.put(holder.getAdapterPosition(), State.ACTIVE);
                        }
                    }
                    // Every item is rebound because the previously active item must also redraw as
                    // unselected.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void replace(List<DepartmentBeen> list) {
            super.replace(list);
            // Clearing and refilling keeps the keys 0..size-1 in line with the new data; a list of
            // 12 departments yields keys 0 to 11, all INACTIVE.
            mItemList.clear();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                mItemList.put(i, State.INACTIVE);
            }
        }

        List<Integer> getSelectedItemListInternal() {
            List<Integer> integerList = new ArrayList<>();
            for (Map.Entry<Integer, State> item : mItemList.entrySet()) {
                if (item.getValue().equals(State.ACTIVE))
                    integerList.add(item.getKey());
            }
            return integerList;
        }

        public List<Integer> getSelectedItemList() {
            return getSelectedItemListInternal();
        }

        /**
         * Stores the given map itself, so later clicks change the caller's map.
         */
        public void setItemList(LinkedHashMap<Integer, State> itemList) {
            mItemList = itemList;
        }

        /**
         * Results follow the map's insertion order, which is position order after replace; each
         * ACTIVE key is used as an index into mDatas.
         */
        public ArrayList<DepartmentBeen> getSelectedList() {
            ArrayList<DepartmentBeen> departmentBeenArrayList = new ArrayList();
            for (Map.Entry<Integer, State> item : mItemList.entrySet()) {
                if (item.getValue().equals(State.ACTIVE))
                    departmentBeenArrayList.add(mDatas.get(item.getKey()));
            }
            return departmentBeenArrayList;
        }

    }

    /**
     * Price grid with the same single-selection rules as TongueAdapter. Its states are set up once
     * in the constructor for the fixed option list.
     */
    private class PriceAdapter extends CommonAdapter<DoctorPriceBeen> {

        private LinkedHashMap<Integer, State> mItemList = new LinkedHashMap<>();

        public PriceAdapter(List<DoctorPriceBeen> list) {
            super(list, R.layout.item_self_diagnosis_symptom_last);
            // Adds one INACTIVE entry per option, keyed 0..n-1; the four options built in initView
            // give keys 0 to 3.
            int j = list.size();
            for (int i = 0; i < j; i++) {
                mItemList.put(i, State.INACTIVE);
            }
        }

        @Override
        public void convert(final CommonHolder holder, DoctorPriceBeen item, int position) {
            if (mItemList.containsKey(holder.getAdapterPosition()))
                if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE))
                    holder.itemView.setSelected(true);
                else
                    holder.itemView.setSelected(false);
            holder.setText(R.id.title, item.title);
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as the department grid, so at most one price is ACTIVE.
                    if (mItemList.containsKey(holder.getAdapterPosition())) {
                        if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE))
                            mItemList.put(holder.getAdapterPosition(), State.INACTIVE);
                        else {
                            for (int i :
                                    mItemList.keySet()) {
                                if (mItemList.get(i).equals(State.ACTIVE)) {
                                    mItemList.put(i, State.INACTIVE);
                                }
                            }
                            mItemList.put(holder.getAdapterPosition(), State.ACTIVE);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        List<Integer> getSelectedItemListInternal() {
            List<Integer> integerList = new ArrayList<>();
            for (Map.Entry<Integer, State> item : mItemList.entrySet()) {
                if (item.getValue().equals(State.ACTIVE))
                    integerList.add(item.getKey());
            }
            return integerList;
        }

        public List<Integer> getSelectedItemList() {
            return getSelectedItemListInternal();
        }

        /**
         * Maps ACTIVE positions back to their options in mDatas, in position order.
         */
        public ArrayList<DoctorPriceBeen> getSelectedList() {
            ArrayList<DoctorPriceBeen> doctorPriceBeenArrayList = new ArrayList();
            for (Map.Entry<Integer, State> item : mItemList.entrySet()) {
                if (item.getValue().equals(State.ACTIVE))
                    doctorPriceBeenArrayList.add(mDatas.get(item.getKey()));
            }
            return doctorPriceBeenArrayList;
        }

    }

}
