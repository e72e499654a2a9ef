/*
 * Loads tongue entries from the API and shows them as a three-column grid of two headed groups,
 * with each entry opening RisaTongueActivity. initView hooks pull-to-refresh and the error view up
 * to refresh(), and it starts the first load through the refresh layout after 150 ms. Each
 * successful response builds the "舌体" and "舌苔" groups from the matching JSON arrays, creates a new
 * TongueExpandableAdapter over them, and installs it with a grouped grid layout manager. The
 * adapter counts children only for groups flagged as expanded, and its expand and collapse methods
 * flip that flag and then notify the list. The menu icon opens a search screen hosted by
 * BaseFragmentActivity.
 */
package com.obneren.jinjiadoctor.ui.main.classic.tongue;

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
import com.obneren.jinjiadoctor.ui.main.classic.RisaTongueActivity;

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

public class TongueActivity extends BaseActivity {

    /**
     * Looked up from the state layout in initView rather than bound.
     */
    RecyclerView mRecyclerView;

    JdRefreshLayout mRefreshLayout;

    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    /**
     * Passed as the request parameters. Nothing in this class puts entries into it, so every
     * tongue request sends the same empty map.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Null until the first successful response; each later success replaces it with a new adapter
     * over freshly built groups.
     */
    TongueExpandableAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongue);
    }


    @Override
    protected void initView() {

        // Both views live inside the state layout, so this relies on mStateLayout having been
        // bound first.
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getView(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) mStateLayout.getView(R.id.recycler);

        mRefreshLayout.setRefreshHandler(new RefreshHandler() {

            @Override
            public boolean checkCanDoRefresh(RefreshLayout refreshLayout, View content, View header) {
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                refresh();
            }
        });

        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the error view switches to state 3 and then reloads.
                mStateLayout.switchWithAnimation(3);
                refresh();
            }
        });

        TextView emptyView = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        emptyView.setText("暂无内容");

        // Starts the first load through the refresh layout after 150 ms instead of calling
        // refresh() directly.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);

    }


    private void refresh() {
        Api.getIntance().getService()
                .tongue(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // Every error ends the refresh header, whether the error came from a pull
                        // or from a retry.
                        mRefreshLayout.refreshComplete();
                        mStateLayout.switchWithAnimation(1);

                        // the adapter only exists after the first successful load
                        if (mAdapter == null || mAdapter.getGroups().isEmpty())
                            mStateLayout.switchWithAnimation(1);
                    }

                    @Override
                    public void onNext(JsonObject aVoid) {
                        // Stops the header and shows state 0 before the base class handles the
                        // response.
                        mRefreshLayout.refreshComplete();
                        mStateLayout.switchWithAnimation(0);
                        super.onNext(aVoid);
                    }

                    @Override
                    protected void onSuccess(JsonObject through) {
                        // The groups are rebuilt from scratch on every success, in a fixed order:
                        // "舌体" first and "舌苔" second, both expanded so their children are counted.
                        ArrayList<TongueGroupEntity> listHeader = new ArrayList<>();

                        Gson gson = new Gson();
                        List<TongueEntity> 舌体 = gson.fromJson(through.get("舌体"), new TypeToken<List<TongueEntity>>() {
                        }.getType());
                        TongueGroupEntity group1 = new TongueGroupEntity();
                        group1.setHeader("舌体");
                        group1.setExpand(true);
                        // Copied into a new ArrayList because TongueGroupEntity stores children as
                        // an ArrayList.
                        group1.setChildren(new ArrayList<>(舌体));
                        listHeader.add(group1);

                        List<TongueEntity> 舌苔 = gson.fromJson(through.get("舌苔"), new TypeToken<List<TongueEntity>>() {
                        }.getType());
                        TongueGroupEntity group2 = new TongueGroupEntity();
                        group2.setHeader("舌苔");
                        group2.setExpand(true);
                        group2.setChildren(new ArrayList<>(舌苔));
                        listHeader.add(group2);


                        mAdapter = new TongueExpandableAdapter(getBaseContext(), listHeader);
                        // The grid layout manager is given the adapter so it can lay out headers
                        // and children across the 3 columns.
                        mRecyclerView.setLayoutManager(new GroupedGridLayoutManager(getBaseContext(), 3, mAdapter));
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                            @Override
                            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {

                                // The positions reported by the listener index straight into the
                                // adapter's groups. Both groups start expanded, so a child
                                // position equals the index in that group's child list.
                                ArrayList<TongueEntity> children = mAdapter.getGroups().get(groupPosition).getChildren();
                                TongueEntity entity = children.get(childPosition);

                                ActivityCompat.startActivity(getThis(),
                                        new Intent(getBaseContext(), RisaTongueActivity.class)
                                                .putExtra("title", entity.name)
                                                .putExtra("data", entity.tongue_id),
                                        null);

                            }
                        });
                    }
                });

    }

    @Nullable
    @OnClick(R.id.nav_menu_icon)
    public void click() {
        // Opens BaseFragmentActivity with the fragment class name under "_class_name"; what gets
        // shown is decided by the hosting activity.
        Intent intent = new Intent(getBaseContext(), BaseFragmentActivity.class);
        intent.putExtra("_class_name", "com.obneren.jinjiadoctor.ui.main.classic.ClassicTongueSearchFragment");
        startActivity(intent);
    }

    /**
     * Grouped adapter over a list of TongueGroupEntity. Every group has a header and never a
     * footer, and a group shows its children only while its expand flag is true.
     */
    public class TongueExpandableAdapter extends GroupedRecyclerViewAdapter {


        private ArrayList<TongueGroupEntity> mGroups;

        public TongueExpandableAdapter(Context context, ArrayList<TongueGroupEntity> groups) {
            super(context);
            mGroups = groups;
        }

        @Override
        public int getGroupCount() {
            // A null group list is treated as zero groups.
            return mGroups == null ? 0 : mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            // A collapsed group reports 0 children even though its child list is kept. For
            // example, a group with 5 children reports 0 after collapsing and 5 again after
            // expanding.
            if (isExpand(groupPosition)) {
                ArrayList<TongueEntity> children = mGroups.get(groupPosition).getChildren();
                count = children == null ? 0 : children.size();
            }
            return count;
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
            return R.layout.item_classic_tongue;
        }

        @Override
        public int getFooterLayout(int viewType) {
            // Returns 0 because hasFooter is always false, so no footer layout is ever requested.
            return 0;
        }

        @Override
        public int getChildLayout(int viewType) {
            return R.layout.item_tongue;
        }

        @Override
        public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
            holder.setText(R.id.title,
                    mGroups.get(groupPosition).getHeader());
        }

        @Override
        public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

        }

        @Override
        public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
            holder.setText(R.id.title,
                    mGroups.get(groupPosition).getChildren().get(childPosition).name);
        }

        /**
         * 判断组是否展开
         *
         * @param groupPosition 组的位置
         * @return true:展开，false:收缩
         */
        public boolean isExpand(int groupPosition) {
            // The position must lie inside mGroups, or ArrayList.get throws
            // IndexOutOfBoundsException.
            TongueGroupEntity entity = mGroups.get(groupPosition);
            return entity.isExpand();
        }

        /**
         * 展开一个分组
         *
         * @param groupPosition 组的位置
         */
        public void expandGroup(int groupPosition) {
            expandGroup(groupPosition, false);
        }

        /**
         * 展开一个分组
         *
         * @param groupPosition 组的位置
         * @param animate       是否显示动画
         */
        public void expandGroup(int groupPosition, boolean animate) {
            // The flag is set before notifying because getChildrenCount reads it. With animate,
            // the group's child rows are inserted; otherwise the whole data set is refreshed.
            mGroups.get(groupPosition).setExpand(true);
            if (animate) {
                insertChildren(groupPosition);
            } else {
                changeDataSet();
            }
        }

        /**
         * 收起一个分组
         *
         * @param groupPosition 组的位置
         */
        public void collapseGroup(int groupPosition) {
            collapseGroup(groupPosition, false);
        }

        /**
         * 收起一个分组
         *
         * @param groupPosition 组的位置
         * @param animate       是否显示动画
         */
        public void collapseGroup(int groupPosition, boolean animate) {
            // Clears the flag first, so getChildrenCount already returns 0 when the child rows are
            // removed or the data set is refreshed.
            mGroups.get(groupPosition).setExpand(false);
            if (animate) {
                removeChildren(groupPosition);
            } else {
                changeDataSet();
            }
        }


        /**
         * Maps an adapter position to its group and then to the child's index within that group,
         * so it only makes sense for positions that hold a child.
         */
        public TongueEntity getChildForPosition(int position) {
            int groupPositon = getGroupPositionForPosition(position);
            ArrayList<TongueEntity> children = mGroups.get(groupPositon).getChildren();
            int childPositon = getChildPositionForPosition(groupPositon,
                    position);
            return children.get(childPositon);
        }

        /**
         * Resolves the group for a position and returns that group's header text.
         */
        public String getHeadForPosition(int position) {
            int groupPositon = getGroupPositionForPosition(position);
            String head = mGroups.get(groupPositon).getHeader();
            return head;
        }

        /**
         * A header is the last item only if its group is the last one and shows no children. A
         * child is the last item when it sits in the last group at the final index. For example,
         * in a last group with 4 expanded children, child index 3 is last.
         */
        public boolean isLastItem(int position) {
            boolean isLastItem;
            int groupPositon = getGroupPositionForPosition(position);
            int type = judgeType(position);
            if (type == TYPE_HEADER) {
                isLastItem = getGroupCount() == groupPositon + 1
                        && getChildrenCount(groupPositon) == 0;
            } else {
                isLastItem = getGroupCount() == groupPositon + 1
                        && getChildrenCount(groupPositon) == getChildPositionForPosition(groupPositon, position) + 1;
            }

            return isLastItem;
        }

        /**
         * Returns the adapter's own list, not a copy, so changes made through it are seen by the
         * adapter without any notification.
         */
        public ArrayList<TongueGroupEntity> getGroups() {
            return mGroups;
        }

    }

    /**
     * Gson fills one of these from each element of a JSON array; the "class" key maps to className
     * because class is a Java keyword.
     */
    public class TongueEntity {
        public String tongue_id;
        @SerializedName("class")
        public String className;
        public String name;
    }


    /**
     * One grid section: its header text, its child entries, and the expand flag the adapter reads
     * when counting children.
     */
    public class TongueGroupEntity {
        private String header;
        private ArrayList<TongueEntity> children;
        private boolean isExpand;//是否展开

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public ArrayList<TongueEntity> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<TongueEntity> children) {
            this.children = children;
        }

        public boolean isExpand() {
            return isExpand;
        }

        public void setExpand(boolean expand) {
            isExpand = expand;
        }
    }
}
