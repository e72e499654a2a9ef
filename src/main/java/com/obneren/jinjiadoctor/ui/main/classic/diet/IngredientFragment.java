/*
 * Shows a list of diet items that can be filtered through a two-tab drop-down menu, with
 * pull-to-refresh, paged loading and a letter side bar. initView fires three requests together:
 * two category lists and the first diet page. When all three arrive, it builds the two filter
 * grids, the menu content, the refresh and paging handlers, and the first list. Every later load
 * goes through refresh, which sends the shared query map mMap. Submitting a filter tab writes its
 * selected ids into mMap, rebuilds the tag summary with checkTags and reloads from the first page.
 * clearTags undoes every selection and reloads.
 */
package com.obneren.jinjiadoctor.ui.main.classic.diet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.CategoryBeen;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicItemDecoration;
import com.obneren.jinjiadoctor.ui.main.classic.RisaDietIngredientsActivity;
import com.obneren.jinjiadoctor.ui.main.home.State;
import com.obneren.jinjiadoctor.ui.main.home.constitution.ConstitutionDecoration;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.IndexBar;
import com.obneren.jinjiadoctor.widget.SideBar;
import com.yyydjk.library.DropDownMenu;

import greendao.util.UserHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.oo.magicrefresh.RefreshHandler;
import me.oo.magicrefresh.RefreshLayout;
import me.oo.magicrefresh.simple.jd.JdRefreshLayout;
import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.OOFootView;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

public class IngredientFragment extends BaseFragment {





    /**
     * Null until the first diet response has code 200 or refresh first runs. The side-bar listener
     * checks for null, and refresh creates an empty adapter when needed.
     */
    CommonAdapter<DietBeen> mAdapter;
    DropDownMenu mDropDownMenu;
    OORecyclerView mRecyclerView;
    JdRefreshLayout mRefreshLayout;
    /**
     * Inner state layout placed inside the drop-down menu's content view. Its states switch for
     * list loads, while mStateLayout switches only for the combined first request.
     */
    SimpleStateLayout simpleStateLayout;
    /**
     * Tag summary bar inside simpleStateLayout, found via getView. checkTags shows or hides it.
     */
    ViewGroup tags_container;
    /**
     * Tag bar inside simpleStateLayout's empty view. Whenever an empty result or the last page is
     * reached, it copies the visibility and text of tags_container, so the active filters stay
     * visible there.
     */
    ViewGroup tags_container2;
    TextView tags_content;
    TextView tags_content2;
    SideBar mSideBar;
    IndexBar mIndexBar;
    private ClassicItemDecoration mClassicItemDecoration;
    /**
     * Outer state layout, bound by the view binder to R.id.content_container in the fragment
     * layout. It holds the drop-down menu as its content view.
     */
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;
    /**
     * Tab titles for the drop-down menu. Their order must match popupViews: index 0 opens the
     * category grid and index 1 the effect grid.
     */
    private String[] headers = {"形态", "功效"};
    /**
     * Adapters for the two filter grids, each with one group. They are created in the first
     * onNext, and checkTags and clearTags read them, so neither may run before then.
     */
    CategoryAdapter adapter_形态;
    CategoryAdapter adapter_功效;
    /**
     * Filter panels handed to the drop-down menu, in the same order as headers.
     */
    private List<View> popupViews = new ArrayList<>();
    /**
     * Query parameters sent with every diet request. It always holds "class" and "pagesize". The
     * submit handlers add "category" and "effect", clearTags blanks them, and refresh sets
     * "curpage" before each call.
     */
    private Map<String, String> mMap = new HashMap<>();


