/*
 * Shows one patient's archive records in an expandable list grouped by year. initView reads the
 * current year, sets the title from the "name" extra, wires pull-to-refresh and error-page taps to
 * refresh, and starts a refresh after a short delay. refresh fetches the current year's records
 * for the patient id in the "data" extra. It builds an expanded group holding them, plus one
 * collapsed, empty group for each earlier year back to the server's firstYear. A collapsed group
 * loads its year's records from the server when tapped. Tapping a record opens a detail screen
 * chosen by its type.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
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
import com.obneren.jinjiadoctor.ui.user.archive.ArchiveConstitutionInfoActivity;
import com.obneren.jinjiadoctor.ui.user.archive.ArchiveConsultInfoActivity;
import com.obneren.jinjiadoctor.ui.user.archive.ArchiveSelfDiagnosisInfoActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArchivesPatientActivity extends BaseActivity {

    public final static String TAG = "com.obneren.jinjiadoctor.ui.user.archive.ArchivesFragment";

    @Bind(R.id.toolbar)
    FrameLayout frameLayout;
    @Bind(R.id.nav_title)
    TextView mTitle;
    /**
     * Marked optional, yet initView and refresh use it directly and look up the refresh layout,
     * list and empty/error views inside it.
     */
    @Nullable
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;

    /**
     * Not bound by annotation; both are found in initView inside the state layout's content view.
     */
    JdRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;

    /**
     * Rebuilt on every successful refresh and null until the first one; click handlers always read
     * the current instance.
     */
    ExpandableAdapter mAdapter;

    /**
     * Current calendar year, set in initView; it is the query year for the first group and the
     * upper bound for the earlier-year groups.
     */
    int year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recipe);
    }

    @Override
    protected void initView() {
        Date date = new Date();//获取当前的日期

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // YEAR is a static constant reached through the instance; the value is the four-digit
        // year, e.g. 2000 gives header "2000".
        year = calendar.get(calendar.YEAR);

        mTitle.setText(getIntent().getStringExtra("name"));
        // Removing index 2 twice drops the children first at indices 2 and 3, because after the
        // first removal the next child shifts down into index 2.
        frameLayout.removeViewAt(2);
        frameLayout.removeViewAt(2);

        mRefreshLayout=mStateLayout.getContentView().findViewById(R.id.refresh_layout);
        mRecyclerView = mStateLayout.getContentView().findViewById(R.id.recycler);

        // A pull may start only when the list can no longer scroll up, i.e. it is at its top; a
        // started refresh always goes through refresh(true).
        mRefreshLayout.setRefreshHandler(new RefreshHandler() {
            @Override
            public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                return !ViewCompat.canScrollVertically(content, -1);
            }

            @Override
            public void onRefreshBegin(RefreshLayout frame) {
                refresh(true);
            }
        });

        // onSuccess sets a new layout manager again before attaching each new adapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        mRecyclerView.addItemDecoration(new ArchivePatientDecoration(getThis()));

        ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");

        // Tapping the error page switches the state layout to state 3 and reloads with
        // refresh(true).
        mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新加载
                mStateLayout.switchWithAnimation(3);
                refresh(true);
            }
        });

        //延迟触发显示刷新，在页面加载完成后，页面就显示刷新状态，然后加载完成或失败
        mStateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 150);
    }

    /**
     * Loads the current year's archive list and rebuilds the whole adapter from it. isRefresh is
     * copied into a final local so the anonymous callback can read it. The request runs on the IO
     * scheduler, is delivered on the main thread, and is bound to the activity lifecycle.
     */
    public void refresh(boolean isRefresh) {

        final boolean refresh = isRefresh;
        Api.getIntance().getService().getPatientArchiveList(getIntent().getStringExtra("data"),String.valueOf(year))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Stops the refresh indicator only for refresh calls; the error page
                        // (state 1) is shown for a refresh or when the current adapter has no
                        // groups.
                        if (refresh) {
                            mRefreshLayout.refreshComplete();
                        }
                        //还未加载成功，显示错误页
                        if (refresh || mAdapter.mGroups.isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                        }
                    }

                    @Override
                    protected void onSuccess(JsonObject json) {
                        // Switches to content first; the empty branch below then overrides this
                        // with state 2.
                        mStateLayout.switchWithAnimation(0);
                        if (refresh) {
                            mRefreshLayout.refreshComplete();
                        }

                        ArrayList<ExpandableGroupEntity> dataList = new ArrayList<>();
                        JsonArray archive=json.get("archiveList").getAsJsonArray();
                        // In the empty case with no earlier years no adapter is built, and any
                        // previous adapter stays attached.
                        if ((archive == null|| archive.size()==0) && (!json.has("firstYear")
                                || json.get("firstYear").isJsonNull()
                                || json.get("firstYear").getAsInt() >= year)) {
                            //暂无内容，显示空页面
                            mStateLayout.switchWithAnimation(2);
                        } else {

                                // The current year's group starts expanded and takes its children
                                // straight from this response, so it needs no lazy load.
                                ExpandableGroupEntity expandableGroupEntity = new ExpandableGroupEntity();
                                dataList.add(expandableGroupEntity);
                                expandableGroupEntity.setHeader(String.valueOf(year));
                                expandableGroupEntity.setExpand(true);
                                expandableGroupEntity.children =  new ArrayList<>();

                                // Each record becomes one child in server order; archive_id,
                                // created_time, symptoms, type and name are read with getAsString.
                                for (int j = 0, size = archive.size(); j < size; j++) {
                                    JsonObject archives_object =  archive.get(j).getAsJsonObject();
                                    ChildEntity entitys =new ArchivesPatientActivity.ChildEntity();
                                    expandableGroupEntity.children.add(entitys);
                                    // 设置子项信息和内容（可自己定义，根据需要获取相应的值）
                                    entitys.archive_id=archives_object.get("archive_id").getAsString();
                                    entitys.created_time=archives_object.get("created_time").getAsString();

                                    // results is stored with toString(), i.e. as JSON text. The
                                    // other fields use getAsString().
                                    entitys.results=archives_object.get("results").toString();
                                    entitys.symptoms=archives_object.get("symptoms").getAsString();
                                    entitys.type=archives_object.get("type").getAsString();
                                    entitys.name=archives_object.get("name").getAsString();
                                }

                        // Adds one empty, collapsed group per year from year - 1 down to firstYear,
                        // after the current-year group. Example: firstYear = year - 3 gives three
                        // more groups in descending order. If firstYear >= year, none are added.
                        int i=json.get("firstYear").getAsInt();
                              // 往年的分组，子项在点击展开时加载
                              for(int p=year-1;p>=i;p--){
                                  // Earlier-year groups get an empty children list and keep
                                  // isExpand false, so they start collapsed.
                                  expandableGroupEntity = new ExpandableGroupEntity();
                                  dataList.add(expandableGroupEntity);
                                  expandableGroupEntity.setHeader(String.valueOf(p));
                                  expandableGroupEntity.children =  new ArrayList<>();

                              }

                        // 实例化适配器
                        mAdapter = new ExpandableAdapter(getBaseContext(), dataList);
                        // 设置布局管理器
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                        // 为recyclerView设置adapter
                        mRecyclerView.setAdapter(mAdapter);

                        // 设置组（header）监听
                        mAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
                            @Override
                            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {

                                // The group entity is captured, not just its position, so the
                                // async reply fills the group that was tapped.
                                final ExpandableGroupEntity groupEntity =mAdapter.getGroups().get(groupPosition);

                                // Expanded groups collapse without a request, and their children
                                // stay in memory.
                                if (mAdapter.isExpand(groupPosition)) {//如果是展开的，则收起
                                    mAdapter.collapseGroup(groupPosition);
                                } else {//收起状态，展开

                                    // getChildrenCount returns 0 for every collapsed group, so
                                    // this check passes on each expansion and every expand of a
                                    // collapsed group sends a new request for its year.
                                    if (mAdapter.getChildrenCount(groupPosition) == 0) {//子项数量为0时，初始化数据

                                        // The group's header string is sent as the year, e.g.
                                        // header "2019" queries year 2019.
                                        Api.getIntance().getService().getPatientArchiveList(getIntent().getStringExtra("data"), mAdapter.mGroups.get(groupPosition).getHeader())
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .compose(getThis().bindToLifecycle())
                                                .subscribe(new BaseResult() {
                                                    @Override
                                                    public void onError(Throwable e) {
                                                        super.onError(e);

                                                    }

                                                    @Override
                                                    protected void onSuccess(JsonObject json) {
                                                        JsonArray archive = json.get("archiveList").getAsJsonArray();

                                                        // An empty year shows a toast and leaves the group
                                                        // collapsed with its old children.
                                                        if (archive.size() == 0) {
                                                            App.showMsg("未发现档案数据");
                                                        } else {
                                                            ArrayList<ChildEntity> entitys = groupEntity.getChildren();
                                                            for (int j = 0, size = archive.size(); j < size; j++) {
                                                                // Existing children are cleared only once the reply
                                                                // has at least one record, so the new list replaces,
                                                                // not appends to, earlier results.
                                                                if (j == 0) {
                                                                    entitys.clear();
                                                                }
                                                                JsonObject archives_object = archive.get(j).getAsJsonObject();

                                                                ChildEntity entity = new ArchivesPatientActivity.ChildEntity();

                                                                entitys.add(entity);


                                                                // 设置子项信息和内容（可自己定义，根据需要获取相应的值）
                                                                entity.archive_id = archives_object.get("archive_id").getAsString();
                                                                entity.created_time = archives_object.get("created_time").getAsString();
                                                                entity.name=archives_object.get("name").getAsString();

                                                                entity.results = archives_object.get("results").toString();
                                                                entity.symptoms = archives_object.get("symptoms").getAsString();

                                                                entity.type = archives_object.get("type").getAsString();

                                                            }
                                                            // 展开某一组
                                                            int index = mAdapter.getGroups().indexOf(groupEntity);
                                                            if (index >= 0) {
                                                                mAdapter.expandGroup(index);
                                                            }


                                                        }
                                                    }
                                                });

                                    }
                                }
                            }
                        });

                        // 设置组的子（child）项监听
                        mAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                            @Override
                            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                                // 获取某组的某个子项
                                ArrayList<ChildEntity> entitys=mAdapter.getGroups().get(groupPosition).getChildren();

                                ChildEntity entity=entitys.get(childPosition);

                                // Each type opens its own detail screen with archive_id as "data"
                                // and the patient name forwarded; any other type opens nothing.
                                if(TextUtils.equals("self_diagnosis",entity.type)){
                                    startActivity(new Intent(getBaseContext(), ArchiveSelfDiagnosisInfoActivity.class)
                                            .putExtra("data", entity.archive_id)
                                            .putExtra("name",getIntent().getStringExtra("name")));

                                }else if(TextUtils.equals("constitution",entity.type)){
                                    startActivity(new Intent(getBaseContext(), ArchiveConstitutionInfoActivity.class)
                                            .putExtra("data", entity.archive_id)
                                            .putExtra("name",getIntent().getStringExtra("name")));
                                }else if(TextUtils.equals("prescription",entity.type)){
                                    startActivity(new Intent(getBaseContext(), ArchiveConsultInfoActivity.class)
                                            .putExtra("data", entity.archive_id)
                                            .putExtra("name",getIntent().getStringExtra("name")));
                                }

                            }
                        });
                        }
                    }
                });

    }

    /**
     * 可扩展分组实体
     */
    public class ExpandableGroupEntity {

        // 组名
        private String header;
        // 是否展开
        private boolean isExpand;
        // 组里面的字项
        private ArrayList<ArchivesPatientActivity.ChildEntity> children;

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

        public ArrayList<ArchivesPatientActivity.ChildEntity> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<ArchivesPatientActivity.ChildEntity> children) {
            this.children = children;
        }
    }

    /**
     * 子（child）项实体
     */
    public class ChildEntity {

        //名称
        String name;
        // 时间
        String created_time;
        /**
         * Holds the raw JSON text of the "results" element, not a plain string value.
         */
        String results;
        // 描述
        String symptoms;
        /**
         * Compared against "self_diagnosis", "constitution" and "prescription" when binding and
         * when clicked.
         */
        String type;
        String archive_id;
    }

    /**
     * 可扩展的适配器
     */
    public class ExpandableAdapter extends GroupedRecyclerViewAdapter {

        // 原始数据集合
        private ArrayList<ExpandableGroupEntity> mGroups;

        public ExpandableAdapter(Context context, ArrayList<ExpandableGroupEntity> groups) {
            super(context);
            mGroups = groups;
        }

        @Override
        public int getGroupCount() {
            // A null list counts as zero groups.
            return mGroups == null ? 0 : mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Collapsed groups report 0 children, so collapsing hides rows without deleting data.
            int count=0;
            // 只有展开的组才加入子项数量
            if (isExpand(groupPosition)) {
                ArrayList<ChildEntity> entities = mGroups.get(groupPosition).getChildren();
                count=entities == null ? 0 : entities.size();
            }
            return count;
        }

        @Override
        public boolean hasHeader(int groupPosition) {
            // Every group gets a header row; no group has a footer, so the footer layout id 0 is
            // never inflated.
            return true;
        }

        @Override
        public boolean hasFooter(int groupPosition) {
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
        public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

        }

        @Override
        public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

        }

        @Override
        public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {

            // Shows the record name, hides the det view, and sets a label and color by type.
            // Self-diagnosis gets a green label and constitution an orange one. Any other type,
            // including "prescription", gets the blue consult label.
            ChildEntity entity = mGroups.get(groupPosition).getChildren().get(childPosition);
            // 设置子项信息和内容（可自己定义，根据需要获取相应的值）
            holder.setText(R.id.content, entity.name);
            holder.setVisible(R.id.det,View.GONE);

            if (TextUtils.equals(entity.type, "self_diagnosis")) {
                holder.setText(R.id.title, "自诊");
                holder.setTextColor(R.id.title, 0xff32d381);
            }else if(TextUtils.equals(entity.type, "constitution")) {
                holder.setText(R.id.title, "体质");
                holder.setTextColor(R.id.title, 0xfff6a623);
            }else{
                holder.setText(R.id.title, "咨询");
                holder.setTextColor(R.id.title, 0xff20a0ff);

            }
        }

        /**
         * 判断某一组是否展开
         */
        public boolean isExpand(int groupPosition) {
            ExpandableGroupEntity entity = mGroups.get(groupPosition);
            return entity.isExpand();
        }

        /**
         * 展开某一组
         */
        public void expandGroup(int groupPosition) {
            expandGroup(groupPosition, false);
        }

        /**
         * 展开某一组，并带动画
         */
        public void expandGroup(int groupPosition, boolean animate) {
            mGroups.get(groupPosition).setExpand(true);
            if (animate) {
                insertChildren(groupPosition);
            } else {
                changeDataSet();
            }
        }

        /**
         * 收起某一组
         */
        public void collapseGroup(int groupPosition) {
            collapseGroup(groupPosition, false);
        }

        /**
         * 收起某一组，并带动画
         */
        public void collapseGroup(int groupPosition, boolean animate) {
            mGroups.get(groupPosition).setExpand(false);

            if (animate) {
                removeChildren(groupPosition);

            } else {
                changeDataSet();
            }
        }

        /**
         * Maps a flat adapter position to its group and child index; pos must be a child row, or
         * the child lookup does not apply.
         */
        public ChildEntity getChildForPosition(int pos) {
            int groupPosition = getGroupPositionForPosition(pos);
            int childPosition = getChildPositionForPosition(groupPosition, pos);
            return mGroups.get(groupPosition).getChildren().get(childPosition);
        }

        /**
         * Works for header or child positions, since both belong to a group.
         */
        public String getHeadForPosition(int pos) {
            return mGroups.get(getGroupPositionForPosition(pos)).getHeader();
        }

        /**
         * True only for the final visible row of the last group. For a header, that holds when
         * that group shows no children. For a child, it holds when the child is that group's last.
         * Example: with 3 groups and the last expanded with 2 children, only child index 1 of
         * group 2 returns true.
         */
        public boolean isLastItem(int pos) {
            int groupPosition = getGroupPositionForPosition(pos);
            if (judgeType(pos) == TYPE_HEADER) {
                return getGroupCount() == groupPosition + 1 && getChildrenCount(groupPosition) == 0;
            } else {
                return getGroupCount() == groupPosition + 1 && getChildrenCount(groupPosition) == getChildPositionForPosition(groupPosition, pos) + 1;
            }
        }

        /**
         * Returns the live list, so changes made through it change what the adapter shows.
         */
        public ArrayList<ExpandableGroupEntity> getGroups() {
            return mGroups;
        }
    }
}
