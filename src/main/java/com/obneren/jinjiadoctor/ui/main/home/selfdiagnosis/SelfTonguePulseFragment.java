/*
 * Shows three selectable symptom lists fetched in one request and passes the picks on to a result
 * fragment. initView finds three RecyclerViews inside the state layout's content view, attaches
 * adapters and calls refresh. The response fills the adapters through replace and switches the
 * layout between content and error. Each adapter keeps a position-to-State map that replace
 * resets, taps edit and getSelectedList reads. click merges the first two lists' picks into one
 * selection, keeps the third list's picks as a second, and opens the result fragment over this
 * one.
 */
package com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.SelfDiagnosisBodySymptomBeen;
import com.obneren.jinjiadoctor.ui.main.classic.RisaPulseActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaTongueActivity;
import com.obneren.jinjiadoctor.ui.main.home.State;
import com.obneren.jinjiadoctor.util.ImageUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelfTonguePulseFragment extends BaseFragment {
    public static final String TAG = "PatientFragment";
    @Bind(R.id.content_container)
    SimpleStateLayout mContainer;
    private FurAdapter mFurAdapter;
    private RecyclerView mFurRecyclerView;
    /**
     * A second FurAdapter, so this list gets the same single-pick rules, item layout and
     * long-press target as mFurAdapter.
     */
    private FurAdapter mBodyAdapter;
    private RecyclerView mBodyRecyclerView;
    private TongueAdapter mTongueAdapter1;
    private RecyclerView mTongueRecyclerView1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_diagnosis_second, container, false);
    }

    @Override
    protected void initView() {
        // The lists sit inside the state layout's content view, so mContainer must already be
        // bound before initView looks them up.
        mFurRecyclerView = (RecyclerView) mContainer.getContentView().findViewById(R.id.fur_recycler);
        mBodyRecyclerView = (RecyclerView) mContainer.getContentView().findViewById(R.id.body_recycler);
        mTongueRecyclerView1 = (RecyclerView) mContainer.getContentView().findViewById(R.id.tongue_recycler1);


        // Adapters start empty and are filled only when refresh succeeds.
        mFurRecyclerView.setAdapter(mFurAdapter = new FurAdapter());
        mBodyRecyclerView.setAdapter(mBodyAdapter = new FurAdapter());
        mTongueRecyclerView1.setAdapter(mTongueAdapter1 = new TongueAdapter());

        refresh();
    }

    private void refresh() {
        // The request runs on the io scheduler and results arrive on the main thread, which the
        // adapter and layout calls need; bindToLifecycle ties the subscription to this fragment's
        // lifecycle.
        Api.getIntance().getService().getTonguePulseSymptomList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // error state
                        mContainer.switchWithAnimation(1);
                    }

                    @Override
                    protected void onSuccess(JsonObject object) {

                        // When symptomList is missing or not an object, nothing is replaced and
                        // the layout keeps its current state.
                        if (object.has("symptomList") && object.get("symptomList").isJsonObject()
                                ) {

                            JsonObject jsonObject = object.get("symptomList").getAsJsonObject();
                            Gson gson = new Gson();
                            // Each of the three keys under symptomList holds an array parsed into
                            // a list of SelfDiagnosisBodySymptomBeen; the first two feed the
                            // FurAdapters and the third feeds the pulse adapter.
                            List<SelfDiagnosisBodySymptomBeen> furList = gson.fromJson(jsonObject.get("舌苔"), new TypeToken<List<SelfDiagnosisBodySymptomBeen>>() {
                            }.getType());
                            List<SelfDiagnosisBodySymptomBeen> bodyList = gson.fromJson(jsonObject.get("舌体"), new TypeToken<List<SelfDiagnosisBodySymptomBeen>>() {
                            }.getType());
                            List<SelfDiagnosisBodySymptomBeen> tongueList1 = gson.fromJson(jsonObject.get("脉象"), new TypeToken<List<SelfDiagnosisBodySymptomBeen>>() {
                            }.getType());


                            // replace also resets every selection, so a refresh clears earlier
                            // picks.
                            mFurAdapter.replace(furList);
                            mBodyAdapter.replace(bodyList);
                            mTongueAdapter1.replace(tongueList1);

                            // content state
                            mContainer.switchWithAnimation(0);
                        }
                    }
                });

    }

    @Override
    @OnClick(R.id.nav_back)
    @Nullable
    public void back() {
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.nav_menu_text)
    @Nullable
    public void click() {
        BaseFragment baseFragment = new SelfResultFragment();

        // getSelectedList builds a new ArrayList on each call, so appending the second adapter's
        // picks changes neither adapter's state.
        ArrayList<SelfDiagnosisBodySymptomBeen> selectedList = mFurAdapter.getSelectedList();
        selectedList.addAll(mBodyAdapter.getSelectedList());
        ArrayList<SelfDiagnosisBodySymptomBeen> selectedList2 = mTongueAdapter1.getSelectedList();

        // The result fragment opens only when at least one item is picked across all three lists;
        // otherwise a message is shown and nothing else happens.
        if (selectedList.isEmpty() && selectedList2.isEmpty()) {
            App.showMsg("请至少选择一项症状");
        } else {
            // Copies this fragment's own arguments so whatever its caller passed travels on to
            // SelfResultFragment along with the two selection lists.
            Bundle bundle = new Bundle(getArguments());
            bundle.putParcelableArrayList("PatientFragment1", selectedList);
            bundle.putParcelableArrayList("PatientFragment2", selectedList2);
            baseFragment.setArguments(bundle);

            // This fragment is hidden rather than removed, so popping the back-stack entry named
            // after this class shows it again.
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, baseFragment)
                    .hide(this)
                    .show(baseFragment)
                    .addToBackStack(getClass().getSimpleName())
                    .commit();

        }
    }


    /**
     * Single-choice adapter: at most one position is ACTIVE at a time, a tap toggles it, and a
     * long press opens RisaTongueActivity for the item.
     */
    private class FurAdapter extends CommonAdapter<SelfDiagnosisBodySymptomBeen> {
        /**
         * Maps position to selection state; replace fills it with positions 0 to n-1 as INACTIVE,
         * so iteration order matches list order.
         */
        private LinkedHashMap<Integer, State> mItemList = new LinkedHashMap<>();

        public FurAdapter() {
            super(new ArrayList<SelfDiagnosisBodySymptomBeen>(), R.layout.item_self_diagnosis_second_body_tongue);
        }

        @Override
        public void convert(final CommonHolder holder, final SelfDiagnosisBodySymptomBeen item, int position) {
            // Positions absent from the map would keep whatever selected flag the recycled view
            // had; after replace every position is present.
            if (mItemList.containsKey(holder.getAdapterPosition())) {
                if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {
                    holder.getView(R.id.title).setSelected(true);
                } else {
                    holder.getView(R.id.title).setSelected(false);
                }
            }

            ImageUtil.setPicture((ImageView) holder.getView(R.id.picture), item.pictures);
            holder.setText(R.id.title, item.name);

            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the active item clears it; tapping any other first sets all to
                    // INACTIVE and then marks this one, e.g. with 1 active, tapping 3 leaves only
                    // 3 active.
                    if (mItemList.containsKey(holder.getAdapterPosition())) {
                        if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {
                            mItemList.put(holder.getAdapterPosition(), State.INACTIVE);
                        } else {
                            for (int pos : mItemList.keySet()) {
                                mItemList.put(pos, State.INACTIVE);
                            }
                            mItemList.put(holder.getAdapterPosition(), State.ACTIVE);
                        }
                    }

                    // Rebinds every row so convert repaints each title from the map.
                    notifyDataSetChanged();
                }
            });
            holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    ActivityCompat.startActivity(SelfTonguePulseFragment.this.getActivity(), new Intent(SelfTonguePulseFragment.this.getContext(), RisaTongueActivity.class)
                                    .putExtra("title", item.name)
                                    .putExtra("data", item.related_id)
                            , null);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });

        }

        @Override
        public void replace(List<SelfDiagnosisBodySymptomBeen> list) {
            super.replace(list);
            mItemList.clear();
            for (int i = 0, j = list.size(); i < j; ++i) {
                mItemList.put(i, State.INACTIVE);
            }
        }

        /**
         * Walks the map in insertion order, so picks come out in list order.
         */
        public ArrayList<SelfDiagnosisBodySymptomBeen> getSelectedList() {
            ArrayList<SelfDiagnosisBodySymptomBeen> data = new ArrayList<>();
            for (Map.Entry<Integer, State> item : mItemList.entrySet()) {
                if (item.getValue().equals(State.ACTIVE)) {
                    data.add(mDatas.get(item.getKey()));
                }
            }
            return data;
        }
    }

    /**
     * Pulse-list adapter whose selected state is painted on the whole row rather than the title,
     * and whose long press opens RisaPulseActivity.
     */
    private class TongueAdapter extends CommonAdapter<SelfDiagnosisBodySymptomBeen> {

        private LinkedHashMap<Integer, State> mItemList = new LinkedHashMap<>();

        public TongueAdapter() {
            super(new ArrayList<SelfDiagnosisBodySymptomBeen>(), R.layout.item_self_diagnosis_symptom_last);
        }

        @Override
        public void convert(final CommonHolder holder, final SelfDiagnosisBodySymptomBeen item, int position) {

            if (mItemList.containsKey(holder.getAdapterPosition())) {
                if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {
                    holder.itemView.setSelected(true);
                } else {
                    holder.itemView.setSelected(false);
                }
            }

            holder.setText(R.id.title, item.name);
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemList.containsKey(holder.getAdapterPosition())) {
                        if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {
                            mItemList.put(holder.getAdapterPosition(), State.INACTIVE);
                        } else {

                            // only one item per sub group, at most two in total
                            int count = 0;
                            // Same-subGroup items are cleared before counting, so a new pick
                            // replaces a sibling. Example: A and B share subGroup x, C is y, D is
                            // z; with A and C active, tapping B clears A, counts 1 and activates
                            // B; with B and C active, tapping D counts 2, shows the message and
                            // returns before notifyDataSetChanged.
                            for (int pos : mItemList.keySet()) {
                                if (TextUtils.equals(mDatas.get(pos).subGroup, item.subGroup)) {
                                    mItemList.put(pos, State.INACTIVE);
                                }
                                if (mItemList.get(pos).equals(State.ACTIVE)) {
                                    ++count;
                                }
                            }
                            if (count >= 2) {
                                App.showMsg("最多选择两个");
                                return;
                            }
                            mItemList.put(holder.getAdapterPosition(), State.ACTIVE);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    ActivityCompat.startActivity(SelfTonguePulseFragment.this.getActivity(), new Intent(SelfTonguePulseFragment.this.getContext(), RisaPulseActivity.class)
                                    .putExtra("title", item.name)
                                    .putExtra("data", item.related_id)
                            , null);
                    return true;
                }
            });
        }

        @Override
        public void replace(List<SelfDiagnosisBodySymptomBeen> list) {
            super.replace(list);
            mItemList.clear();
            for (int i = 0, j = list.size(); i < j; ++i) {
                mItemList.put(i, State.INACTIVE);
            }
        }

        /**
         * Positions of ACTIVE entries in map order; getSelectedItemList just forwards here.
         */
        List<Integer> getSelectedItemListInternal() {
            List<Integer> items = new ArrayList<>();
            for (Map.Entry<Integer, State> item : mItemList.entrySet()) {
                if (item.getValue().equals(State.ACTIVE)) {
                    items.add(item.getKey());
                }
            }
            return items;
        }

        public List<Integer> getSelectedItemList() {
            return getSelectedItemListInternal();
        }

        /**
         * Replaces the selection map with the caller's; convert and taps read it from then on, and
         * the next replace clears and refills whichever map is set.
         */
        public void setItemList(LinkedHashMap<Integer, State> itemList) {
            this.mItemList = itemList;
        }

        /**
         * Same walk as FurAdapter.getSelectedList, giving a new list of the picked items in
         * position order.
         */
        public ArrayList<SelfDiagnosisBodySymptomBeen> getSelectedList() {
            ArrayList<SelfDiagnosisBodySymptomBeen> datas = new ArrayList<>();
            for (Map.Entry<Integer, State> item : mItemList.entrySet()) {
                if (item.getValue().equals(State.ACTIVE)) {
                    datas.add(mDatas.get(item.getKey()));
                }
            }
            return datas;
        }

    }
}
