/*
 * First step of constitution identification. The fragment first checks that the server reports a
 * default patient whose status is "normal"; otherwise it opens the patient screen and finishes the
 * activity. Once that check passes, it loads the option list, turns each category into a group of
 * selectable options and shows them in a grouped four-column grid. Taps toggle a per-group
 * selection map that the adapter reads when drawing each child. The menu button joins the option
 * ids of all selected children into a comma-separated string and hands it to
 * ConstitutionLastFragment, which is added on top while this fragment stays hidden on the back
 * stack.
 */
package com.obneren.jinjiadoctor.ui.main.home.constitution;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.SelfConstitutionBeen;
import com.obneren.jinjiadoctor.ui.main.home.State;
import com.obneren.jinjiadoctor.ui.main.home.patient.PatientFragment;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.decorations.GridDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 体质辨识第一步
 */
public class ConstitutionFirstFragment extends BaseFragment {

    public static final String TAG = "com.obneren.jinjiadoctor.ui.main.home.constitution.ConstitutionFirstFragment";
    @Bind(R.id.content_container)
    SimpleStateLayout mContainer;
    /**
     * Looked up from the state layout's content view in initView rather than bound by ButterKnife.
     * refresh() gives it a layout manager and adapter only once the option data arrives.
     */
    private RecyclerView mRecyclerView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initView expects this layout to hold R.id.content_container, whose content view contains
        // R.id.recycler.
        return inflater.inflate(R.layout.fragment_constitution_second, container, false);
    }

    @Override
    protected void initView() {
        // Runs after ButterKnife has filled mContainer. The patient check starts last, so the grid
        // has no adapter until both requests succeed.
        mRecyclerView = (RecyclerView) mContainer.getContentView().findViewById(R.id.recycler);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        // 8dp white gaps between cells plus 20dp side padding keep the option grid away from the
        // screen edges.
        mRecyclerView.addItemDecoration(new GridDecoration(UIUtils.dp2px(getContext(), 8), Color.WHITE));
        mRecyclerView.setPadding(UIUtils.dp2px(getContext(), 20), 0, UIUtils.dp2px(getContext(), 20), 0);
        getDefaultPatientInfo();
    }

    private void getDefaultPatientInfo() {
        // Gate request: options are only loaded once a usable default patient is confirmed.
        Api.getIntance().getService().getDefaultPatientInfo()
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
                        // Continues only when patientInfo is a JSON object whose status string
                        // equals "normal". Any other shape, including a JSON null, or any other
                        // status takes the else branch.
                        if ( object.get("patientInfo").isJsonObject() && TextUtils.equals("normal", object.get("patientInfo").getAsJsonObject().get("status").getAsString())) {
                            refresh();
                        } else {
                            // Without a usable patient, the user is sent to PatientFragment and
                            // the host activity is finished, so this screen is not returned to.
                            ActivityCompat.startActivity(getContext(), new Intent(getContext(), PatientFragment.class), null);
                            getActivity().finish();
                        }
                    }
                });
    }

    private void refresh() {
        Api.getIntance().getService().getOptionList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request switches the state layout to index 1, while success
                        // uses index 0.
                        mContainer.switchWithAnimation(1);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        mContainer.switchWithAnimation(0);

                        // optionList maps each category name to an array of option objects. Gson
                        // keeps key insertion order, so groups appear in the order the server sent
                        // them.
                        JsonObject optionList = o.get("optionList").getAsJsonObject();

                        final ArrayList<GroupEntiy> mDatas = new ArrayList<>();
                        for (Map.Entry<String, JsonElement> entry : optionList.entrySet()) {
                            JsonArray temp = entry.getValue().getAsJsonArray();
                            // The size constructor seeds one INACTIVE entry per option, keyed 0 to
                            // size-1, so the selection map lines up by index with the children
                            // list filled just below.
                            GroupEntiy aDefault = new GroupEntiy(temp.size());
                            mDatas.add(aDefault);

                            ArrayList<SelfConstitutionBeen> children = new ArrayList<>();
                            aDefault.setHeader(entry.getKey());
                            aDefault.setChildren(children);

                            for (int tc = 0, tl = temp.size(); tc < tl; tc++) {
                                JsonObject t = temp.get(tc).getAsJsonObject();
                                SelfConstitutionBeen item = new SelfConstitutionBeen();
                                children.add(item);
                                // Each option object must supply category_id, name, option_id and
                                // symptom_id. category_title is copied from the group key rather
                                // than read from the option.
                                item.category_id = t.get("category_id").getAsString();
                                item.category_title = entry.getKey();
                                item.name = t.get("name").getAsString();
                                item.option_id = t.get("option_id").getAsString();
                                item.symptom_id = t.get("symptom_id").getAsString();
                            }
                        }
                        // The adapter holds the same mDatas list that the click listener below
                        // mutates, so toggles are seen both when drawing and later in click().
                        adapter = new GroupedListAdapter(getContext(), mDatas);
                        // Lays the options out four per row.
                        GroupedGridLayoutManager manager = new GroupedGridLayoutManager(getContext(), 4, adapter);
                        mRecyclerView.setLayoutManager(manager);
                        mRecyclerView.setAdapter(adapter);

                        adapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
                            @Override
                            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                                GroupEntiy entiy = mDatas.get(groupPosition);
                                // Toggle example: with states {0: INACTIVE, 1: INACTIVE}, a tap on
                                // child 1 stores ACTIVE at key 1, and a second tap restores
                                // INACTIVE. changeChild then rebinds only that cell so its
                                // selected look updates.
                                if (entiy.mItemList.get(childPosition).equals(State.ACTIVE)) {
                                    entiy.mItemList.put(childPosition, State.INACTIVE);
                                } else {
                                    entiy.mItemList.put(childPosition, State.ACTIVE);
                                }
                                adapter.changeChild(groupPosition, childPosition);
                            }
                        });


                    }
                });
    }
    /**
     * Null until the option list has loaded. click() reads the selection through it.
     */
    private GroupedListAdapter adapter;
    /**
     * Builds the selection string in group order, then in child-index order within each group,
     * because both the list and each LinkedHashMap keep insertion order.
     */
    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {
        BaseFragment fragment = new ConstitutionLastFragment();
        // the option list may not be loaded yet
        ArrayList<GroupEntiy> datas = adapter != null ? adapter.mDatas : new ArrayList<GroupEntiy>();
        SpannableStringBuilder builder = new SpannableStringBuilder();

        for (int c = 0, l = datas.size(); c < l; c++) {
            LinkedHashMap<Integer, State> map = datas.get(c).mItemList;
            for (int key : map.keySet()) {
                if (map.get(key).equals(State.ACTIVE)) {
                    // Example: if options with ids "3" and "7" are active, the builder holds
                    // "3,7," and the trailing comma is removed below, leaving "3,7".
                    builder.append(datas.get(c).getChildren().get(key).option_id).append(",");
                }
            }
        }
        // Strips the final comma. With nothing selected the builder is empty and is left
        // unchanged.
        if (builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }
        if (builder.length() == 0) {
            // No option chosen: a prompt is shown and the user stays on this step.
            App.showMsg("请选择至少一项");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("data", builder.toString());
            fragment.setArguments(bundle);
            // The next step is added over this one and this fragment is only hidden. Popping the
            // back stack therefore returns here with the grid and selections kept.
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .hide(this)
                    .show(fragment)
                    .addToBackStack(this.getClass().getSimpleName())
                    .commit();
        }
    }

    /**
     * 对应每一组的数据
     */
    private class GroupEntiy {
        private String header;
        private ArrayList<SelfConstitutionBeen> children;
        /**
         * Selection state per child, keyed by child index. A key must exist for every child,
         * because the adapter and the click listener call get(...).equals(...) on it.
         */
        private LinkedHashMap<Integer, State> mItemList = new LinkedHashMap<>();

        /**
         * Seeds the map from the given children. refresh() uses the size constructor instead and
         * sets header and children afterwards.
         */
        public GroupEntiy(String header, ArrayList<SelfConstitutionBeen> children) {
            this.header = header;
            this.children = children;
            for (int a = 0, l = children.size(); a < l; a++) {
                mItemList.put(a, State.INACTIVE);
            }
        }

        public GroupEntiy(int size) {
            for (int b = 0; b < size; b++) {
                mItemList.put(b, State.INACTIVE);
            }
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public ArrayList<SelfConstitutionBeen> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<SelfConstitutionBeen> children) {
            this.children = children;
        }
    }

    /**
     * Each group shows one header with the category name and its options as children, with no
     * footer.
     */
    private class GroupedListAdapter extends GroupedRecyclerViewAdapter {
        ArrayList<GroupEntiy> mDatas;

        public GroupedListAdapter(Context context, ArrayList<GroupEntiy> mDatas) {
            super(context);
            this.mDatas = mDatas;

        }

        @Override
        public int getGroupCount() {

            return mDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count comes from the children list, while selection lookups use mItemList,
            // so the two must have the same size.
            return mDatas.get(groupPosition).children.size();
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
            return R.layout.view_constitution_head;
        }

        @Override
        public int getFooterLayout(int viewType) {
            return 0;
        }

        @Override
        public int getChildLayout(int viewType) {
            return R.layout.item_archive_self_diagnosis_info_content;
        }

        @Override
        public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
            TextView t = holder.get(R.id.title);
            t.setText(mDatas.get(groupPosition).getHeader());
        }

        @Override
        public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

        }

        @Override
        public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
            TextView t = holder.get(R.id.title);
            SelfConstitutionBeen item = mDatas.get(groupPosition).getChildren().get(childPosition);
            t.setText(item.name);
            // The selected flag mirrors this child's ACTIVE or INACTIVE entry. It is set in both
            // branches because a holder may be reused for a different child.
            if (mDatas.get(groupPosition).mItemList.get(childPosition).equals(State.ACTIVE)) {
                t.setSelected(true);
            } else {
                t.setSelected(false);
            }
        }
    }


}
