/*
 * Shows a browsable list of materials with two drop-down filter panels and an index side bar.
 * initView sends the effect-category request and the material request together, and only when both
 * have answered does it build the filter panels, the state layout, the list and their listeners,
 * and then fill the list from the material result. After that, every filter submit, tag clear,
 * pull-down or load-more goes through refresh. refresh writes the page index into the shared query
 * map mMap and then replaces or extends the adapter's list. checkTags and clearTags keep the tag
 * banner and the selection state of both filter adapters in step with the filter values in mMap.
 */
package com.obneren.jinjiadoctor.ui.main.classic.cpMedicine;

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
import butterknife.OnClick;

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
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.CategoryBeen;
import com.obneren.jinjiadoctor.ui.main.classic.ClassicItemDecoration;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMaterialActivity;
import com.obneren.jinjiadoctor.ui.main.classic.diet.CategoryAdapter;
import com.obneren.jinjiadoctor.ui.main.classic.diet.DietGroupEntiy;
import com.obneren.jinjiadoctor.ui.main.home.State;
import com.obneren.jinjiadoctor.ui.main.home.constitution.ConstitutionDecoration;
import com.obneren.jinjiadoctor.util.ImageUtil;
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

/**
 * Most view fields below are not bound but assigned inside initView's onNext, so they stay null
 * until both first requests have answered; refresh, checkTags and clearTags need them set.
 */
public class CPMedicineActivity extends BaseActivity {

    /**
     * Tab labels for the drop-down menu. Their order must match popupViews, where index 0 is the
     * property/flavor panel and index 1 the effect panel.
     */
    private String[] headers = {"性味", "功效"};
    private List<View> popupViews = new ArrayList<>();

    /**
     * Adapter of the two-group panel, groups 性 and 味. Its submit handler reads group 0 and group 1
     * by index, so the group order set in initView matters.
     */
    CategoryAdapter adapter_性味;
    /**
     * Adapter of the single-group effect panel, whose children come from the server's effect list.
     */
    CategoryAdapter adapter_品类;
    @Bind(R.id.dropDownMenu)
    DropDownMenu mDropDownMenu;
    CommonAdapter<MaterialBeen> mAdapter;
    private ClassicItemDecoration mClassicItemDecoration;


    SimpleStateLayout mStateLayout;

    JdRefreshLayout mRefreshLayout;
    ViewGroup tags_container;
    TextView tags_content;
    ViewGroup tags_container2;
    TextView tags_content2;
    OORecyclerView mRecyclerView;
    SideBar mSideBar;
    IndexBar mIndexBar;

    /**
     * Query parameters shared by every material request: pagesize from onCreate, curpage from
     * refresh, and the property, flavor and effect filters written by the panel submits and
     * emptied by clearTags.
     */
    private Map<String, String> mMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Integer.MAX_VALUE becomes the string "2147483647", so each page asks for as many rows as
        // the server will give. The key is set once and stays in the map for every later request.
        mMap.put("pagesize", String.valueOf(Integer.MAX_VALUE));

