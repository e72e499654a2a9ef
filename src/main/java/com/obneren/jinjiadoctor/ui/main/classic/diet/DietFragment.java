/*
 * Shows a filterable list of diet entries inside a drop-down filter menu. initView sends the
 * category request and the first diet page request together. Only when both have arrived does it
 * build the two filter popups, the inner state layout, the list, the side bar and the
 * pull-to-refresh and load-more hooks. The shared mMap holds every request parameter: the popups'
 * submit buttons and clearTags write filter values into it, and refresh sends it with a page
 * index, either for a full reload or for the next page. checkTags turns the current selections
 * into a summary line on the content view's tag bar, and refresh mirrors that bar into the empty
 * view's tag bar.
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
import com.obneren.jinjiadoctor.ui.main.classic.RisaDietSubActivity;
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
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class DietFragment extends BaseFragment {
    /**
     * Tab titles for the drop-down menu. Their order must match popupViews, which gets the
     * category popup first and the second filter popup second.
     */
    private String headers[] = {"品类", "性味"};
    private List<View> popupViews = new ArrayList<>();
    DropDownMenu mDropDownMenu;
    @Bind(R.id.content_container)
    SimpleStateLayout mStateLayout;


    /**
     * Both adapters are created only inside initView's result handler. checkTags and clearTags
     * read them, and both are reachable only from listeners registered after that point.
     */
    CategoryAdapter adapter_品类;
    CategoryAdapter adapter_性味;

    /**
     * Query parameters shared by every diet request: the fixed class and page size, the filter
     * values and the page index all live here. Each call sends the whole map, so earlier filters
     * persist until they are overwritten.
     */
    private Map<String, String> mMap = new HashMap<>();
    private CommonAdapter<DietBeen> mAdapter;


    /**
     * Inner state layout inside the drop-down menu's content view. mStateLayout is the outer one,
     * and it is switched only by the combined first load in initView.
     */
    SimpleStateLayout simpleStateLayout;
    JdRefreshLayout mRefreshLayout;
    OORecyclerView mRecyclerView;
    private ClassicItemDecoration mClassicItemDecoration;
    SideBar mSideBar;
    IndexBar mIndexBar;
    /**
     * The first pair lives in the content view and is written by checkTags and clearTags. The
     * second pair lives in the empty view and is only ever copied from the first pair.
     */
    ViewGroup tags_container, tags_container2;
    TextView tags_content, tags_content2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches the argument of the category request in initView, so the categories and the diet
        // list cover the same class.
        mMap.put("class", "ingredients");
        // The page size is sent as the string "2147483647", asking the server for every matching
        // entry on one page. The pagecount and curpage fields of the response still drive the
        // load-more footer.
        mMap.put("pagesize", String.valueOf(Integer.MAX_VALUE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_diet, container, false);
    }

    @Override
    protected void initView() {
        // Relies on mStateLayout already being set by the ViewBinder, since the menu is looked up
        // inside its content view.
        mDropDownMenu = (DropDownMenu) mStateLayout.getContentView().findViewById(R.id.dropDownMenu);
        // zip waits until both the category request and the first diet page have each emitted,
        // then passes them on as one list: the category response at index 0 and the diet response
        // at index 1. The handler below depends on that order, and an error from either request
        // goes to onError.
        Observable
                .zip(Api.getIntance().getService().dietCategory("ingredients"), Api.getIntance().getService().diet(mMap), new Func2<JsonObject, JsonObject, List<JsonObject>>() {
                    @Override
                    public List<JsonObject> call(JsonObject jsonObject, JsonObject jsonObject2) {
                        List<JsonObject> lists = new ArrayList<>();
                        lists.add(jsonObject);
                        lists.add(jsonObject2);
                        return lists;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new Subscriber<List<JsonObject>>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext has built everything, revealing the outer layout's
                        // state 0.
                        mStateLayout.switchWithAnimation(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failure of either request leaves the outer layout in state 1. None of
                        // the filters, the list or the refresh hooks are built in that case.
                        mStateLayout.switchWithAnimation(1);
                    }

                    @Override
                    public void onNext(List<JsonObject> jsonObjects) {
                        if (jsonObjects.isEmpty()) {
                            mStateLayout.switchWithAnimation(2);
                        } else {


                            // The first popup has a single group with an empty header, holding
                            // every category from the response in response order.
                            List<DietGroupEntiy> mDatas = new ArrayList<>();
                            DietGroupEntiy entiy = new DietGroupEntiy();
                            entiy.setHeader("");
                            entiy.setChildren(new ArrayList<CategoryBeen>());
                            mDatas.add(entiy);
                            // Each categoryList entry must carry category_id and category_title,
                            // and both are read as strings.
                            JsonArray array2 = jsonObjects.get(0).get("categoryList").getAsJsonArray();
                            for (int j = 0, size2 = array2.size(); j < size2; j++) {
                                JsonObject jsonObject1 = array2.get(j).getAsJsonObject();
                                CategoryBeen sub = new CategoryBeen();
                                entiy.getChildren().add(sub);
                                sub.category_id = jsonObject1.get("category_id").getAsString();
                                sub.category_title = jsonObject1.get("category_title").getAsString();
                            }
                            // Called only after every child is added. The click and submit
                            // handlers later look up getItemList() by child position, so that map
                            // must have an entry for each child.
                            entiy.refresh();

                            // Inflated without a parent; the drop-down menu receives it through
                            // setDropDownMenu below.
                            final View dropDownView_Category = LayoutInflater.from(getContext()).inflate(R.layout.layout_category, null);
                            RecyclerView mRecyclerView_品类 = (RecyclerView) dropDownView_Category.findViewById(R.id.recycler);
                            mRecyclerView_品类.addItemDecoration(new ConstitutionDecoration(UIUtils.dp2px(getContext(), 8), ContextCompat.getColor(getContext(), R.color.common_background)));
                            adapter_品类 = new CategoryAdapter(getContext(), mDatas);
                            // Four cells per row.
                            GroupedGridLayoutManager gridLayoutManager = new GroupedGridLayoutManager(getContext(), 4, adapter_品类);
                            mRecyclerView_品类.setLayoutManager(gridLayoutManager);

                            // Tapping a cell toggles it: ACTIVE becomes INACTIVE, and any other
                            // state becomes ACTIVE. changeChild redraws only that cell. Nothing is
                            // sent to the server until submit is pressed.
                            adapter_品类.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                                @Override
                                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                                    DietGroupEntiy group = adapter_品类.getDatas().get(groupPosition);
                                    if (group.getItemList().get(childPosition).equals(State.ACTIVE)) {
                                        group.getItemList().put(childPosition, State.INACTIVE);
                                    } else {
                                        group.getItemList().put(childPosition, State.ACTIVE);
                                    }
                                    adapter.changeChild(groupPosition, childPosition);
                                }
                            });
                            mRecyclerView_品类.setAdapter(adapter_品类);
                            dropDownView_Category.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The menu closes before the selection is read and the reload
                                    // starts.
                                    mDropDownMenu.closeMenu();
                                    // This popup only ever has group 0.
                                    DietGroupEntiy group = adapter_品类.getDatas().get(0);
                                    String value = "";
                                    // Joins the ids of active cells in the item list's key order.
                                    // For example, active ids "3" and "7" give "3,7". With nothing
                                    // active the value stays "", and category is sent empty, which
                                    // clears this filter.
                                    for (int position : group.getItemList().keySet()) {
                                        if (group.getItemList().get(position).equals(State.ACTIVE)) {
                                            value += group.getChildren().get(position).category_id;
                                            value += ",";
                                        }
                                    }
                                    // Drops the trailing comma. It is skipped when nothing was
                                    // appended, so an empty string never has substring called on
                                    // it.
                                    if (value.length() > 0) {
                                        value = value.substring(0, value.length() - 1);
                                    }
                                    mMap.put("category", value);
                                    // checkTags runs before refresh so that the tag bar's
                                    // visibility and text are already current when refresh copies
                                    // them to the empty view's bar.
                                    checkTags();
                                    // Any filter change reloads from the first page instead of
                                    // appending.
                                    refresh(true);
                                }
                            });

                            // The second popup has two fixed groups, with ids 1 to 5 and 6 to 12.
                            // Its submit handler sends the titles, not these ids.
                            List<DietGroupEntiy> mDatas2 = new ArrayList<>();

                            DietGroupEntiy entiy2 = new DietGroupEntiy();
                            entiy2.setHeader("性");
                            entiy2.setChildren(new ArrayList<CategoryBeen>());
                            mDatas2.add(entiy2);
                            entiy2.getChildren().add(new CategoryBeen("1", "寒"));
                            entiy2.getChildren().add(new CategoryBeen("2", "凉"));
                            entiy2.getChildren().add(new CategoryBeen("3", "平"));
                            entiy2.getChildren().add(new CategoryBeen("4", "温"));
                            entiy2.getChildren().add(new CategoryBeen("5", "热"));
                            entiy2.refresh();

                            DietGroupEntiy entiy3 = new DietGroupEntiy();
                            entiy3.setHeader("味");
                            entiy3.setChildren(new ArrayList<CategoryBeen>());
                            mDatas2.add(entiy3);
                            entiy3.getChildren().add(new CategoryBeen("6", "酸"));
                            entiy3.getChildren().add(new CategoryBeen("7", "涩"));
                            entiy3.getChildren().add(new CategoryBeen("8", "甘"));
                            entiy3.getChildren().add(new CategoryBeen("9", "苦"));
                            entiy3.getChildren().add(new CategoryBeen("10", "辛"));
                            entiy3.getChildren().add(new CategoryBeen("11", "咸"));
                            entiy3.getChildren().add(new CategoryBeen("12", "淡"));
                            entiy3.refresh();

                            // Same layout, decoration and four-column grid as the first popup, but
                            // backed by the two fixed groups.
                            final View dropDownView_性味 = LayoutInflater.from(getContext()).inflate(R.layout.layout_category, null);
                            RecyclerView mRecyclerView_性味 = (RecyclerView) dropDownView_性味.findViewById(R.id.recycler);
                            mRecyclerView_性味.addItemDecoration(new ConstitutionDecoration(UIUtils.dp2px(getContext(), 8), ContextCompat.getColor(getContext(), R.color.common_background)));
                            adapter_性味 = new CategoryAdapter(getContext(), mDatas2);
                            GroupedGridLayoutManager gridLayoutManager2 = new GroupedGridLayoutManager(getContext(), 4, adapter_性味);
                            mRecyclerView_性味.setLayoutManager(gridLayoutManager2);

                            // Same toggle rule as the first popup, applied within whichever group
                            // was tapped.
                            adapter_性味.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                                @Override
                                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                                    DietGroupEntiy group = adapter_性味.getDatas().get(groupPosition);
                                    if (group.getItemList().get(childPosition).equals(State.ACTIVE)) {
                                        group.getItemList().put(childPosition, State.INACTIVE);
                                    } else {
                                        group.getItemList().put(childPosition, State.ACTIVE);
                                    }
                                    adapter.changeChild(groupPosition, childPosition);
                                }
                            });
                            mRecyclerView_性味.setAdapter(adapter_性味);
                            dropDownView_性味.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDropDownMenu.closeMenu();
                                    // Group 0 feeds property and group 1 feeds flavor. Each
                                    // becomes a comma list of active titles, in key order, or ""
                                    // when none of that group is active.
                                    DietGroupEntiy group = adapter_性味.getDatas().get(0);

                                    DietGroupEntiy group2 = adapter_性味.getDatas().get(1);
                                    String value = "";
                                    for (int position : group.getItemList().keySet()) {
                                        if (group.getItemList().get(position).equals(State.ACTIVE)) {
                                            value += group.getChildren().get(position).category_title;
                                            value += ",";
                                        }
                                    }
                                    if (value.length() > 0) {
                                        value = value.substring(0, value.length() - 1);
                                    }
                                    String value2 = "";
                                    for (int position : group2.getItemList().keySet()) {
                                        if (group2.getItemList().get(position).equals(State.ACTIVE)) {
                                            value2 += group2.getChildren().get(position).category_title;
                                            value2 += ",";
                                        }
                                    }
                                    if (value2.length() > 0) {
                                        value2 = value2.substring(0, value2.length() - 1);
                                    }
                                    // Both keys are overwritten on every submit, so a group with
                                    // no active cell sends "" and clears its filter.
                                    mMap.put("property", value);
                                    mMap.put("flavor", value2);
                                    checkTags();
                                    refresh(true);
                                }
                            });

                            // Added in the same order as headers, so each tab opens its matching
                            // popup.
                            popupViews.add(dropDownView_Category);
                            popupViews.add(dropDownView_性味);
                            // The menu's content view holds the inner state layout with the
                            // refresh layout, the list, the side bar and the index bar.
                            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_statelayout, null);
                            mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);
                            simpleStateLayout = (SimpleStateLayout) contentView.findViewById(R.id.content_container);
                            // replace the state views at index 0 and 2 with custom layouts
                            simpleStateLayout.getViews().append(0, LayoutInflater.from(getContext()).inflate(R.layout.layout_cpmedicine, simpleStateLayout, false));
                            // Inflated with mStateLayout only as the source of layout params.
                            // attachToRoot is false, so the view is held only by
                            // simpleStateLayout's view list.
                            simpleStateLayout.getViews().append(2, LayoutInflater.from(getContext()).inflate(R.layout.layout_drop_tag, mStateLayout, false));

                            ((TextView)simpleStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");

                            // The refresh layout and the list come from the inner layout's content
                            // view, not from the fragment's root view.
                            mRefreshLayout = (JdRefreshLayout) simpleStateLayout.getContentView().findViewById(R.id.refresh_layout);
                            mRecyclerView = (OORecyclerView) simpleStateLayout.getContentView().findViewById(R.id.recycler);

                            // The content view's tag bar, written by checkTags and clearTags.
                            tags_container = (ViewGroup)simpleStateLayout.getView(R.id.tags_container);
                            tags_content = (TextView)simpleStateLayout.getView(R.id.tags_content);
                            // Both close buttons clear every selection and filter and reload the
                            // first page.
                            simpleStateLayout.getView(R.id.tags_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearTags();
                                }
                            });
                            // The empty view's tag bar. Only refresh updates it, by copying
                            // visibility and text from the content view's bar.
                            tags_container2 = (ViewGroup)simpleStateLayout.getEmptyView().findViewById(R.id.tags_container);
                            tags_content2 = (TextView)simpleStateLayout.getEmptyView().findViewById(R.id.tags_content);
                            simpleStateLayout.getEmptyView().findViewById(R.id.tags_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearTags();
                                }
                            });

                            mSideBar = (SideBar) simpleStateLayout.getContentView().findViewById(R.id.sidebar);
                            mIndexBar = (IndexBar) simpleStateLayout.getContentView().findViewById(R.id.index_bar);
                            // Tapping an index letter jumps the list to the matching section.
                            mSideBar.setIndexChangeListener(new SideBar.indexChangeListener() {
                                @Override
                                public void indexChanged(String tag) {
                                    // mAdapter exists only after a diet page with code 200 has
                                    // been parsed, or after the first refresh().
                                    if (mAdapter == null) return;
                                    // Scans for the first header item whose tag equals the tapped
                                    // tag and scrolls it to the top with offset 0. An empty tag,
                                    // an empty list or a tag with no header does nothing. The cast
                                    // holds because a LinearLayoutManager is set just below,
                                    // before any tap can occur.
                                    List<DietBeen> list = mAdapter.getDataList();
                                    int size = list.size();
                                    if (!TextUtils.isEmpty(tag) && size > 0) {
                                        for (int i = 0; i < size; i++) {
                                            if (list.get(i).isHeader() && list.get(i).getTag().equals(tag)) {
                                                ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                                                return;
                                            }
                                        }
                                    }
                                }
                            });
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            // Reaching the footer requests the next page, keeping the current
                            // filters in mMap.
                            mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
                                @Override
                                public void loadMore() {
                                    refresh(false);
                                }
                            });
                            mRefreshLayout.setRefreshHandler(new RefreshHandler() {
                                @Override
                                public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                                    // Pull-to-refresh may start only when the list cannot scroll
                                    // further up, that is, when it is at the top.
                                    return !ViewCompat.canScrollVertically(content, -1);
                                }

                                @Override
                                public void onRefreshBegin(RefreshLayout frame) {
                                    refresh(true);
                                }
                            });
                            // Tapping the failure view switches to state 3 and reloads from the
                            // first page.
                            simpleStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    simpleStateLayout.switchWithAnimation(3);
                                    refresh(true);
                                }
                            });


                            // Index 1 of the zipped list is the diet response.
                            JsonObject result = jsonObjects.get(1);
                            int code = result.get("code").getAsInt();
                            // Only RESULT_OK builds mAdapter here. For any other code mAdapter
                            // stays null, and refresh creates an empty one the next time it runs.
                            if (code == BaseResult.RESULT_OK) {
                                List<DietBeen> dataList = new ArrayList<>();
                                // Parsed by hand here, while refresh uses Gson. Both paths fill
                                // name, cover and diet_id and set each tag to the name.
                                JsonArray array = result.get("dietList").getAsJsonArray();
                                for (int i = 0, size = array.size(); i < size; i++) {
                                    JsonObject jsonObject = array.get(i).getAsJsonObject();
                                    DietBeen dietBeen = new DietBeen();
                                    dataList.add(dietBeen);
                                    dietBeen.name = jsonObject.get("name").getAsString();
                                    dietBeen.cover = jsonObject.get("cover").getAsString();
                                    dietBeen.diet_id = jsonObject.get("diet_id").getAsString();
                                }
                                // The tag is what the side bar matches against, and what
                                // ClassicItemDecoration receives with the adapter.
                                for (DietBeen been : dataList) {
                                    been.setTag(been.name);
                                }
                                mAdapter = getAdapter(dataList);
                                // These counters feed nextIndex and the footer status decisions in
                                // refresh.
                                mAdapter.setPagecount(result.get("pagecount").getAsInt());
                                mAdapter.setCurpage(result.get("curpage").getAsInt());
                                // sort() runs before the decoration and the adapter are attached,
                                // so the first layout pass already sees it applied. refresh calls
                                // sort() again after each data change, before notifying.
                                mClassicItemDecoration = new ClassicItemDecoration(getContext(), mAdapter);
                                mClassicItemDecoration.sort();
                                mRecyclerView.addItemDecoration(mClassicItemDecoration);
                                mRecyclerView.setAdapter(mAdapter);
                                simpleStateLayout.switchWithAnimation(0);
                                // The index bar is shown only after a successful load. refresh
                                // hides it when a failure leaves the list empty.
                                mIndexBar.setVisibility(View.VISIBLE);
                            } else if (code == BaseResult.RESULT_ERR) {
                                simpleStateLayout.switchWithAnimation(1);
                                App.showMsg(result.get("message").getAsString());
                            } else if (code == BaseResult.RESULT_MISS_PARAM) {
                                App.showMsg(result.get("message").getAsString());
                                simpleStateLayout.switchWithAnimation(1);
                            } else if (code == BaseResult.RESULT_WITHOUT_LOGIN) {
                                // For a session that is no longer logged in, the local user is
                                // logged out before the message is shown.
                                UserHelper.getInstance().setLoginOut();
                                App.showMsg(result.get("message").getAsString());
                                simpleStateLayout.switchWithAnimation(1);
                            } else {
                                // Any unrecognised code shows a generic message and the failure
                                // state.
                                App.showMsg("请求失败");
                                simpleStateLayout.switchWithAnimation(1);
                            }


                        }
                    }
                });
    }

    /**
     * isRefresh true reloads from the first page and replaces the list. false requests the next
     * page and appends it. If the first page did not return code 200, an empty mAdapter is created
     * here first.
     */
    protected void refresh(final boolean isRefresh) {
        // The adapter and decoration are attached only once. Every later call reuses them and
        // changes only the data list.
        if (mAdapter == null) {
            mAdapter = getAdapter(new ArrayList<DietBeen>());
            mClassicItemDecoration = new ClassicItemDecoration(getContext(), mAdapter);
            mRecyclerView.addItemDecoration(mClassicItemDecoration);
            mRecyclerView.setAdapter(mAdapter);
        }
        // Only curpage is replaced on each call; class, pagesize and the filter keys stay as they
        // are. Load-more therefore keeps the current filters.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));
        // Logs every parameter. mMap is a HashMap, so the log lines come in no defined order.
        for (String argu : mMap.keySet()) {
            KLog.e(argu + "  " + mMap.get(argu));
        }
        // Reloads only the diet list; the category list built in initView is kept.
        Api.getIntance().getService().diet(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed reload stops the pull indicator and switches the inner layout
                        // to state 1.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                            simpleStateLayout.switchWithAnimation(1);
                        }
                        // If nothing is on screen, the failure state stays and the index bar is
                        // hidden. With items showing, the footer follows the paging counters:
                        // curpage 2 of pagecount 5 keeps the loading footer, while 5 of 5 shows
                        // the end footer and mirrors the tag bar into the empty view.
                        if (mAdapter.getDataList().isEmpty()) {
                            simpleStateLayout.switchWithAnimation(1);
                            if (mIndexBar.getVisibility() == View.VISIBLE) {
                                mIndexBar.setVisibility(View.GONE);
                            }
                        } else {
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
                    public void onNext(JsonObject jsonObject) {
                        // The pull indicator stops for any response before BaseResult handles it.
                        // The index bar is restored if an earlier failure hid it.
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                        }
                        if(mIndexBar.getVisibility()==View.GONE){
                            mIndexBar.setVisibility(View.VISIBLE);
                        }
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject result) {
                        // The counters are updated first, so the footer checks below use this
                        // response's values.
                        mAdapter.setPagecount(result.get("pagecount").getAsInt());
                        mAdapter.setCurpage(result.get("curpage").getAsInt());

                        Gson gson = new Gson();
                        // Gson maps the dietList array into DietBeen objects, and each tag is then
                        // set to its name, as in initView.
                        List<DietBeen> dataList = gson.fromJson(result.get("dietList"), new TypeToken<List<DietBeen>>() {
                        }.getType());
                        for (DietBeen been : dataList) {
                            been.setTag(been.name);
                        }
                        if (isRefresh) {
                            // A reload with no results clears the old items and switches to state
                            // 2. It copies the tag bar so the empty screen still shows the active
                            // filters, with its own close button.
                            if (dataList.isEmpty()) {
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();
                                simpleStateLayout.switchWithAnimation(2);
                                tags_container2.setVisibility(tags_container.getVisibility());
                                tags_content2.setText(tags_content.getText());
                            } else {
                                // A reload with results replaces the list, re-sorts and redraws.
                                // The footer keeps loading while pages remain and is otherwise
                                // dismissed, for example curpage 1 of pagecount 1.
                                simpleStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(dataList);
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();
                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() < mAdapter.getPagecount() ? OOFootView.SATUS_LOADING : OOFootView.SATUS_DISMISS);
                            }
                        } else {
                            // An empty extra page just hides the footer.
                            if (dataList.isEmpty()) {
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                // New items are appended, then the whole list is re-sorted before
                                // the redraw. On the last page the end footer shows and the tag
                                // bar is mirrored into the empty view.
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
     * Each row shows the entry's cover image and name. Tapping a row opens RisaDietSubActivity
     * with the name under "title" and the diet_id under "data". Both initView and refresh build
     * their adapter here.
     */
    protected CommonAdapter<DietBeen> getAdapter(List<DietBeen> dataList) {
        return new CommonAdapter<DietBeen>(dataList, R.layout.item_classic_medicine_record_home) {
            @Override
            public void convert(CommonHolder holder, final DietBeen item, int position) {
                ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.cover);
                holder.setText(R.id.title, item.name);
                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null options bundle starts the activity with no extra transition
                        // options.
                        ActivityCompat.startActivity(getActivity(), new Intent(getContext(), RisaDietSubActivity.class)
                                .putExtra("title", item.name)
                                .putExtra("data", item.diet_id), null);
                    }
                });
            }
        };
    }

    /**
     * Builds one summary line from the active cells of both adapters. For each group with at least
     * one active cell, it writes a label, a colon, the active titles joined by "、", and then two
     * tabs. For example, titles A and B active in the category group and C active in a group
     * headed H give the category label then ":A、B\t\tH:C\t\t".
     */
    private void checkTags() {
        StringBuilder builder = new StringBuilder();

        List<DietGroupEntiy> list = adapter_品类.getDatas();
        for (DietGroupEntiy group : list) {
            LinkedHashMap<Integer, State> map = group.getItemList();
            Set<Integer> set = map.keySet();
            String str = "";
            for (int position : set) {
                if (map.get(position).equals(State.ACTIVE)) {
                    str += group.getChildren().get(position).category_title;
                    str += "、";
                }
            }
            // Only a group with an active cell gets an entry, and substring removes that group's
            // trailing "、".
            if (!TextUtils.isEmpty(str)) {
                // The category group's header is "", so a fixed label is written instead of
                // getHeader().
                builder.append("品类").append(":").append(str.substring(0, str.length() - 1)).append("\t\t");
            }
        }

        List<DietGroupEntiy> list2 = adapter_性味.getDatas();
        for (DietGroupEntiy group : list2) {
            LinkedHashMap<Integer, State> map = group.getItemList();
            Set<Integer> set = map.keySet();
            String str = "";
            for (int position : set) {
                if (map.get(position).equals(State.ACTIVE)) {
                    str += group.getChildren().get(position).category_title;
                    str += "、";
                }
            }
            if (!TextUtils.isEmpty(str)) {
                // In the second popup each group's own header serves as the label.
                builder.append(group.getHeader()).append(":").append(str.substring(0, str.length() - 1)).append("\t\t");
            }
        }
        String str2 = builder.toString();
        // With no active cell in any group the bar is hidden; otherwise it shows the line.
        if(TextUtils.isEmpty(str2)){
            tags_container.setVisibility(View.GONE);
        }else{
            tags_container.setVisibility(View.VISIBLE);
            tags_content.setText(str2);
        }
    }

    /**
     * Resets every cell of both adapters to INACTIVE, redraws both grids, blanks the three filter
     * keys, hides the content view's tag bar, and reloads the first page. The empty view's bar
     * catches up through refresh's empty-result and last-page paths.
     */
    private void clearTags(){
        List<DietGroupEntiy> list2 = adapter_性味.getDatas();
        for (DietGroupEntiy group : list2) {
            LinkedHashMap<Integer, State> map = group.getItemList();
            Set<Integer> set = map.keySet();
            for (int position : set) {
                if (map.get(position).equals(State.ACTIVE)) {
                    map.put(position, State.INACTIVE);
                }
            }
        }
        List<DietGroupEntiy> list = adapter_品类.getDatas();
        for (DietGroupEntiy group : list) {
            LinkedHashMap<Integer, State> map = group.getItemList();
            Set<Integer> set = map.keySet();
            for (int position : set) {
                if (map.get(position).equals(State.ACTIVE)) {
                    map.put(position, State.INACTIVE);
                }
            }
        }
        // The whole grid is redrawn because any number of cells may have changed.
        adapter_性味.notifyDataSetChanged();
        adapter_品类.notifyDataSetChanged();
        // The keys are set to "" rather than removed, so they are still sent, empty. This must
        // happen before refresh(true), which sends mMap exactly as it stands.
        mMap.put("property", "");
        mMap.put("flavor", "");
        mMap.put("category", "");
        tags_container.setVisibility(View.GONE);
        refresh(true);
    }

}
