/*
 * Drives the first self-diagnosis step: after loading the default patient it lists body parts in
 * one list and, for the active part, its symptoms. Some symptoms are groups that show a horizontal
 * list of sub-symptoms. Selections live in per-part maps kept in mParentArray under the body part
 * id. The content adapter and each sub-adapter write into those same map objects, so the stored
 * state stays current without copying back. Calls must run getDefaultPatientInfo, then refreshTag,
 * then refreshContent, because the symptom request needs the patient id. click() flattens every
 * stored selection and hands it to the next step.
 */
package com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.SelfDiagnosisBodyPartBeen;
import com.obneren.jinjiadoctor.data.SelfDiagnosisBodySymptomBeen;
import com.obneren.jinjiadoctor.ui.main.classic.symptom.RisaSymptomActivity;
import com.obneren.jinjiadoctor.ui.main.home.State;
import com.obneren.jinjiadoctor.ui.main.home.patient.PatientFragment;
import com.obneren.jinjiadoctor.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;
import me.oo.recyclerview.decorations.LinearDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelfBodyFragment extends BaseFragment {
    /**
     * Also used as the bundle key under which click() passes the selected symptom list to the next
     * fragment.
     */
    public static final String TAG = "com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis.SelfBodyFragment";
    @Bind(R.id.tag_fragment_container)
    SimpleStateLayout mTagContainer;
    @Bind(R.id.content_fragment_container)
    SimpleStateLayout mContentContainer;
    private RecyclerView mTagRecyclerView;
    private RecyclerView mContentRecyclerView;
    private FirstContentAdapter mContentAdapter;
    private FirstTagAdapter mTagAdapter;
    /**
     * Keyed by body_part_id. Each value maps a plain symptom's name or a group's name to an inner
     * map of chosen name to symptom id; a plain symptom's inner map holds only itself.
     */
    private SparseArray<Map<String, Map<String, Integer>>> mParentArray = new SparseArray<>();
    /**
     * Set only when the default patient's status is "normal"; refreshContent parses it as an
     * integer for every symptom request.
     */
    private String mPatientId;
    /**
     * The body part whose symptoms were last requested; responses for other parts are ignored.
     */
    private int mCurrentBodyPartId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_diagnosis_first, container, false);
    }

    @Override
    protected void initView() {
        // Both state layouts wrap a content view that holds a recycler with id recycler, so each
        // list is found inside its own container.
        mTagRecyclerView = (RecyclerView) mTagContainer.getContentView().findViewById(R.id.recycler);
        mContentRecyclerView = (RecyclerView) mContentContainer.getContentView().findViewById(R.id.recycler);

        mTagRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));
        mContentRecyclerView.addItemDecoration(new LinearDecoration(LinearLayoutManager.VERTICAL));

        //切换部位
        mTagRecyclerView.setAdapter(mTagAdapter = new FirstTagAdapter() {
            @Override
            public void refresh(SelfDiagnosisBodyPartBeen oldItem, SelfDiagnosisBodyPartBeen newItem) {
                // Stores the outgoing part's selection map under its id; SparseArray.append
                // replaces an existing entry for the same key.
                mParentArray.append(Integer.parseInt(oldItem.body_part_id), mContentAdapter.getSelectArray());
                // A part visited for the first time gets a fresh empty map, which is stored at
                // once so later edits through the adapter persist.
                Map<String, Map<String, Integer>> map = mParentArray.get(Integer.parseInt(newItem.body_part_id), new HashMap<String, Map<String, Integer>>());
                mParentArray.append(Integer.parseInt(newItem.body_part_id), map);//保留原先的选项
                // From here on the content adapter edits this map in place, so mParentArray sees
                // the changes without a copy.
                mContentAdapter.setSelectArray(map);
                // Shows state 3 before the new request; refreshContent's response later switches
                // to 0, 1 or 2.
                mContentContainer.switchWithAnimation(3);//切换肌理该数据源
                refreshContent(Integer.parseInt(newItem.body_part_id));
            }
        });
        //切换症状内容
        mContentRecyclerView.setAdapter(mContentAdapter = new FirstContentAdapter());

        getDefaultPatientInfo();
    }

    private void getDefaultPatientInfo() {
        Api.getIntance()
                .getService()
                .getDefaultPatientInfo()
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
                        // Only a patientInfo object whose status is "normal" leads on to loading
                        // body parts; every other shape falls through.
                        if (object.get("patientInfo").isJsonObject()) {
                            JsonObject o = object.get("patientInfo").getAsJsonObject();
                            if (TextUtils.equals("normal", o.get("status").getAsString())) {
                                mPatientId = o.get("patient_id").getAsString();
                                refreshTag();
                                return;
                            }
                        }
                        //为空,或不是normal则直接到患者界面
                        ActivityCompat.startActivity(getContext(), new Intent(getContext(), PatientFragment.class), null);
                        getActivity().finish();
                    }
                });
    }

    private void refreshTag() {
        Api.getIntance()
                .getService()
                .getBodyParts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure only the tag container changes state; content stays as it
                        // was.
                        mTagContainer.switchWithAnimation(1);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        Gson gson = new Gson();
                        List<SelfDiagnosisBodyPartBeen> tagList = gson.fromJson(
                                o.get("bodyPartList"),
                                new TypeToken<List<SelfDiagnosisBodyPartBeen>>() {
                                }.getType());
                        // Maps adapter position to state with only the first part active. For
                        // example, 3 parts give {0: ACTIVE, 1: INACTIVE, 2: INACTIVE}.
                        LinkedHashMap<Integer, State> mItemList = new LinkedHashMap<>(tagList.size());
                        for (int i = 0, j = tagList.size(); i < j; i++) {
                            mItemList.put(i, State.INACTIVE);
                        }
                        mItemList.put(0, State.ACTIVE);
                        // replace must run before setItemList, because replace clears and refills
                        // the adapter's current map as all INACTIVE; the reverse order would wipe
                        // the ACTIVE mark.
                        mTagAdapter.replace(tagList);
                        mTagAdapter.setItemList(mItemList);
                        mTagAdapter.notifyDataSetChanged();
                        //切换数据源
                        mTagContainer.switchWithAnimation(
                                tagList.isEmpty() ?
                                        2 :
                                        0);
                        // With no parts there is nothing to load, so the content container is left
                        // untouched.
                        if (tagList.isEmpty()) {
                            return;
                        }
                        //缓存初始数据源
                        mParentArray.append(Integer.parseInt(tagList.get(0).body_part_id),
                                mContentAdapter.getSelectArray());
                        //查询初始内容内容
                        refreshContent(Integer.parseInt(tagList.get(0).body_part_id));
                        //切换数据源
                        mContentContainer.switchWithAnimation(3);
                    }
                });
    }

    private void refreshContent(final int body_part_id) {
        // Recorded before the request; both callbacks compare their captured id with it. If part 5
        // is requested and then 7, a late reply for 5 sees 5 != 7 and is dropped.
        mCurrentBodyPartId = body_part_id;
        //请求部位的症状
        Api.getIntance()
                .getService()
                .getBodySymptomList(body_part_id, Integer.valueOf(mPatientId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (body_part_id != mCurrentBodyPartId) {
                            return;
                        }
                        mContentContainer.switchWithAnimation(1);
                    }

                    @Override
                    protected void onSuccess(JsonObject o) {
                        if (body_part_id != mCurrentBodyPartId) {
                            return;
                        }
                        Gson gson = new Gson();
                        List<SelfDiagnosisBodySymptomBeen> dataList = gson.fromJson(o.get("symptomList"),
                                new TypeToken<List<SelfDiagnosisBodySymptomBeen>>() {
                                }.getType());
                        // Merges sub-symptom groups: each key of subSymptomList is matched against
                        // the first symptom whose group_name equals it.
                        if (o.has("subSymptomList") && o.get("subSymptomList").isJsonObject()) {
                            JsonObject subSymptomList = o.get("subSymptomList").getAsJsonObject();
                            for (Map.Entry<String, JsonElement> next : subSymptomList.entrySet()) {
                                // The label sits on the inner loop, so break next ends only the
                                // search for this key and the outer loop moves on to the next
                                // group.
                                next:
                                for (SelfDiagnosisBodySymptomBeen been : dataList) {
                                    if (TextUtils.equals(been.group_name, next.getKey())) {
                                        // The group's name becomes its display name and its key in
                                        // the selection map.
                                        been.name = been.group_name;
                                        been.subList = gson.fromJson(next.getValue(),
                                                new TypeToken<List<SelfDiagnosisBodySymptomBeen>>() {
                                                }.getType());
                                        // A group is marked significant as soon as one sub-symptom
                                        // has is_significant "1". For example, subs "0" and "1"
                                        // give the group "1".
                                        if (been.subList != null && !been.subList.isEmpty()) {
                                            for (SelfDiagnosisBodySymptomBeen sub : been.subList) {
                                                if (TextUtils.equals("1", sub.is_significant)) {
                                                    been.is_significant = "1";
                                                    break next;//一个即可,立马跳出
                                                }
                                            }
                                        }
                                        break next;
                                    }
                                }
                            }
                        }
                        mContentAdapter.replace(dataList);
                        //切换数据源
                        mContentContainer.switchWithAnimation(
                                dataList.isEmpty() ?
                                        2 :
                                        0);
                    }
                });
    }

    @Nullable
    @OnClick(R.id.nav_menu_text)
    public void click() {//第二步
        // Walks every stored part map, then each name, then each chosen entry, building one bean
        // per selected symptom. For example, {5: {"A": {"A": 12}, "G": {"g1": 30}}} yields beans
        // (A, 12) and (g1, 30).
        SelfTonguePulseFragment fragment = new SelfTonguePulseFragment();
        SparseArray<Map<String, Map<String, Integer>>> array = mParentArray;
        ArrayList<SelfDiagnosisBodySymptomBeen> arrayList = new ArrayList<>();
        for (int i = 0, j = array.size(); i < j; i++) {
            Map<String, Map<String, Integer>> map = array.valueAt(i);
            for (String key : map.keySet()) {
                Map<String, Integer> subMap = map.get(key);//符合条件的二级菜单
                for (String subKey : subMap.keySet()) {
                    SelfDiagnosisBodySymptomBeen been = new SelfDiagnosisBodySymptomBeen();
                    been.name = subKey;
                    been.symptom_id = String.valueOf(subMap.get(subKey));
                    arrayList.add(been);
                }
            }
        }

        // Groups whose inner map is empty add no beans, so only real selections count toward this
        // check.
        if (arrayList.isEmpty()) {
            App.showMsg("请至少选择一项症状");
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(TAG, arrayList);
            // The fragment's own arguments are copied along with the selection list for the next
            // step.
            bundle.putAll(getArguments());
            fragment.setArguments(bundle);
            // The next fragment is added while this one is only hidden and put on the back stack,
            // so going back shows the earlier selections unchanged.
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .hide(this)
                    .show(fragment)
                    .addToBackStack(getClass().getSimpleName())
                    .commit();
        }
    }

    private abstract class FirstTagAdapter extends CommonAdapter<SelfDiagnosisBodyPartBeen> {

        /**
         * Adapter position to state; after refreshTag exactly one position is ACTIVE.
         */
        private LinkedHashMap<Integer, State> mItemList = new LinkedHashMap<>();

        public FirstTagAdapter() {
            super(new ArrayList<SelfDiagnosisBodyPartBeen>(), R.layout.item_self_diagnosis_first_body_part);
        }

        @Override
        public void convert(final CommonHolder holder, final SelfDiagnosisBodyPartBeen item, int position) {
            // Positions missing from the map keep whatever picture and selection the recycled view
            // already had.
            if (mItemList.containsKey(holder.getAdapterPosition())) {//恢复状态效果
                if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {
                    ImageUtil.setPicture(
                            (ImageView) holder.getView(R.id.picture),
                            item.icon_selected);
                    holder.itemView.setSelected(true);
                } else {
                    ImageUtil.setPicture(
                            (ImageView) holder.getView(R.id.picture),
                            item.icon_unselected);
                    holder.itemView.setSelected(false);
                }
            }
            holder.setText(R.id.title, item.name);
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemList.containsKey(holder.getAdapterPosition())) {
                        // Tapping the already active part returns before any refresh or redraw.
                        if (mItemList.get(holder.getAdapterPosition()).equals(State.ACTIVE)) {//就是选中本身则不做动作
                            return;
                        }
                        // If no position is marked active, position 0 is treated as the old one.
                        int oldPos = 0;
                        for (int pos : mItemList.keySet()) {
                            if (mItemList.get(pos).equals(State.ACTIVE)) {
                                oldPos = pos;
                                break;
                            }
                        }
                        mItemList.put(oldPos, State.INACTIVE);
                        mItemList.put(holder.getAdapterPosition(), State.ACTIVE);

                        // The states are swapped first, then the fragment is told about the old
                        // and new parts so it can save and swap selection maps.
                        refresh(getItemData(oldPos), getItemData(holder.getAdapterPosition()));
                    }

                    // Redraws every row so the icons follow the new states; this also runs for
                    // positions not in the map.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void replace(List<SelfDiagnosisBodyPartBeen> list) {
            super.replace(list);
            // Resets the current map to all INACTIVE for the new list, in place rather than by
            // making a new map.
            mItemList.clear();
            for (int i = 0, j = list.size(); i < j; i++) {
                mItemList.put(i, State.INACTIVE);
            }
        }

        /**
         * 改变子列表数据源
         *
         * @param oldItem
         * @param newItem
         */
        public abstract void refresh(SelfDiagnosisBodyPartBeen oldItem, SelfDiagnosisBodyPartBeen newItem);

        public void setItemList(LinkedHashMap<Integer, State> itemList) {
            mItemList = itemList;
        }

        /**
         * Collects the items marked ACTIVE, in map insertion order, from the adapter's data.
         */
        public ArrayList<SelfDiagnosisBodyPartBeen> getSelectedList() {
            ArrayList<SelfDiagnosisBodyPartBeen> selectedList = new ArrayList<>();
            for (Map.Entry<Integer, State> item : mItemList.entrySet()) {
                if (item.getValue().equals(State.ACTIVE)) {
                    selectedList.add(mDatas.get(item.getKey()));
                }
            }
            return selectedList;
        }
    }

    private class FirstContentAdapter extends CommonAdapter<SelfDiagnosisBodySymptomBeen> {
        /**
         * After setSelectArray this is the active part's map inside mParentArray, so every edit
         * here is kept per part.
         */
        private Map<String, Map<String, Integer>> mSelectArray = new HashMap<>();//筛选的子数据(子数据从父类中来,并永存,没有了父类,子类全没用)

        public FirstContentAdapter() {
            super(new ArrayList<SelfDiagnosisBodySymptomBeen>(), R.layout.item_self_diagnosis_first_body_symptom);
        }

        @Override
        public void convert(final CommonHolder holder, final SelfDiagnosisBodySymptomBeen item, int position) {
            holder.setText(R.id.title, item.name);
            final RecyclerView mRecycler = (RecyclerView) holder.getView(R.id.sub_recycler);
            final View mMore = holder.getView(R.id.more);
            final View mTitle = holder.getView(R.id.title);
            holder.setVisibility(R.id.rank,
                    TextUtils.equals(item.is_significant, "1") ?
                            View.VISIBLE : View.GONE);
            // A plain symptom is shown selected whenever its name is a key in the selection map.
            if (item.subList == null || item.subList.isEmpty()) {//二级否
                mMore.setVisibility(View.GONE);
                mRecycler.setVisibility(View.GONE);
                mTitle.setSelected(mSelectArray.containsKey(item.name));
            } else {//二级是
                mMore.setVisibility(View.VISIBLE);
                mRecycler.setLayoutManager(new LinearLayoutManager(mRecycler.getContext(), LinearLayoutManager.HORIZONTAL, false));
                // A group shows as selected and expanded only when at least one sub-symptom is
                // chosen.
                if (mSelectArray.containsKey(item.name)) {
                    Map<String, Integer> s = mSelectArray.get(item.name);
                    mMore.setSelected(s.size() > 0);
                    mTitle.setSelected(s.size() > 0);
                    mRecycler.setVisibility(s.size() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    mMore.setSelected(false);
                    mTitle.setSelected(false);
                    mRecycler.setVisibility(View.GONE);
                    // An empty inner map is stored under the group name so the sub-adapter below
                    // writes into a map that the fragment's mParentArray can reach.
                    mSelectArray.put(item.name, new HashMap<String, Integer>());
                }
                // A new sub-adapter is made on each bind; it gets the shared inner map and keeps
                // the group title's selected state in step with it.
                mRecycler.setAdapter(new FirstSubContentAdapter(item.subList, mSelectArray.get(item.name)) {
                    @Override
                    void changeParentStatus(boolean isSelected) {
                        mTitle.setSelected(isSelected);
                    }
                });
            }
            holder.setOnConvertViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain tap toggles the entry; a selection stores an inner map of the
                    // symptom to itself, such as "A" → {"A": 12}.
                    if (item.subList == null || item.subList.isEmpty()) {//此连击是普通选择
                        if (mSelectArray.containsKey(item.name)) {
                            mSelectArray.remove(item.name);
                            v.setSelected(false);
                        } else {
                            Map<String, Integer> map = new HashMap<>();
                            map.put(item.name, Integer.parseInt(item.symptom_id));
                            mSelectArray.put(item.name, map);
                            v.setSelected(true);
                        }
                        notifyDataSetChanged();
                    } else {
                        // Tapping a group only shows or hides its sub list and toggles the arrow;
                        // selection is unchanged and the view is reset on the next bind.
                        mMore.setSelected(!mMore.isSelected());
                        mRecycler.setVisibility(mRecycler.getVisibility() == View.VISIBLE ?
                                View.GONE : View.VISIBLE);
                    }
                }
            });
            holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only plain symptoms open the detail screen with their name and id; a long
                    // press on a group is consumed without action.
                    if (item.subList == null || item.subList.isEmpty()) {
                        ActivityCompat.startActivity(getActivity(),
                                new Intent(getContext(), RisaSymptomActivity.class)
                                        .putExtra("title", item.name)
                                        .putExtra("data", item.symptom_id), null);
                    }
                    return true;
                }
            });

        }

        public Map<String, Map<String, Integer>> getSelectArray() {
            return mSelectArray;
        }

        public void setSelectArray(Map<String, Map<String, Integer>> selectArray) {
            mSelectArray = selectArray;
        }
    }

    private abstract class FirstSubContentAdapter extends CommonAdapter<SelfDiagnosisBodySymptomBeen> {
        /**
         * The group's inner map, shared with the content adapter's selection map, so toggles here
         * are stored for the part directly.
         */
        private Map<String, Integer> mSelectArray;

        public FirstSubContentAdapter(@NonNull List<SelfDiagnosisBodySymptomBeen> mDatas, Map<String, Integer> mSubSelectArray) {
            super(mDatas, R.layout.item_self_diagnosis_first_body_symptom_sub);
            mSelectArray = mSubSelectArray;
        }

        abstract void changeParentStatus(boolean isSelected);

        @Override
        public void convert(CommonHolder holder, final SelfDiagnosisBodySymptomBeen item, int position) {
            // A sub-symptom counts as selected only when its stored id is positive, so an id of 0
            // or below reads as unselected.
            holder.itemView.setSelected(mSelectArray.containsKey(item.name) && mSelectArray.get(item.name) > 0);
            holder.setText(R.id.title, item.name);

            holder.setOnConvertViewClickListener(new View.OnClickListener() {//普通选择
                @Override
                public void onClick(View v) {
                    boolean isSelected =
                            mSelectArray.containsKey(item.name) &&
                                    mSelectArray.get(item.name) > 0;
                    v.setSelected(!isSelected);

                    if (isSelected) {
                        mSelectArray.remove(item.name);
                    } else {
                        mSelectArray.put(item.name, Integer.parseInt(item.symptom_id));
                    }

                    // The group title is selected while at least one of its sub-symptoms remains
                    // chosen.
                    changeParentStatus(mSelectArray.size() > 0);

                    notifyDataSetChanged();
                }
            });
            holder.setOnConvertViewLongClickListener(new View.OnLongClickListener() {//详细描述
                @Override
                public boolean onLongClick(View v) {
                    // A long press on a sub-symptom always opens its detail screen with its name
                    // and id.
                    ActivityCompat.startActivity(getActivity(),
                            new Intent(getContext(), RisaSymptomActivity.class)
                                    .putExtra("title", item.name)
                                    .putExtra("data", item.symptom_id), null);
                    return true;
                }
            });
        }
    }
}