        setContentView(R.layout.activity_cp_medicine);
    }

    @Override
    protected void initView() {
        // Both requests run on the io scheduler. zip emits once, only after each request has
        // produced a response, and the function packs the effect result at index 0 and the
        // material result at index 1, which is how onNext reads them. If either request fails,
        // onError runs and onNext does not.
        Observable.zip(
                Api.getIntance().getService().materialEffect(),
                Api.getIntance().getService().material(mMap),
                new Func2<JsonObject, JsonObject, List<JsonObject>>() {
                    @Override
                    public List<JsonObject> call(JsonObject categoryResult, JsonObject foodResult) {
                        List<JsonObject> list = new ArrayList<>();
                        list.add(categoryResult);
                        list.add(foodResult);
                        return list;
                    }
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<JsonObject>>getThis().bindToLifecycle())
                .subscribe(new Subscriber<List<JsonObject>>() {
                    @Override
                    public void onCompleted() {
                        // mAdapter is set in onNext only when the material result carries
                        // RESULT_OK, so the content state is shown on completion just in that
                        // case; other codes keep the state chosen in onNext.
                        if (mAdapter != null)
                            mStateLayout.switchWithAnimation(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // mStateLayout is assigned only inside onNext, so a failure of either
                        // first request finds it null and only a toast is shown.
                        if (mStateLayout != null)
                            mStateLayout.switchWithAnimation(1);
                        else
                            App.showMsg("请求失败");
                    }

                    @Override
                    public void onNext(List<JsonObject> result) {
                        if (result.isEmpty())
                            mStateLayout.switchWithAnimation(2);
                        else {
                            // The property/flavor panel is built locally with fixed ids 1 to 12.
                            // Group 性 has five children and group 味 has seven, each built from an
                            // id string and a title.
                            List<DietGroupEntiy> mDatas_性味 = new ArrayList<>();
                            DietGroupEntiy entiy_性 = new DietGroupEntiy();
                            mDatas_性味.add(entiy_性);
                            entiy_性.setHeader("性");
                            entiy_性.setChildren(new ArrayList<CategoryBeen>());
                            entiy_性.getChildren().add(new CategoryBeen("1", "寒"));
                            entiy_性.getChildren().add(new CategoryBeen("2", "凉"));
                            entiy_性.getChildren().add(new CategoryBeen("3", "平"));
                            entiy_性.getChildren().add(new CategoryBeen("4", "温"));
                            entiy_性.getChildren().add(new CategoryBeen("5", "热"));
                            // The click and submit handlers later read each group's selection
                            // state from getItemList by child position.
                            entiy_性.refresh();
                            DietGroupEntiy entiy_味 = new DietGroupEntiy();
                            mDatas_性味.add(entiy_味);
                            entiy_味.setHeader("味");
                            entiy_味.setChildren(new ArrayList<CategoryBeen>());
                            entiy_味.getChildren().add(new CategoryBeen("6", "酸"));
                            entiy_味.getChildren().add(new CategoryBeen("7", "涩"));
                            entiy_味.getChildren().add(new CategoryBeen("8", "甘"));
                            entiy_味.getChildren().add(new CategoryBeen("9", "苦"));
                            entiy_味.getChildren().add(new CategoryBeen("10", "辛"));
                            entiy_味.getChildren().add(new CategoryBeen("11", "咸"));
                            entiy_味.getChildren().add(new CategoryBeen("12", "淡"));
                            entiy_味.refresh();

                            // The layout is inflated with no parent because the drop-down menu
                            // receives it later through setDropDownMenu.
                            View layout_性味 = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_category, null);
                            RecyclerView 性味 = (RecyclerView) layout_性味.findViewById(R.id.recycler);
                            性味.addItemDecoration(new ConstitutionDecoration(
                                    UIUtils.dp2px(getBaseContext(), 8),
                                    ContextCompat.getColor(getBaseContext(), R.color.common_background)));
                            adapter_性味 = new CategoryAdapter(getBaseContext(), mDatas_性味);
                            // A span count of 4 lays the group's children out in four columns.
                            GroupedGridLayoutManager manager = new GroupedGridLayoutManager(getBaseContext(), 4, adapter_性味);
                            性味.setLayoutManager(manager);
                            // A tap flips the child between ACTIVE and INACTIVE in its group's
                            // item map and redraws only that child. Nothing is sent to the server
                            // until submit is pressed.
                            adapter_性味.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                                @Override
                                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                                    DietGroupEntiy entiy = adapter_性味.getDatas().get(groupPosition);
                                    if (entiy.getItemList().get(childPosition).equals(State.ACTIVE)) {
                                        entiy.getItemList().put(childPosition, State.INACTIVE);
                                    } else {
                                        entiy.getItemList().put(childPosition, State.ACTIVE);
                                    }
                                    adapter.changeChild(groupPosition, childPosition);
                                }
                            });
                            性味.setAdapter(adapter_性味);
                            layout_性味.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Active titles are joined with commas and the trailing comma
                                    // is cut, in key order. For example, choosing 寒 and 温 gives
                                    // property "寒,温". With no selection the value stays "" and is
                                    // still written, which empties that filter.
                                    mDropDownMenu.closeMenu();

                                    DietGroupEntiy entiy_性 = adapter_性味.getDatas().get(0);
                                    DietGroupEntiy entiy_味 = adapter_性味.getDatas().get(1);

                                    String property = "";
                                    for (int i : entiy_性.getItemList().keySet()) {
                                        if (entiy_性.getItemList().get(i).equals(State.ACTIVE)) {
                                            property += entiy_性.getChildren().get(i).category_title;
                                            property += ",";
                                        }
                                    }
                                    if (property.length() > 0)
                                        property = property.substring(0, property.length() - 1);

                                    String flavor = "";
                                    for (int i : entiy_味.getItemList().keySet()) {
                                        if (entiy_味.getItemList().get(i).equals(State.ACTIVE)) {
                                            flavor += entiy_味.getChildren().get(i).category_title;
                                            flavor += ",";
                                        }
                                    }
                                    if (flavor.length() > 0)
                                        flavor = flavor.substring(0, flavor.length() - 1);

                                    // The filters go into the shared map first, then checkTags
                                    // updates the banner and refresh(true) reloads the first page
                                    // with them.
                                    mMap.put("property", property);
                                    mMap.put("flavor", flavor);

                                    checkTags();
                                    refresh(true);
                                }
                            });

                            // The effect panel has one group with an empty header. Its children
                            // come from the "effect" array of the first zipped response, taking
                            // effect_id as id and effect_title as title.
                            List<DietGroupEntiy> mDatas_品类 = new ArrayList<>();
                            DietGroupEntiy entiy_品类 = new DietGroupEntiy();
                            mDatas_品类.add(entiy_品类);
                            entiy_品类.setHeader("");
                            entiy_品类.setChildren(new ArrayList<CategoryBeen>());
                            JsonArray categoryList = result.get(0).get("effect").getAsJsonArray();
                            for (int i = 0, j = categoryList.size(); i < j; i++) {
                                JsonObject category = categoryList.get(i).getAsJsonObject();
                                CategoryBeen categoryBeen = new CategoryBeen();
                                entiy_品类.getChildren().add(categoryBeen);
                                categoryBeen.category_id = category.get("effect_id").getAsString();
                                categoryBeen.category_title = category.get("effect_title").getAsString();
                            }
                            entiy_品类.refresh();

                            View layout_品类 = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_category, null);
                            RecyclerView 品类 = (RecyclerView) layout_品类.findViewById(R.id.recycler);
                            品类.addItemDecoration(new ConstitutionDecoration(
                                    UIUtils.dp2px(getBaseContext(), 8),
                                    ContextCompat.getColor(getBaseContext(), R.color.common_background)));
                            adapter_品类 = new CategoryAdapter(getBaseContext(), mDatas_品类);
                            GroupedGridLayoutManager manager_品类 = new GroupedGridLayoutManager(getBaseContext(), 4, adapter_品类);
                            品类.setLayoutManager(manager_品类);
                            // This is the same toggle as in the other panel, applied to the single
                            // effect group.
                            adapter_品类.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                                @Override
                                public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                                    DietGroupEntiy entiy = adapter_品类.getDatas().get(groupPosition);
                                    if (entiy.getItemList().get(childPosition).equals(State.ACTIVE)) {
                                        entiy.getItemList().put(childPosition, State.INACTIVE);
                                    } else {
                                        entiy.getItemList().put(childPosition, State.ACTIVE);
                                    }
                                    adapter.changeChild(groupPosition, childPosition);
                                }
                            });
                            品类.setAdapter(adapter_品类);
                            layout_品类.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDropDownMenu.closeMenu();


                                    // Unlike the other panel, this joins category_id values rather
                                    // than titles. For example, selected ids 3 and 7 give effect
                                    // "3,7", while the banner built by checkTags still shows the
                                    // titles.
                                    DietGroupEntiy entiy = adapter_品类.getDatas().get(0);
                                    String effect = "";
                                    for (int i : entiy.getItemList().keySet()) {
                                        if (entiy.getItemList().get(i).equals(State.ACTIVE)) {
                                            effect += entiy.getChildren().get(i).category_id;
                                            effect += ",";
                                        }
                                    }
                                    if (effect.length() > 0)
                                        effect = effect.substring(0, effect.length() - 1);

                                    mMap.put("effect", effect);

                                    checkTags();
                                    refresh(true);
                                }
                            });

                            // The panels are added in the same order as headers, so the first tab
                            // opens the property/flavor panel and the second the effect panel.
                            popupViews.add(layout_性味);
                            popupViews.add(layout_品类);

                        /*
                          init listView
                         */
                            View contentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_refresh_statelayout, null);
                            // contentView becomes the area under the tabs. It holds the state
                            // layout that switches between the list, error and empty views.
                            mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);

                            mStateLayout = (SimpleStateLayout) contentView.findViewById(R.id.content_container);

                            // Keys 0 and 2 are the same values later passed to
                            // switchWithAnimation: 0 after rows are loaded, and 2 when a
                            // first-page load returns no rows.
                            mStateLayout.getViews().append(0, LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_cpmedicine, mStateLayout, false));
                            mStateLayout.getViews().append(2, LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_drop_tag, mStateLayout, false));

                            ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");

                            mRefreshLayout = (JdRefreshLayout) mStateLayout.getContentView().findViewById(R.id.refresh_layout);
                            // There are two copies of the tag banner: tags_container/tags_content
                            // found through getView, and tags_container2/tags_content2 in the
                            // empty view. checkTags writes only the first copy; refresh copies its
                            // visibility and text to the second when the list ends or comes back
                            // empty. Both close buttons call clearTags.
                            tags_container = (ViewGroup) mStateLayout.getView(R.id.tags_container);
                            tags_content = (TextView) mStateLayout.getView(R.id.tags_content);
                            mStateLayout.getView(R.id.tags_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearTags();
                                }
                            });


                            tags_container2 = (ViewGroup) mStateLayout.getEmptyView().findViewById(R.id.tags_container);
                            tags_content2 = (TextView) mStateLayout.getEmptyView().findViewById(R.id.tags_content);
                            mStateLayout.getEmptyView().findViewById(R.id.tags_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearTags();
                                }
                            });

                            mRecyclerView = (OORecyclerView) mStateLayout.getContentView().findViewById(R.id.recycler);
                            mSideBar = (SideBar) mStateLayout.getContentView().findViewById(R.id.sidebar);
                            mIndexBar = (IndexBar) mStateLayout.getContentView().findViewById(R.id.index_bar);

                            // A side bar tap scrolls the list so the first header item whose tag
                            // matches sits at the top. For example, tag "B" with a header tagged
                            // "B" at index 5 calls scrollToPositionWithOffset(5, 0). An empty tag,
                            // an empty list or a tag with no header leaves the position unchanged.
                            mSideBar.setIndexChangeListener(new SideBar.indexChangeListener() {
                                @Override
                                public void indexChanged(String tag) {
                                    // mAdapter stays null until the first material response
                                    // arrives with code 200 or refresh runs.
                                    if (mAdapter != null) {
                                        List<MaterialBeen> mDatas = mAdapter.getDataList();
                                        int size = mDatas.size();
                                        if (!TextUtils.isEmpty(tag) && size > 0) {
                                            for (int i = 0; i < size; i++)
                                                if (mDatas.get(i).isHeader()) {
                                                    if (mDatas.get(i).getTag().equals(tag)) {
                                                        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                                                        layoutManager.scrollToPositionWithOffset(i, 0);
                                                        break;
                                                    }
                                                }
                                        }
                                    }
                                }
                            });

                            // A LinearLayoutManager is required because the side bar handler casts
                            // to it to call scrollToPositionWithOffset.
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                            // Reaching the footer asks for the next page; refresh(false) appends
                            // rows instead of replacing them.
                            mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
                                @Override
                                public void loadMore() {
                                    refresh(false);
                                }
                            });
                            mRefreshLayout.setRefreshHandler(new RefreshHandler() {
                                @Override
                                public boolean checkCanDoRefresh(RefreshLayout frame, View content, View header) {
                                    // A pull-down refresh may start only when the content cannot
                                    // scroll further up (direction -1), that is, when the list is
                                    // at its top.
                                    return !ViewCompat.canScrollVertically(content, -1);
                                }

                                @Override
                                public void onRefreshBegin(RefreshLayout frame) {
                                    refresh(true);
                                }
                            });
                            // Tapping the error view switches to state 3 and reloads the first
                            // page.
                            mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mStateLayout.switchWithAnimation(3);
                                    refresh(true);
                                }
                            });

                            // The material list is parsed by hand here, while refresh uses Gson.
                            // Both paths set each item's tag to its name before the decoration
                            // sorts the list.
                            JsonObject searchResult = result.get(1);
                            int code = searchResult.get("code").getAsInt();
                            if (code == BaseResult.RESULT_OK) {
                                List<MaterialBeen> list = new ArrayList<>();
                                JsonArray dietList = searchResult.get("materialList").getAsJsonArray();
                                for (int i = 0, j = dietList.size(); i < j; i++) {
                                    JsonObject object = dietList.get(i).getAsJsonObject();
                                    MaterialBeen dietBeen = new MaterialBeen();
                                    list.add(dietBeen);

                                    dietBeen.name = object.get("name").getAsString();
                                    dietBeen.cover = object.get("cover").getAsString();
                                    dietBeen.material_id = object.get("material_id").getAsString();
                                }

                                for (MaterialBeen materialBeen : list) {
                                    materialBeen.setTag(materialBeen.name);
                                }

                                // The adapter takes pagecount and curpage from the response so
                                // that later refresh calls can compute the next page. The
                                // decoration is built on the adapter and sorted before both are
                                // attached.
                                mAdapter = getAdapter(list);
                                mAdapter.setPagecount(searchResult.get("pagecount").getAsInt());
                                mAdapter.setCurpage(searchResult.get("curpage").getAsInt());
                                mClassicItemDecoration = new ClassicItemDecoration(getBaseContext(), mAdapter);
                                mClassicItemDecoration.sort();
                                mRecyclerView.addItemDecoration(mClassicItemDecoration);
                                mRecyclerView.setAdapter(mAdapter);
                                mStateLayout.switchWithAnimation(0);
                                // The index bar is shown only once a list exists; refresh hides it
                                // again when a failed load leaves the list empty.
                                mIndexBar.setVisibility(View.VISIBLE);
                            } else if (code == BaseResult.RESULT_ERR) {
                                mStateLayout.switchWithAnimation(1);
                                App.showMsg(searchResult.get("message").getAsString());
                            } else if (code == BaseResult.RESULT_MISS_PARAM) {
                                App.showMsg(searchResult.get("message").getAsString());
                                mStateLayout.switchWithAnimation(1);
                            } else if (code == BaseResult.RESULT_WITHOUT_LOGIN) {
                                // Without a login, the local user is signed out before the message
                                // and the error state are shown.
                                UserHelper.getInstance().setLoginOut();
                                App.showMsg(searchResult.get("message").getAsString());
                                mStateLayout.switchWithAnimation(1);
                            } else {
                                App.showMsg("请求失败");
                                mStateLayout.switchWithAnimation(1);
                            }
                        }
                    }
                });
    }

    /**
     * With isRefresh true, the list is replaced with the first page. With false, the next page is
     * appended. If mAdapter is not set yet, an empty one is created first, since the page number
     * comes from it.
     */
    protected void refresh(final boolean isRefresh) {
        // This handles a first material response that was not RESULT_OK: the views exist but no
        // adapter does, so an empty adapter and its decoration are attached before the page index
        // is read from it. mRecyclerView must already be set, so refresh can only run after
        // initView's onNext.
        if (mAdapter == null) {
            mAdapter = getAdapter(new ArrayList<MaterialBeen>());
            mClassicItemDecoration = new ClassicItemDecoration(getBaseContext(), mAdapter);
            mRecyclerView.addItemDecoration(mClassicItemDecoration);
            mRecyclerView.setAdapter(mAdapter);
        }
        // The page index goes into the shared map before the call, so the request carries the
        // current filters plus this page.
        mMap.put("curpage", mAdapter.nextIndex(isRefresh));

        Api.getIntance().getService().material(mMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonObject>getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    // On failure, a first-page refresh ends the pull animation and shows the error
                    // state. The list then decides the footer: an empty list shows the error state
                    // and hides the index bar; a list with pages left keeps the footer loading; a
                    // list at its last page shows the end footer and copies the tag banner into
                    // the empty view.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isRefresh) mRefreshLayout.refreshComplete();
                        if (isRefresh) {
                            mRefreshLayout.refreshComplete();
                            mStateLayout.switchWithAnimation(1);
                        }
                        if (mAdapter.getDataList().isEmpty()) {
                            mStateLayout.switchWithAnimation(1);
                            if (mIndexBar.getVisibility() == View.VISIBLE) {
                                mIndexBar.setVisibility(View.GONE);
                            }
                        } else if (mAdapter.getCurpage() < mAdapter.getPagecount()) {
                            mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_LOADING);
                        } else {
                            mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_EMPTY);
                            tags_container2.setVisibility(tags_container.getVisibility());
                            tags_content2.setText(tags_content.getText());
                        }
                    }

                    // The pull animation is ended and the index bar shown before the base class
                    // handles the response.
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        if (isRefresh)
                            mRefreshLayout.refreshComplete();
                        if (mIndexBar.getVisibility() == View.GONE)
                            mIndexBar.setVisibility(View.VISIBLE);
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected void onSuccess(JsonObject jsonObject) {
                        // The page counters are stored first because the footer status chosen
                        // below compares them.
                        mAdapter.setPagecount(jsonObject.get("pagecount").getAsInt());
                        mAdapter.setCurpage(jsonObject.get("curpage").getAsInt());

                        Gson gson = new Gson();
                        // Gson maps each entry of materialList onto a MaterialBeen, whose name,
                        // cover and material_id fields the row adapter reads.
                        List<MaterialBeen> data = gson.fromJson(jsonObject.get("materialList"), new TypeToken<List<MaterialBeen>>() {
                        }.getType());

                        for (MaterialBeen materialBeen : data) {
                            materialBeen.setTag(materialBeen.name);
                        }

                        // For a first-page result, an empty page clears the list, shows state 2
                        // and copies the tag banner into the empty view. Otherwise the list is
                        // replaced and re-sorted, and the footer is hidden only at the last page.
                        // For example, curpage 1 of pagecount 3 keeps the footer loading, while 3
                        // of 3 dismisses it.
                        if (isRefresh) {
                            if (data.isEmpty()) {
                                mAdapter.getDataList().clear();
                                mAdapter.notifyDataSetChanged();

                                mStateLayout.switchWithAnimation(2);
                                tags_container2.setVisibility(tags_container.getVisibility());
                                tags_content2.setText(tags_content.getText());
                            } else {
                                mStateLayout.switchWithAnimation(0);
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(data);
                                mClassicItemDecoration.sort();
                                mAdapter.notifyDataSetChanged();

                                mRecyclerView.setLoadMoreStatus(mAdapter.getCurpage() >= mAdapter.getPagecount() ? OOFootView.SATUS_DISMISS : OOFootView.SATUS_LOADING);
                            }
                        } else {
                            // For a load-more result, an empty page just hides the footer.
                            // Otherwise the rows are appended and re-sorted, and at the last page
                            // the end footer is shown with the tag banner copied. For example,
                            // curpage 2 of 3 keeps loading, while 3 of 3 shows the end footer.
                            if (data.isEmpty()) {
                                mRecyclerView.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                            } else {
                                mAdapter.getDataList().addAll(data);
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
     * Each row shows the cover image and the name. Tapping a row opens RisaMaterialActivity with
     * the name as "title" and material_id as "data".
     */
    protected CommonAdapter<MaterialBeen> getAdapter(List<MaterialBeen> dataList) {
        return new CommonAdapter<MaterialBeen>(dataList, R.layout.item_classic_medicine_record_home) {
            @Override
            public void convert(CommonHolder holder, final MaterialBeen item, int position) {
                ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.cover);

                holder.setText(R.id.title, item.name);

                holder.setOnConvertViewClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getThis() supplies the activity, because this inside the anonymous
                        // listener refers to the listener.
                        ActivityCompat.startActivity(getThis(), new Intent(getBaseContext(), RisaMaterialActivity.class)
                                .putExtra("title", item.name)
                                .putExtra("data", item.material_id), null);
                    }
                });
            }
        };
    }

    /**
     * Opens the search screen. The view binder wires this to nav_menu_icon only when that view
     * exists in the layout.
     */
    @Nullable
    @OnClick(R.id.nav_menu_icon)
    public void click() {
        Intent intent = new Intent(getBaseContext(), CPMedicineSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the banner text from the current selections of both panels. Each group with active
     * children adds its header, a colon, its titles joined by 、 and two tab characters. The effect
     * group's header is empty, so the literal 功效 is written instead. For example, choosing 寒 and 温
     * starts the text with "性:寒、温". With nothing selected the banner is hidden.
     */
    private void checkTags() {
        StringBuilder builder = new StringBuilder();

        List<DietGroupEntiy> datas = adapter_性味.getDatas();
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
            // temp always ends in 、 when it is not empty, so cutting the last character removes
            // only that separator.
            if (!TextUtils.isEmpty(temp)) {
                builder.append(entiy.getHeader()).append(":").append(temp.substring(0, temp.length() - 1)).append("\t\t");
            }
        }

        datas = adapter_品类.getDatas();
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

        String tags = builder.toString();

        if (TextUtils.isEmpty(tags)) {
            tags_container.setVisibility(View.GONE);
        } else {
            tags_container.setVisibility(View.VISIBLE);
            tags_content.setText(tags);
        }
    }

    /**
     * Sets every selection in both panels to INACTIVE, empties the three filter values instead of
     * removing them, hides the banner and reloads the first page. The empty-view copy of the
     * banner is updated by refresh only when that load ends empty or at its last page.
     */
    private void clearTags() {
        List<DietGroupEntiy> datas = adapter_性味.getDatas();
        for (DietGroupEntiy entiy : datas) {
            LinkedHashMap<Integer, State> itemList = entiy.getItemList();
            Set<Integer> keySet = itemList.keySet();
            for (int i : keySet) {
                if (itemList.get(i).equals(State.ACTIVE)) {
                    itemList.put(i, State.INACTIVE);
                }
            }
        }

        datas = adapter_品类.getDatas();
        for (DietGroupEntiy entiy : datas) {
            LinkedHashMap<Integer, State> itemList = entiy.getItemList();
            Set<Integer> keySet = itemList.keySet();
            for (int i : keySet) {
                if (itemList.get(i).equals(State.ACTIVE)) {
                    itemList.put(i, State.INACTIVE);
                }
            }
        }

        // Both adapters are fully redrawn because any number of children may have changed.
        adapter_性味.notifyDataSetChanged();
        adapter_品类.notifyDataSetChanged();

        // Empty strings are sent for these keys, the same as what a submit with no selection
        // writes.
        mMap.put("property", "");
        mMap.put("flavor", "");
        mMap.put("effect", "");

        tags_container.setVisibility(View.GONE);
        refresh(true);
    }
}