    /**
     * Seeds mMap during creation, which comes before the view exists. The first diet request in
     * initView therefore already carries these values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMap.put("class",  "diet");
        // Sends the page size as the string "2147483647", the largest int.
        mMap.put("pagesize",  String.valueOf( Integer.MAX_VALUE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diet, container, false);
    }

    /**
     * Finds the drop-down menu inside the outer state layout's content view. It then loads both
     * category lists and the first diet page in one zip: nothing is built until all three succeed,
     * and one failure sends the outer layout to state 1.
     */
    @Override
    protected void initView() {

        mDropDownMenu = (DropDownMenu) mStateLayout.getContentView().findViewById(R.id.dropDownMenu);


        // The zip emits only once each source has emitted. The third source reads mMap as it
        // stands at this moment, so no "category", "effect" or "curpage" is set yet.
        Observable
                .zip(Api.getIntance().getService().dietCategory("diet"),
                        Api.getIntance().getService().dietCategory("effect"),
                        Api.getIntance().getService().diet(mMap)
                        , new Func3<JsonObject, JsonObject, JsonObject, List<JsonObject>>() {
                            @Override
                            public List<JsonObject> call(JsonObject dietCategory, JsonObject effectCategory, JsonObject diet) {
                                // The list order is what onNext relies on: index 0 is the "diet"
                                // category response, 1 the "effect" category response, and 2 the
                                // diet list.
                                ArrayList<JsonObject> lists = new ArrayList<>();
                                lists.add(dietCategory);
                                lists.add(effectCategory);
                                lists.add(diet);
                                return lists;
                            }
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<List<JsonObject>>bindToLifecycle())
                .subscribe(new Subscriber<List<JsonObject>>() {
                    // Runs after onNext, so the outer layout shows its content (the drop-down
                    // menu) only once everything inside it has been built.
                    @Override
                    public void onCompleted() {
                        mStateLayout.switchWithAnimation(0);
                    }

                    // Any of the three requests failing, or an exception thrown in the zip
                    // function or in onNext, lands here.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mStateLayout.switchWithAnimation(1);
                    }

                    @Override
                    public void onNext(List<JsonObject> lists) {
                        if (lists.isEmpty()) {
                            mStateLayout.switchWithAnimation(2);
                        } else {

                            // Builds one group with an empty header, holding every category from
                            // response 0. The adapter sees a single group, so the submit handler
                            // can always read group 0.
                            List<DietGroupEntiy> mDatas_形态 = new ArrayList<>();
                            DietGroupEntiy entiy = new DietGroupEntiy();
                            entiy.setHeader("");
                            entiy.setChildren(new ArrayList<CategoryBeen>());
                            mDatas_形态.add(entiy);
                            JsonArray categoryList = lists.get(0).get("categoryList").getAsJsonArray();
                            for (int i = 0, j = categoryList.size(); i < j; i++) {
                                JsonObject object = categoryList.get(i).getAsJsonObject();
                                CategoryBeen been = new CategoryBeen();
                                // The bean is added before its fields are set. This works because
                                // the list holds the same object that is filled in next.
                                entiy.getChildren().add(been);
                                been.category_id = (object.get("category_id").getAsString());
                                been.category_title = (object.get("category_title").getAsString());
                            }
                            //刷新数据，构建各个组的流程组数据
                            entiy.refresh();
                            // Inflated with no parent, because the drop-down menu attaches it as a
                            // popup panel later.
                            View layout_形态 = LayoutInflater.from(getContext()).inflate(R.layout.layout_category, null);
                            RecyclerView 形态 = (RecyclerView) layout_形态.findViewById(R.id.recycler);
                            形态.addItemDecoration(new ConstitutionDecoration(UIUtils.dp2px(getContext(), 8), ContextCompat.getColor(getContext(), R.color.common_background)));
                            adapter_形态 = new CategoryAdapter(getContext(), mDatas_形态);

                            // Lays the category cells out four per row. The manager takes the
                            // adapter so it can tell groups from children.
                            GroupedGridLayoutManager manager = new GroupedGridLayoutManager(getContext(), 4, adapter_形态);
                            //设置标签的占位空间
                            形态.setLayoutManager(manager);

                            // 设置item的点击监听
                            adapter_形态.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                                @Override
                                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                                    // Flips the tapped child between ACTIVE and INACTIVE in its
                                    // group's item map. For example, tapping an ACTIVE cell stores
                                    // INACTIVE at that child position.
                                    DietGroupEntiy entiy = adapter_形态.getDatas().get(groupPosition);
                                    if (entiy.getItemList().get(childPosition).equals(State.ACTIVE)) {
                                        entiy.getItemList().put(childPosition, State.INACTIVE);
                                    } else {
                                        entiy.getItemList().put(childPosition, State.ACTIVE);
                                    }
                                    // Redraws just the tapped cell so its new state shows. The
                                    // rest of the grid is left alone.
                                    adapter.changeChild(groupPosition, childPosition);
                                }
                            });
                            形态.setAdapter(adapter_形态);
                            // Submitting closes the menu and turns the active cells into the
                            // "category" parameter. It then updates the tag summary and reloads
                            // from page one.
                            layout_形态.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDropDownMenu.closeMenu();
                                    DietGroupEntiy entiy = adapter_形态.getDatas().get(0);
                                    String category = "";
                                    // The item map is a LinkedHashMap, so keys come out in
                                    // insertion order. With children at positions 0..2 holding ids
                                    // "3", "5", "7" and positions 0 and 2 active, the loop builds
                                    // "3,7,".
                                    for (int i : entiy.getItemList().keySet()) {
                                        if (entiy.getItemList().get(i).equals(State.ACTIVE)) {
                                            category += entiy.getChildren().get(i).category_id;
                                            category += ",";
                                        }
                                    }
                                    // Removes the trailing comma, so "3,7," becomes "3,7". The
                                    // length check skips the cut when nothing is selected, leaving
                                    // "", because substring(0, -1) would throw.
                                    if (category.length() > 0) {
                                        category = category.substring(0, category.length() - 1);
                                    }
                                    // Puts "" rather than removing the key when nothing is
                                    // selected, so the filter is sent as empty.
                                    mMap.put("category", category);
                                    checkTags();
                                    refresh(true);
                                }
                            });

                            // Builds the effect grid from response 1 in the same way as the
                            // category grid. Its submit handler writes the "effect" parameter
                            // instead of "category".
                            List<DietGroupEntiy> mDatas_功效 = new ArrayList<>();
                            DietGroupEntiy entiy_功效 = new DietGroupEntiy();
                            entiy_功效.setHeader("");
                            entiy_功效.setChildren(new ArrayList<CategoryBeen>());
                            mDatas_功效.add(entiy_功效);
                            JsonArray categoryList_功效 = lists.get(1).get("categoryList").getAsJsonArray();
                            for (int i = 0, j = categoryList_功效.size(); i < j; i++) {
                                JsonObject object = categoryList_功效.get(i).getAsJsonObject();
                                CategoryBeen been = new CategoryBeen();
                                entiy_功效.getChildren().add(been);
                                been.category_id = (object.get("category_id").getAsString());
                                been.category_title = (object.get("category_title").getAsString());
                            }
                            //刷新数据，构建各个组的流程组数据
                            entiy_功效.refresh();
                            View layout_功效 = LayoutInflater.from(getContext()).inflate(R.layout.layout_category, null);
                            RecyclerView 功效 = (RecyclerView) layout_功效.findViewById(R.id.recycler);
                            功效.addItemDecoration(new ConstitutionDecoration(UIUtils.dp2px(getContext(), 8), ContextCompat.getColor(getContext(), R.color.common_background)));
                            adapter_功效 = new CategoryAdapter(getContext(), mDatas_功效);

                            GroupedGridLayoutManager effectManager = new GroupedGridLayoutManager(getContext(), 4, adapter_功效);
                            //设置标签的占位空间
                            功效.setLayoutManager(effectManager);

                            // 设置item的点击监听
                            adapter_功效.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                                @Override
                                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                                    DietGroupEntiy entiy_功效 = adapter_功效.getDatas().get(groupPosition);
                                    if (entiy_功效.getItemList().get(childPosition).equals(State.ACTIVE)) {
                                        entiy_功效.getItemList().put(childPosition, State.INACTIVE);
                                    } else {
                                        entiy_功效.getItemList().put(childPosition, State.ACTIVE);
                                    }
                                    adapter.changeChild(groupPosition, childPosition);
                                }
                            });
                            功效.setAdapter(adapter_功效);
                            layout_功效.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDropDownMenu.closeMenu();
                                    DietGroupEntiy entiy = adapter_功效.getDatas().get(0);
                                    String category = "";
                                    for (int i : entiy.getItemList().keySet()) {
                                        if (entiy.getItemList().get(i).equals(State.ACTIVE)) {
                                            category += entiy.getChildren().get(i).category_id;
                                            category += ",";
                                        }
                                    }
                                    if (category.length() > 0) {
                                        category = category.substring(0, category.length() - 1);
                                    }
                                    // Both filters live side by side in mMap, so one panel's
                                    // submit keeps the other panel's selection in the next
                                    // request.
                                    mMap.put("effect", category);
                                    checkTags();
                                    refresh(true);
                                }
                            });
                            // Panel order must line up with headers.
                            popupViews.add(layout_形态);
                            popupViews.add(layout_功效);

                            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_statelayout, null);
                            // Installs the tabs, their panels and contentView as the menu's main
                            // area. contentView holds the inner state layout with the refresh
                            // layout and list.
                            mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);

                            // This content_container is looked up in contentView, not in the
                            // fragment layout, so it is a different view from mStateLayout.
                            simpleStateLayout = (SimpleStateLayout) contentView.findViewById(R.id.content_container);
                            // Replaces the view at state 0 with layout_cpmedicine and the view at
                            // state 2 with layout_drop_tag. The state-2 view is where the second
                            // tag bar is looked up below.
                            simpleStateLayout.getViews().append(0, LayoutInflater.from(getContext()).inflate(R.layout.layout_cpmedicine, simpleStateLayout, false));
                            simpleStateLayout.getViews().append(2, LayoutInflater.from(getContext()).inflate(R.layout.layout_drop_tag, mStateLayout, false));
                            ((TextView) simpleStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
                            // The refresh layout and the recycler are found in the inner layout's
                            // content view. So are the side bar and index bar below.
                            mRefreshLayout = (JdRefreshLayout) simpleStateLayout.getContentView().findViewById(R.id.refresh_layout);

                            mRecyclerView = (OORecyclerView) simpleStateLayout.getContentView().findViewById(R.id.recycler);
                            // The first tag bar and its close button are looked up in the inner
                            // state layout through getView. The second set is taken from its empty
                            // view, and both close buttons call clearTags.
                            tags_container = (ViewGroup) simpleStateLayout.getView(R.id.tags_container);
                            tags_content = (TextView) simpleStateLayout.getView(R.id.tags_content);
                            simpleStateLayout.getView(R.id.tags_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearTags();
                                }
                            });
                            tags_container2 = (ViewGroup) simpleStateLayout.getEmptyView().findViewById(R.id.tags_container);
                            tags_content2 = (TextView) simpleStateLayout.getEmptyView().findViewById(R.id.tags_content);
                            simpleStateLayout.getEmptyView().findViewById(R.id.tags_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearTags();
                                }
                            });
                            mSideBar = (SideBar) simpleStateLayout.getContentView().findViewById(R.id.sidebar);
                            mIndexBar = (IndexBar) simpleStateLayout.getContentView().findViewById(R.id.index_bar);
                            // Jumps the list to the header row whose tag matches the letter
                            // touched on the side bar.
                            mSideBar.setIndexChangeListener(new SideBar.indexChangeListener() {
                                @Override
                                public void indexChanged(String tag) {
                                    // The sidebar can be touched before the first diet load
                                    // succeeds. mAdapter is set on code 200 or by the first refresh.
                                    if (mAdapter == null) {
                                        return;
                                    }
                                    List<DietBeen> dataList = mAdapter.getDataList();
                                    int size = dataList.size();
                                    if (TextUtils.isEmpty(tag) || size <= 0) {
                                        return;
                                    }

                                    // Scans from the top and stops at the first header entry whose
                                    // tag equals the touched tag. scrollToPositionWithOffset(i, 0)
                                    // puts that row at the very top. If no header matches, the
                                    // list does not move.
                                    for (int i = 0; i < size; i++) {
                                        if (dataList.get(i).isHeader()) {
                                            String entryTag = dataList.get(i).getTag();
                                            if (entryTag.equals(tag)) {
                                                ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                                                        .scrollToPositionWithOffset(i, 0);
                                                return;
                                            }
                                        }
                                    }
                                }
                            });
                            // A linear layout manager is needed here because the side-bar handler
                            // casts getLayoutManager() to LinearLayoutManager.
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            // Reaching the list end asks for the next page. refresh(false) appends
                            // rather than replacing.
                            mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
                                @Override
                                public void loadMore() {
                                    refresh(false);
                                }
                            });
                            mRefreshLayout.setRefreshHandler(new RefreshHandler() {
                                @Override
                                public boolean checkCanDoRefresh(RefreshLayout layout, View content, View header) {
                                    // A pull starts only when the content cannot scroll further
                                    // up, that is, when it is already at the top.
                                    return !ViewCompat.canScrollVertically(content, -1);
                                }

                                @Override
                                public void onRefreshBegin(RefreshLayout layout) {
                                    refresh(true);
                                }
                            });

                            // Tapping the error view switches to state 3 and then reloads from the
                            // first page.
                            simpleStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    simpleStateLayout.switchWithAnimation(3);
                                    refresh(true);
                                }
                            });

                            // Reads the diet response that came with the zip, using the same codes
                            // as BaseResult. Only code 200 builds the list; every other code shows
                            // a message and puts the inner layout in state 1.
                            JsonObject o = lists.get(2);
                            int code = o.get("code").getAsInt();
                            if (code == BaseResult.RESULT_OK) {
                                List<DietBeen> dataList = new ArrayList<>();
                                // Each entry must have "name", "cover" and "diet_id". A missing
                                // key makes get return null, and the next call on it throws, which
                                // ends up in the subscriber's onError.
                                JsonArray dietList = o.get("dietList").getAsJsonArray();
                                for (int i = 0, j = dietList.size(); i < j; i++) {
                                    JsonObject object = dietList.get(i).getAsJsonObject();
                                    DietBeen dietBeen = new DietBeen();
                                    dataList.add(dietBeen);
                                    dietBeen.name = (object.get("name").getAsString());
                                    dietBeen.cover = (object.get("cover").getAsString());
                                    dietBeen.diet_id = (object.get("diet_id").getAsString());
                                }

                                // Each item's tag is its name. The side-bar scan compares these
                                // tags against the touched letter.
                                for (DietBeen been : dataList) {
                                    been.setTag(been.name);
                                }

                                mAdapter = getAdapter(dataList);
                                // The page counters are stored on the adapter. The load-more
                                // footer logic in refresh compares curpage with pagecount.
                                mAdapter.setPagecount(o.get("pagecount").getAsInt());
                                mAdapter.setCurpage(o.get("curpage").getAsInt());
                                // The decoration gets the adapter so it can work on the same list
                                // it draws.
                                mClassicItemDecoration = new ClassicItemDecoration(getContext(), mAdapter);
                                // sort runs whenever the list changes, here and in onSuccess, before
                                // the adapter is notified.
                                mClassicItemDecoration.sort();
                                // The decoration is added before the adapter is set, and only once
                                // per fragment. refresh skips this step because mAdapter is
                                // already non-null.
                                mRecyclerView.addItemDecoration(mClassicItemDecoration);
                                mRecyclerView.setAdapter(mAdapter);
                                simpleStateLayout.switchWithAnimation(0);
                                // The index bar stays hidden until the first list is shown.
                                // refresh hides it again when a failed load leaves the list empty.
                                mIndexBar.setVisibility(View.VISIBLE);

                            } else if (code == BaseResult.RESULT_ERR) {
                                simpleStateLayout.switchWithAnimation(1);
                                App.showMsg(o.get("message").getAsString());
                            } else if (code == BaseResult.RESULT_MISS_PARAM) {
                                App.showMsg(o.get("message").getAsString());
                                simpleStateLayout.switchWithAnimation(1);
                            } else if (code == BaseResult.RESULT_WITHOUT_LOGIN) {
                                // A not-logged-in code logs the local user out before showing the
                                // server's message.
                                UserHelper.getInstance().setLoginOut();
                                App.showMsg(o.get("message").getAsString());
                                simpleStateLayout.switchWithAnimation(1);
                            } else {
                                // Any unknown code shows a fixed message and the error state.
                                App.showMsg("请求失败");
                                simpleStateLayout.switchWithAnimation(1);
                            }
                        }

                    }
                });

    }


    /**
     * When isRefresh is true this reloads from the first page, and when false it appends the next
     * page. If the first diet response had no code 200, an empty adapter is created here first.
     */
    protected void refresh(final boolean isRefresh) {
        // Creates an empty adapter and its decoration when the first load produced none. This lets
        // paging and the side bar work after a failed first response.
        if (mAdapter == null) {
            mAdapter = getAdapter(new ArrayList<DietBeen>());
            mClassicItemDecoration = new ClassicItemDecoration(getContext(), mAdapter);
            mRecyclerView.addItemDecoration(mClassicItemDecoration);
            mRecyclerView.setAdapter(mAdapter);
        }

        // The adapter decides the page to ask for: whatever nextIndex returns for isRefresh
        // becomes "curpage".
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // Logs every query parameter before the request goes out.
        for (String key : mMap.keySet()) {
            KLog.e(key + "  " + mMap.get(key));
        }
        Api.getIntance().getService().diet(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed pull-to-refresh stops the pull animation and shows the error
                        // state.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                            simpleStateLayout.switchWithAnimation(1);
                        }

                        // An empty list is always shown as an error, even when a load-more call
                        // failed. A non-empty list keeps its rows, and only the footer changes.
                        if (mAdapter.getDataList().isEmpty()) {
                            simpleStateLayout.switchWithAnimation(1);
                            if (mIndexBar.getVisibility() == View.VISIBLE) {
                                mIndexBar.setVisibility(View.GONE);
                            }
                        } else {

                            // With curpage 2 and pagecount 5 the footer stays in loading, so
                            // scrolling asks again. With curpage 5 and pagecount 5 it shows the
                            // end, and the empty view's tag bar is synced.
                            if (mAdapter.getCurpage() < mAdapter.getPagecount()) {
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_LOADING);
                            } else {
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_EMPTY);
                                tags_container2.setVisibility(tags_container.getVisibility());
                                tags_content2.setText(tags_content.getText());
                            }
                        }
                    }

                    @Override
                    public void onNext(JsonObject o) {
                        // Stops the pull animation and brings back the index bar before handing
                        // the response to BaseResult's own onNext handling.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                        }
                        if (mIndexBar.getVisibility() == View.GONE) {
                            mIndexBar.setVisibility(View.VISIBLE);
                        }
                        super.onNext(o);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        // The counters are updated first, so the footer choices below use the
                        // values from this response.
                        mAdapter.setPagecount(o.get("pagecount").getAsInt());
                        mAdapter.setCurpage(o.get("curpage").getAsInt());
                        Gson gson = new Gson();
                        // Parses "dietList" into beans with Gson, not by hand as initView does.
                        // The list is then tagged by name, like the first load.
                        List<DietBeen> dataList = gson.fromJson(o.get("dietList"), new TypeToken<List<DietBeen>>() {
                        }.getType());
                        for (DietBeen been : dataList) {
                            been.setTag(been.name);
                        }
                        // A refresh replaces the whole list; a load-more appends to it.
                        if (isRefresh) {
                            if (dataList.isEmpty()) {
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();
                                simpleStateLayout.switchWithAnimation(2);
                                // On an empty refresh, the empty view shows a copy of the tag bar,
                                // so the user can still see and close the active filters.
                                tags_container2.setVisibility(tags_container.getVisibility());
                                tags_content2.setText(tags_content.getText());
                            } else {
                                simpleStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(dataList);
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                                // A ternary picks the footer: with curpage 1 and pagecount 3 it is
                                // LOADING. When the last page is reached, the footer is dismissed.
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() < mAdapter.getPagecount() ? OOFootView.SATUS_LOADING : OOFootView.SATUS_DISMISS);
                            }
                        } else {
                            // An empty extra page just hides the footer and leaves the list as it
                            // is.
                            if (dataList.isEmpty()) {
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                // Appended rows are re-sorted with the whole list before the
                                // adapter is notified, so the rows and the decoration stay in
                                // step.
                                mAdapter.getDataList().addAll(dataList);
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                                if (mAdapter.getCurpage() < mAdapter.getPagecount()) {
                                    mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_LOADING);
                                } else {
                                    mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_EMPTY);
                                    tags_container2.setVisibility(tags_container.getVisibility());
                                    tags_content2.setText(tags_content.getText());
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Builds the list adapter. Each row shows the cover picture (hidden when cover is empty) and
     * the name, and a tap opens RisaDietIngredientsActivity with "title" set to the name and
     * "data" set to the diet_id.
     */
    protected CommonAdapter<DietBeen> getAdapter(List<DietBeen> dataList) {
        return new CommonAdapter<DietBeen>(dataList, R.layout.item_classic_medicine_record_home) {
            @Override
            public void convert(CommonHolder holder, final DietBeen item, int position) {
                ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.cover);
                // The picture view is gone for an empty or null cover. Otherwise it is visible.
                holder.setVisibility(R.id.picture, TextUtils.isEmpty(item.cover) ? View.GONE : View.VISIBLE);
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.startActivity(getActivity(), new Intent(getContext(), RisaDietIngredientsActivity.class)
                                .putExtra("title", item.name)
                                .putExtra("data", item.diet_id), null);
                    }
                });
            }
        };
    }

    /**
     * Builds the tag summary from the active cells of both grids. With titles A and B active in 形态
     * and C active in 功效 the text is "形态:A、B\t\t功效:C\t\t". With no active cells, the tag bar is
     * hidden.
     */
    private void checkTags() {
        StringBuilder builder = new StringBuilder();
        List<DietGroupEntiy> datas = adapter_形态.getDatas();
        {
            for (DietGroupEntiy entiy : datas) {
                LinkedHashMap<Integer, State> itemList = entiy.getItemList();
                Set<Integer> keySet = itemList.keySet();
                String temp = "";
                for (int i : keySet) {
                    // Joins the active titles with "、" in item-map order. The substring below
                    // drops the trailing separator, and the isEmpty check keeps an empty temp from
                    // being cut.
                    if (itemList.get(i).equals(State.ACTIVE)) {
                        temp += entiy.getChildren().get(i).category_title;
                        temp += "、";
                    }
                }
                if (!TextUtils.isEmpty(temp)) {
                    builder.append("形态").append(":").append(temp.substring(0, temp.length() - 1)).append("\t\t");
                }

            }
        }
        datas = adapter_功效.getDatas();
        {
            for (DietGroupEntiy entiy : datas) {
                LinkedHashMap<Integer, State> itemList = entiy.getItemList();
                Set<Integer> keySet = itemList.keySet();
                String temp = "";
                for (int i : keySet) {
                    if (itemList.get(i).equals(State.ACTIVE)) {
                        temp += entiy.getChildren().get(i).category_title;
                        temp += "、";
                    }
                }
                if (!TextUtils.isEmpty(temp)) {
                    builder.append("功效").append(":").append(temp.substring(0, temp.length() - 1)).append("\t\t");
                }
            }
        }
        // Only tags_container is updated here. tags_container2 is copied from it later, when
        // refresh reaches an empty or final page.
        String tags = builder.toString();
        if (TextUtils.isEmpty(tags)) {
            tags_container.setVisibility(View.GONE);
        } else {
            tags_container.setVisibility(View.VISIBLE);
            tags_content.setText(tags);
        }
    }

    /**
     * Resets every cell in both grids to INACTIVE, blanks both filter parameters, hides the tag
     * bar and reloads from page one.
     */
    private void clearTags() {
        List<DietGroupEntiy> datas = adapter_形态.getDatas();
        {
            for (DietGroupEntiy entiy : datas) {
                LinkedHashMap<Integer, State> itemList = entiy.getItemList();
                Set<Integer> keySet = itemList.keySet();
                for (int i : keySet) {
                    if (itemList.get(i).equals(State.ACTIVE)) {
                        // Replacing the value of a key that already exists is not a structural
                        // change to a LinkedHashMap, so iterating keySet while doing it does not
                        // throw.
                        itemList.put(i, State.INACTIVE);
                    }
                }
            }
        }
        datas = adapter_功效.getDatas();
        {
            for (DietGroupEntiy entiy : datas) {
                LinkedHashMap<Integer, State> itemList = entiy.getItemList();
                Set<Integer> keySet = itemList.keySet();
                for (int i : keySet) {
                    if (itemList.get(i).equals(State.ACTIVE)) {
                        itemList.put(i, State.INACTIVE);
                    }
                }
            }
        }
        // Both grids are redrawn in full, since any number of cells may have changed.
        adapter_形态.notifyDataSetChanged();
        adapter_功效.notifyDataSetChanged();
        // Blanks both filters rather than removing the keys, so the next request sends them empty.
        // The submit handlers do the same when nothing is selected.
        mMap.put("category", "");
        mMap.put("effect", "");
        tags_container.setVisibility(View.GONE);
        refresh(true);
    }
}
