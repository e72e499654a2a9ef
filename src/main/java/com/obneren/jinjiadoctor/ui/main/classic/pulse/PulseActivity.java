/*
 * Shows a grouped, three-column grid of pulse entries fetched from the server. initView finds the
 * refresh layout and list inside the state layout, sets up pull-to-refresh, error retry and empty
 * text, and schedules a first autoRefresh. refresh requests the data off the main thread, switches
 * the state layout, and builds one group per fixed JSON key from the successful result.
 * PulseExpandableAdapter lays each group out as a header followed by its PulseEntity children, and
 * tapping a child opens RisaPulseActivity with that entry's name and id. The menu icon opens a
 * fragment host on a search fragment named by class.
 */
package com.obneren.jinjiadoctor.ui.main.classic.pulse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseFragmentActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.main.classic.RisaPulseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PulseActivity extends BaseActivity{

    @Nullable
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    JdRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    PulseExpandableAdapter mAdapter;

    /**
     * Request parameters for the pulse call; it is created empty in onCreate and nothing here adds
     * entries, so each refresh sends an empty map.
     */
    private Map<String, String> mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so the map is already non-null for anything the base
        // setup runs.
        mMap = new HashMap<>();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongue);
    }

    @Override
    protected void initView() {
        mTitle.setText("脉象");
        // The refresh layout and list sit inside the state layout's content view, so they are
        // looked up through it rather than bound by annotation.
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) mStateLayout.getView(R.id.recycler);
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout refreshLayout, View content, View header) {
                // A pull may start only when the list cannot scroll further up, that is, when it
                // is already at the top; -1 asks about upward scrolling.
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        // Tapping the error view retries: it shows the loading state, then requests again.
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3: loading state
                mStateLayout.switchWithAnimation(3);
                refresh();
            }
        });
        View emptyView = mStateLayout.getEmptyView();
        TextView textView = (TextView) emptyView.findViewById(R.id.emptyTextView);
        textView.setText("暂无内容");
        // The first load goes through the refresh layout's own autoRefresh after a 150 ms delay on
        // the state layout's queue, rather than calling refresh directly.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);
    }

    /**
     * Runs the request on the io scheduler and delivers results on the main thread, where views
     * may be touched; bindToLifecycle ends the subscription with the activity's lifecycle.
     */
    private void refresh() {
        Api.getIntance().getService()
                .pulse(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The refresh header is closed on failure as well as on success, so it
                        // does not keep spinning.
                        mRefreshLayout.refreshComplete();
                        // 1: error state
                        mStateLayout.switchWithAnimation(1);
                        if (mAdapter == null || mAdapter.getGroups().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // The header is closed and the content state shown before super.onNext
                        // handles the payload.
                        mRefreshLayout.refreshComplete();

                        // 0: content state
                        mStateLayout.switchWithAnimation(0);
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject result) {

                        // Builds four groups in a fixed order, each header equal to the JSON key
                        // its children are read from, and every group starts expanded. If a key is
                        // absent, fromJson returns null and copying it into an ArrayList throws.
                        ArrayList<PulseGroupEntity> dataList = new ArrayList<>();
                        Gson gson = new Gson();

                        List<PulseEntity> 脉位 = gson.fromJson(result.get("脉位"), new TypeToken<List<PulseEntity>>(){}.getType());
                        PulseGroupEntity entity = new PulseGroupEntity();
                        entity.setHeader("脉位");
                        entity.setExpand(true);
                        entity.setChildren(new ArrayList(脉位));
                        dataList.add(entity);

                        List<PulseEntity> 脉数 = gson.fromJson(result.get("脉数"), new TypeToken<List<PulseEntity>>(){}.getType());
                        PulseGroupEntity entity1 = new PulseGroupEntity();
                        entity1.setHeader("脉数");
                        entity1.setExpand(true);
                        entity1.setChildren(new ArrayList(脉数));
                        dataList.add(entity1);

                        List<PulseEntity> 脉形 = gson.fromJson(result.get("脉形"), new TypeToken<List<PulseEntity>>(){}.getType());
                        PulseGroupEntity entity2 = new PulseGroupEntity();
                        entity2.setHeader("脉形");
                        entity2.setExpand(true);
                        entity2.setChildren(new ArrayList<PulseEntity>(脉形));
                        dataList.add(entity2);

                        List<PulseEntity> 脉势 = gson.fromJson(result.get("脉势"), new TypeToken<List<PulseEntity>>(){}.getType());
                        PulseGroupEntity entity3 = new PulseGroupEntity();
                        entity3.setHeader("脉势");
                        entity3.setExpand(true);
                        entity3.setChildren(new ArrayList(脉势));
                        dataList.add(entity3);

                        // Each successful refresh creates a new adapter and layout manager,
                        // replacing the old ones. The grid has 3 spans, and the layout manager is
                        // given the adapter so it can tell header rows from child rows.
                        mAdapter = new PulseExpandableAdapter(getBaseContext(),dataList);
                        mRecyclerView.setLayoutManager(new GroupedGridLayoutManager(getBaseContext(), 3, mAdapter));
                        mRecyclerView.setAdapter(mAdapter);


                        mAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                            @Override
                            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {

                                // The tapped entry is read through mAdapter at tap time. Its name
                                // becomes the "title" extra and its pulse_id the "data" extra.
                                ArrayList<PulseEntity> children = mAdapter.getGroups().get(groupPosition).getChildren();
                                PulseEntity entity = children.get(childPosition);
                                ActivityCompat.startActivity(getThis(),new Intent(getBaseContext(), RisaPulseActivity.class).putExtra("title",entity.name).putExtra("data",entity.pulse_id),null);
                            }
                        });
                    }
                });
    }

    /**
     * Adapter for the grouped list. It maps each PulseGroupEntity to one header row plus one row
     * per child while the group is expanded. No group has a footer.
     */
    public class PulseExpandableAdapter extends GroupedRecyclerViewAdapter {

        private ArrayList<PulseGroupEntity> mGroups;

        public PulseExpandableAdapter(Context context, ArrayList<PulseGroupEntity> groups) {
            super(context);
            mGroups = groups;
        }

        @Override
        public int getGroupCount() {
            // A null group list counts as zero groups, so an empty adapter draws nothing.
            return mGroups == null ? 0 : mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A collapsed group reports no children. For example, a group with 5 entries shows 5
            // child rows when expanded and only its header when collapsed.
            if (isExpand(groupPosition)) {
                ArrayList<PulseEntity> children = mGroups.get(groupPosition).getChildren();
                return children == null ? 0 : children.size();
            }
            return 0;
        }

        @Override
        public boolean hasHeader(int groupPosition) {
            return true;
        }

        @Override
        public boolean hasFooter(int groupPosition) {
            return false;
        }

        @Override
        public int getHeaderLayout(int viewType) {
            // Every header uses this one layout, whatever the view type.
            return R.layout.item_classic_tongue;
        }

        @Override
        public int getFooterLayout(int viewType) {
            // No footer layout; hasFooter returns false for every group.
            return 0;
        }

        @Override
        public int getChildLayout(int viewType) {
            // Every child uses this one layout, whatever the view type.
            return R.layout.item_tongue;
        }

        @Override
        public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
            holder.setText(R.id.title, mGroups.get(groupPosition).getHeader());
        }

        @Override
        public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
        }

        @Override
        public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
            holder.setText(R.id.title, mGroups.get(groupPosition).getChildren().get(childPosition).name);
        }

        /**
         * 是否展开
         *
         * @param groupPosition
         * @return
         */
        public boolean isExpand(int groupPosition) {
            // The expanded state is stored on the group entity itself, so it lasts as long as that
            // entity and is reset when a refresh builds new groups.
            PulseGroupEntity expandable = mGroups.get(groupPosition);
            return expandable.isExpand();
        }

        /**
         * 展开列表
         *
         * @param groupPosition
         */
        public void expandGroup(int groupPosition) {
            // Defaults to no animation, which redraws the whole list.
            expandGroup(groupPosition, false);
        }

        /**
         * 展开列表
         *
         * @param groupPosition
         * @param animate
         */
        public void expandGroup(int groupPosition, boolean animate) {
            // With animate, only this group's children are inserted; otherwise the whole data set
            // is refreshed. The flag is set first so that getChildrenCount already reports the new
            // count during the update.
            PulseGroupEntity expandable = mGroups.get(groupPosition);
            expandable.setExpand(true);
            if (animate) {
                insertChildren(groupPosition);
            } else {
                changeDataSet();
            }
        }

        /**
         * 关闭列表
         *
         * @param groupPosition
         */
        public void collapseGroup(int groupPosition) {
            collapseGroup(groupPosition, false);
        }

        /**
         * 关闭列表
         *
         * @param groupPosition
         * @param animate
         */
        public void collapseGroup(int groupPosition, boolean animate) {
            // Mirrors expandGroup: the flag is cleared first so the child count drops to 0, then
            // either this group's children are removed or the whole list is refreshed.
            PulseGroupEntity expandable = mGroups.get(groupPosition);
            expandable.setExpand(false);
            if (animate) {
                removeChildren(groupPosition);
            } else {
                changeDataSet();
            }
        }

        /**
         * Turns a flat adapter position into a group index, then into a child index within that
         * group, and returns that entry. The position must belong to a child row.
         */
        public PulseEntity getChildForPosition(int position) {
            int groupPositionForPosition = getGroupPositionForPosition(position);
            ArrayList<PulseEntity> children = mGroups.get(groupPositionForPosition).getChildren();
            int childPositionForPosition = getChildPositionForPosition(groupPositionForPosition, position);
            return children.get(childPositionForPosition);
        }


        public String getHeadForPosition(int position) {
            int groupPositionForPosition = getGroupPositionForPosition(position);
            return mGroups.get(groupPositionForPosition).getHeader();
        }

        /**
         * True only for the final row of the final group. For example, with 4 groups where the
         * last has 3 visible children, the row of child index 2 in group 3 gives 3 == 2 + 1, so it
         * is true. A header row is last only when its group is the final one and has no visible
         * children.
         */
        public boolean isLastItem(int position) {
            int groupPositionForPosition = getGroupPositionForPosition(position);
            if (judgeType(position) == TYPE_HEADER) {
                return getGroupCount() == groupPositionForPosition + 1 && getChildrenCount(groupPositionForPosition) == 0;
            } else {
                return getGroupCount() == groupPositionForPosition + 1 && getChildrenCount(groupPositionForPosition) == getChildPositionForPosition(groupPositionForPosition, position) + 1;
            }
        }
        public ArrayList<PulseGroupEntity> getGroups() {
            return mGroups;
        }
    }

    /**
     * One section of the list: its header text, its entries, and whether they are shown.
     * setChildren keeps the list it is given rather than copying it.
     */
    public class PulseGroupEntity {
        private String header;
        private ArrayList<PulseEntity> children;
        private boolean isExpand;

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public ArrayList<PulseEntity> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<PulseEntity> children) {
            this.children = children;
        }

        public boolean isExpand() {
            return isExpand;
        }

        public void setExpand(boolean expand) {
            isExpand = expand;
        }
    }
    /**
     * One pulse entry filled by Gson from the response arrays. The JSON key "class" is mapped to
     * className because class is a reserved word in Java.
     */
    public class PulseEntity {

        public String pulse_id;
        public String name;
        @SerializedName("class")
        public String className;
    }

    @Nullable
    @OnClick(R.id.nav_menu_icon)
    public void click(){
        // Opens BaseFragmentActivity and passes the fully qualified name of the search fragment in
        // the "_class_name" extra.
        startActivity(new Intent(getBaseContext(), BaseFragmentActivity.class).putExtra("_class_name","com.obneren.jinjiadoctor.ui.main.classic.ClassicPulseSearchFragment"));
    }
}
