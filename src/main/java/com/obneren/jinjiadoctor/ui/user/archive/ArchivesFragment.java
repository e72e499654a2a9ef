/*
 * Shows a person's archive records grouped by year in an expandable list, and opens a detail
 * screen or deletes a record on tap. initView sets the title from the "name" extra, wires
 * pull-to-refresh and the state layout, then starts an automatic refresh. refresh asks the server
 * for the current year's records, which come back with the earliest year that has data, and builds
 * one group per year. Only the current year's group is filled and expanded at first; older groups
 * are fetched when their header is tapped. Each successful refresh replaces the adapter and
 * re-registers its click listeners.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 历史档案
 */
public class ArchivesFragment extends BaseActivity {
    public static final String TAG = "com.obneren.jinjiadoctor.ui.user.archive.ArchivesFragment";
	/**
	 * Hosts the content, empty and error views; initView reads the refresh layout and list out of
	 * its content view, so it is used as non-null there.
	 */
	@Nullable
	@Bind(R.id.content_container)
	SimpleStateLayout mStateLayout;

	@Bind(R.id.nav_title)
	TextView mTitle;

    @Bind(R.id.toolbar)
    FrameLayout frameLayout;

    /**
     * Current calendar year, taken once in initView from the device clock; it is sent with every
     * refresh and becomes the header of the first group.
     */
    int year;

    /**
     * Found in initView inside the state layout's content view rather than bound.
     */
    RecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;
    /**
     * Null until the first successful non-empty refresh, then replaced by each later one.
     */
    ExpandableAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the toolbar, nav_title and content_container ids, since the view
        // binder requires the first two.
        setContentView(R.layout.fragment_recipe);
    }

    /**
     * Setup order matters: the refresh layout and list are looked up before the refresh handler is
     * set, and the automatic refresh is posted last so it runs after the views exist.
     */
    @Override
    protected void initView() {
        Date today = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(today);
        year = c.get(Calendar.YEAR);

        // The "name" extra is also forwarded to every detail screen opened from this list.
        mTitle.setText(getIntent().getStringExtra("name"));
        // Removing index 2 twice drops the toolbar's third and fourth children: after the first
        // removal the former fourth child shifts down into index 2.
        frameLayout.removeViewAt(2);
        frameLayout.removeViewAt(2);
        mRefreshLayout = (JdRefreshLayout) mStateLayout.getContentView().findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) mStateLayout.getContentView().findViewById(R.id.recycler);
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout refreshLayout, View view, View view1) {
                // A pull may start a refresh only when the list cannot scroll further up, i.e. it
                // is at its top.
                return !ViewCompat.canScrollVertically(view, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout refreshLayout) {
                refresh(true);
            }
        });
        // Replaced by a fresh layout manager each time refresh succeeds with data.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.addItemDecoration(new ArchiveDecoration(getThis()));
        // Only the empty view's text is set here; the empty view itself is shown as state 2 in
        // refresh.
        TextView text = (TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView);
        text.setText("暂无内容");

        // Tapping the error view switches to state 3 and reloads, so the user can retry after a
        // failed request.
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  mStateLayout.switchWithAnimation(3);
                  refresh(true);
            }
        });

        // Delays the first automatic refresh by 150 ms after setup.
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);
    }

    /**
     * Requests the archive for the id in the "data" extra and the current year on the IO
     * scheduler, handles the result on the main thread, and ties the subscription to this screen's
     * lifecycle so callbacks stop once it ends. isRefresh says whether the pull-to-refresh
     * indicator must be closed when the request finishes.
     */
    public void refresh(final boolean isRefresh) {
        Api.getIntance().getService().archive(getIntent().getStringExtra("data"), String.valueOf(year))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The refresh indicator is closed on both error and success, so a failed
                        // pull does not leave it spinning.
                        if(isRefresh) {
                            mRefreshLayout.refreshComplete();
                        }
                        // Shows state 1 for a pull-driven failure or when no groups are loaded
                        // yet.
                        if(isRefresh || mAdapter.mGroups.isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                        }
                    }

                    @Override
                    protected void onSuccess(JsonObject object) {
                        // State 0 is shown first and may be overridden by state 2 just below when
                        // there is nothing to list.
                        mStateLayout.switchWithAnimation(0);
                        if(isRefresh) {
                            mRefreshLayout.refreshComplete();
                        }
                        // Groups are collected here and handed to a new adapter only in the
                        // non-empty branch.
                        ArrayList<ExpandableGroupEntity> dataList = new ArrayList<>();
                        JsonArray archiveList = object.get("archiveList").getAsJsonArray();
                        // An empty current year with no earlier years shows state 2 and leaves any
                        // previous adapter in place.
                        if ((archiveList == null || archiveList.size() == 0)
                                && (!object.has("firstYear") || object.get("firstYear").getAsInt() >= year)) {
                               mStateLayout.switchWithAnimation(2);
                        } else {
                            // The current year's group is the only one built expanded and
                            // pre-filled with records.
                            ExpandableGroupEntity entity0 = new ExpandableGroupEntity();
                            dataList.add(entity0);
                            entity0.setHeader(String.valueOf(year));
                            entity0.setExpand(true);
                            // Each record's fields are read as strings, so a record missing any of
                            // these keys makes get return null and parsing fails.
                            entity0.children = new ArrayList<>();
                            for(int i = 0, j = archiveList.size(); i < j; i ++) {
                                JsonObject o = archiveList.get(i).getAsJsonObject();
                                ChildEntity c = new ChildEntity();
                                entity0.children.add(c);
                                c.archive_id = o.get("archive_id").getAsString();
                                c.created_time = o.get("created_time").getAsString();
                                // results keeps its JSON form (toString); the other fields
                                // use getAsString.
                                c.results = o.get("results").toString();
                                c.symptoms = o.get("symptoms").getAsString();
                                c.type = o.get("type").getAsString();
                                c.name = o.get("name").getAsString();
                            }

                            // Adds one empty group per year from year-1 down to firstYear, in
                            // descending order. With year Y and firstYear Y-2, the headers are Y,
                            // Y-1, Y-2. If firstYear >= year, only the current year is listed.
                            int firstYear = object.get("firstYear").getAsInt();
                            for(int i = year - 1; i >= firstYear; i --) {
                                ExpandableGroupEntity entity = new ExpandableGroupEntity();
                                dataList.add(entity);
                                entity.setHeader(String.valueOf(i));
                                entity.children = new ArrayList<>();
                            }
                            // A new adapter is built on every success, so group expand states and
                            // lazily loaded children from the previous adapter are discarded.
                            mAdapter = new ExpandableAdapter(getBaseContext(), dataList);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                            mRecyclerView.setAdapter(mAdapter);
                            // Header tap toggles a group. Because getChildrenCount returns 0 for
                            // any collapsed group, every tap on a collapsed header takes the fetch
                            // branch, so older years are loaded on first open and reloaded on
                            // later opens.
                            mAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
                                @Override
                                public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, final int groupPosition) {
                                    final ExpandableGroupEntity groupEntity = mAdapter.getGroups().get(groupPosition);
                                    if (mAdapter.isExpand(groupPosition)) {
                                        mAdapter.collapseGroup(groupPosition);
                                    } else if(mAdapter.getChildrenCount(groupPosition) == 0) {
                                        Api.getIntance().getService().archive(getIntent().getStringExtra("data"), mAdapter.mGroups.get(groupPosition).getHeader())
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .compose(getThis().<JsonObject>bindToLifecycle())
                                                .subscribe(new BaseResult() {
                                                    @Override
                                                    public void onError(Throwable e) {
                                                        super.onError(e);
                                                    }

                                                    @Override
                                                    protected void onSuccess(JsonObject object) {
                                                        // A year with no records only shows a message; the
                                                        // group stays collapsed and keeps any children it
                                                        // had.
                                                        JsonArray archiveList = object.get("archiveList").getAsJsonArray();
                                                        if (archiveList.size() == 0) {
                                                            App.showMsg("未发现档案数据");
                                                        } else {
                                                              ArrayList<ChildEntity> entities = groupEntity.getChildren();
                                                              for (int i = 0, j = archiveList.size(); i < j; i++) {
                                                                  // Old children are cleared only once the first new
                                                                  // record is in hand, so a group is never emptied by
                                                                  // a reply that has no records.
                                                                  if (i == 0) {
                                                                      entities.clear();
                                                                  }
                                                                  JsonObject o = archiveList.get(i).getAsJsonObject();
                                                                  ChildEntity c = new ChildEntity();
                                                                  entities.add(c);
                                                                  c.archive_id = o.get("archive_id").getAsString();
                                                                  c.created_time = o.get("created_time").getAsString();
                                                                  c.name = o.get("name").getAsString();
                                                                  c.results = o.get("results").toString();
                                                                  c.symptoms = o.get("symptoms").getAsString();
                                                                  c.type = o.get("type").getAsString();
                                                              }

                                                              // The group is looked up again by identity, not by
                                                              // the tapped position: if a refresh has replaced the
                                                              // adapter in the meantime, the entity is no longer
                                                              // in its list, indexOf returns -1 and nothing is
                                                              // expanded.
                                                              int groupIndex = mAdapter.getGroups().indexOf(groupEntity);
                                                              if (groupIndex >= 0) {
                                                                  mAdapter.expandGroup(groupIndex);
                                                              }
                                                          }
                                                    }
                                                });
                                    }
                                }
                            });
                            // Opens a detail screen chosen by the record's type, passing the
                            // record id as "data" and the person's name; a record of any other
                            // type does nothing when tapped.
                            mAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                                @Override
                                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                                    ArrayList<ChildEntity> children = ((ExpandableGroupEntity) mAdapter.getGroups().get(groupPosition)).getChildren();
                                    ChildEntity childEntity = children.get(childPosition);
                                    if(TextUtils.equals("self_diagnosis", childEntity.type)) {
                                        startActivity(new Intent(getBaseContext(), ArchiveSelfDiagnosisInfoActivity.class)
                                                .putExtra("data", childEntity.archive_id)
                                                .putExtra("name", getIntent().getStringExtra("name")));
                                    } else if(TextUtils.equals("constitution", childEntity.type)) {
                                        startActivity(new Intent(getBaseContext(), ArchiveConstitutionInfoActivity.class)
                                                .putExtra("data", childEntity.archive_id)
                                                .putExtra("name", getIntent().getStringExtra("name")));
                                    } else if(TextUtils.equals("prescription", childEntity.type)) {
                                        startActivity(new Intent(getBaseContext(), ArchiveConsultInfoActivity.class)
                                                .putExtra("data", childEntity.archive_id)
                                                .putExtra("name", getIntent().getStringExtra("name")));
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * One year group: the header holds the year as text, isExpand controls whether the adapter
     * shows its children, and children holds the loaded records.
     */
    public class ExpandableGroupEntity {
        private String header;

        private boolean isExpand;

        /**
         * Left null by the no-argument constructor; every group built in refresh sets it to an
         * empty list.
         */
        private ArrayList<ChildEntity> children;

        public ExpandableGroupEntity() {
        }

        public ExpandableGroupEntity(String header, boolean isExpand, ArrayList<ChildEntity> children) {
            this.header = header;
            this.isExpand = isExpand;
            this.children = children;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public boolean isExpand() {
            return isExpand;
        }

        public void setExpand(boolean expand) {
            isExpand = expand;
        }

        public ArrayList<ChildEntity> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<ChildEntity> children) {
            this.children = children;
        }
    }

    // 二级数据的实体类
    public class ChildEntity {
         /**
          * One archive record. results keeps the raw JSON text of that field; the other fields are
          * plain strings from the response, and type selects the label, colour and detail screen.
          */
         String name;
         String results;
         String archive_id;
         String type;
         String symptoms;
         String created_time;
    }

    /**
     * Grouped adapter with one header per year group, no footers, and children shown only for
     * expanded groups. Expanding or collapsing flips the group's flag and then notifies the base
     * adapter, which asks getChildrenCount again.
     */
    public class ExpandableAdapter extends GroupedRecyclerViewAdapter {

        /**
         * The same list object passed in by refresh, not a copy; the screen reads and edits it
         * directly through mGroups and getGroups.
         */
        private ArrayList<ExpandableGroupEntity> mGroups;

        public ExpandableAdapter(Context context, ArrayList<ExpandableGroupEntity> groups) {
            super(context);
            mGroups = groups;
        }

        @Override
        public int getGroupCount() {
            // A null list counts as zero groups, so the list can render empty.
            return mGroups == null ? 0 : mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Collapsed groups report 0 children even when records are loaded, which is what hides
            // them and also what the header click uses to decide whether to fetch.
            if (isExpand(groupPosition)) {
                ArrayList<ChildEntity> children = mGroups.get(groupPosition).getChildren();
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
            // No group has a footer, so the footer layout and footer binding are never used.
            return false;
        }

        @Override
        public int getHeaderLayout(int viewType) {
            return R.layout.item_archives_head2;
        }

        @Override
        public int getFooterLayout(int viewType) {
            return 0;
        }

        @Override
        public int getChildLayout(int viewType) {
            return R.layout.item_archives_content2;
        }

        @Override
        public void onBindHeaderViewHolder(BaseViewHolder holder, final int groupPosition) {

        }

        @Override
        public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

        }

        @Override
        public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, int childPosition) {
            // Reads the record through the live group list, so indexes must match what
            // getChildrenCount reported for the same group.
            final ChildEntity entity = mGroups.get(groupPosition).getChildren().get(childPosition);
            holder.setText(R.id.content, entity.name);
            // "self_diagnosis" and "constitution" get their own label and colour; every other
            // type, including "prescription", is shown with the consult label.
            if(TextUtils.equals(entity.type, "self_diagnosis")) {
                holder.setText(R.id.title, "自诊");
                holder.setTextColor(R.id.title, 0xFF32D381);
            } else if(TextUtils.equals(entity.type, "constitution")) {
                holder.setText(R.id.title, "体质");
                holder.setTextColor(R.id.title, 0xFFF6A623);
            } else {
                holder.setText(R.id.title, "咨询");
                holder.setTextColor(R.id.title, 0xFF20A0FF);
            }
            // Delete asks for confirmation first. On success the record is removed from the group
            // by identity rather than by position, so a child index that shifted since binding
            // still removes the right record, and the whole list is then redrawn.
            holder.get(R.id.det).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getThis())
                            .setMessage("删除该条档案吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Api.getIntance().getService().deleteArchive(entity.archive_id)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(getThis().<JsonObject>bindToLifecycle())
                                            .subscribe(new BaseResult() {
                                                @Override
                                                protected void onSuccess(JsonObject object) {
                                                    mGroups.get(groupPosition).getChildren().remove(entity);
                                                    changeDataSet();
                                                }
                                            });
                                }
                            })
                            .show();
                }
            });
        }

        public boolean isExpand(int groupPosition) {
            ExpandableGroupEntity entity = mGroups.get(groupPosition);
            return entity.isExpand();
        }

        public void expandGroup(int groupPosition) {
            expandGroup(groupPosition, false);
        }

        /**
         * animate picks between the base adapter's child-insert animation and a full data-set
         * refresh.
         */
        public void expandGroup(int groupPosition, boolean animate) {
            ExpandableGroupEntity entity = mGroups.get(groupPosition);
            // The flag is set before notifying because getChildrenCount reads it; notifying first
            // would report the old count of 0.
            entity.setExpand(true);
            if (animate) {
                insertChildren(groupPosition);
            } else {
                changeDataSet();
            }
        }

        public void collapseGroup(int groupPosition) {
            collapseGroup(groupPosition, false);
        }

        /**
         * Mirrors expandGroup: the flag is cleared first so the base adapter sees 0 children when
         * it recounts.
         */
        public void collapseGroup(int groupPosition, boolean animate) {
            ExpandableGroupEntity entity = mGroups.get(groupPosition);
            entity.setExpand(false);

            if (animate) {
                removeChildren(groupPosition);
            } else {
                changeDataSet();
            }
        }

        /**
         * Maps a flat list position to its group and child index through the base adapter, so the
         * position must point at a child row, not a header.
         */
        public ChildEntity getChildForPosition(int position) {
            int groupPosition = getGroupPositionForPosition(position);
            int childPos = getChildPositionForPosition(groupPosition, position);
            return mGroups.get(groupPosition).getChildren().get(childPos);
        }

        public String getHeadForPosition(int position) {
            int groupPosition = getGroupPositionForPosition(position);
            ExpandableGroupEntity entity = mGroups.get(groupPosition);
            return entity.getHeader();
        }

        /**
         * True only for the very last row of the list. In the last group that is the header when
         * the group shows no children (collapsed or empty), otherwise the child whose index is
         * count − 1; e.g. with 2 visible children, the child at index 1.
         */
        public boolean isLastItem(int position) {
            int p = getGroupPositionForPosition(position);
            int type = judgeType(position);
            if (type == GroupedRecyclerViewAdapter.TYPE_HEADER) {
                return getGroupCount() == p + 1 && getChildrenCount(p) == 0;
            } else {
                return getGroupCount() == p + 1 && getChildrenCount(p) == getChildPositionForPosition(p, position) + 1;
            }
        }

        /**
         * Returns the live list, so changes made through it show up in the adapter after the next
         * notify.
         */
        public ArrayList<ExpandableGroupEntity> getGroups() {
            return mGroups;
        }
    }
}
