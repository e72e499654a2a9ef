/*
 * Shows the outcome of a self-diagnosis. The symptoms handed in through the fragment arguments are
 * listed in three RecyclerViews and joined into a comma-separated id string. The default patient
 * is then fetched, and with that patient's id both values go to the medicine-matching request,
 * whose radar HTML is loaded into a WebView. All request parameters accumulate in mMap, which is
 * reused later as the body of the archive request sent from the menu button. A JavaScript bridge
 * tagged with this instance's hash code lets the page open medicine details through EventBus
 * events.
 */
package com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.SelfDiagnosisBodySymptomBeen;
import com.obneren.jinjiadoctor.data.event.JsEvent;
import com.obneren.jinjiadoctor.data.js.SelfdiagnosisJSBridge;
import com.obneren.jinjiadoctor.ui.main.classic.RisaMedicineActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaPulseActivity;
import com.obneren.jinjiadoctor.ui.main.classic.RisaTongueActivity;
import com.obneren.jinjiadoctor.ui.main.classic.symptom.RisaSymptomActivity;
import com.obneren.jinjiadoctor.ui.main.home.patient.PatientFragment;
import com.obneren.jinjiadoctor.widget.OOWebView;

import greendao.util.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.CommonHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelfResultFragment extends BaseFragment {

	@Bind(R.id.content_container)
	SimpleStateLayout mContainer;
	private RecyclerView mFurRecyclerView;
	private RecyclerView mRecyclerView1;
	private RecyclerView mRecyclerView2;
	private LastAdapter mLastAdapter;
	private LastAdapter mLastAdapter1;
	private LastAdapter mLastAdapter2;
	private OOWebView mWeb;
	/**
	 * Shared request parameters: symptoms is set in initView, patient_id once the default patient
	 * is known, and matchedMedicineList after a successful match. The whole map is sent by both
	 * matchMedicines and addArchive.
	 */
	private Map<String, String> mMap = new HashMap<>();
	/**
	 * Captured once in onCreate and given to the JavaScript bridge. Incoming JsEvents are accepted
	 * only when their hashCode equals this value, so separate instances ignore each other's
	 * events.
	 */
	private int mHashCode;
	private String matchedMedicineList;

	@Override protected boolean isBindEventBusHere() {
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void startMedicineActivity(JsEvent mEvent) {
		// Both the method name and the instance tag must match. The event data must be a JSON
		// object with med_name and med_id, which become the title and data extras.
		if (mEvent.methodName.equals("startMedicineActivity") && mEvent.hashCode == mHashCode) {
			JsonObject item = new JsonParser().parse(mEvent.data).getAsJsonObject();
			ActivityCompat.startActivity(getActivity(),
					new Intent(getContext(), RisaMedicineActivity.class)
					.putExtra("title", item.get("med_name").getAsString())
					.putExtra("data", item.get("med_id").getAsString())
					, null);
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHashCode = hashCode();
	}

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_self_diagnosis_last, container, false);
	}

	@Override public void onDestroyView() {
		//关于Android WebView加载内存泄漏的解决方案
		try {
			// Detaches the WebView before tearing it down. Because of the try block, a failure at
			// any step is printed and the remaining steps are skipped, but super.onDestroyView()
			// still runs.
			mWebContainer.removeView(mWeb);
			mWeb.stopLoading();
			mWeb.getSettings().setJavaScriptEnabled(false);
			mWeb.clearHistory();
			mWeb.removeAllViews();
			mWeb.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroyView();
	}

	/**
	 * Resolves the lists and the web container inside the state layout's content view and attaches
	 * a new WebView with the bridge. It then merges and serializes the symptom arguments, sets the
	 * adapters, and ends by starting the patient lookup.
	 */
	@SuppressLint("AddJavascriptInterface") @Override protected void initView() {
		((TextView) mContainer.getEmptyView().findViewById(R.id.emptyTextView)).setText("未匹配到诊方");
		mFurRecyclerView = (RecyclerView) mContainer.getContentView().findViewById(R.id.recycler);
		mRecyclerView1 = (RecyclerView) mContainer.getContentView().findViewById(R.id.recycler1);
		mRecyclerView2 = (RecyclerView) mContainer.getContentView().findViewById(R.id.recycler2);
		mWebContainer = (FrameLayout) mContainer.getContentView().findViewById(R.id.web_container);
		// Built on the application context and added with -1, -1 layout params, which means
		// MATCH_PARENT in both directions.
		mWeb = new OOWebView(App.getAppContext());
		mWeb.init();
		mWebContainer.addView(mWeb, new FrameLayout.LayoutParams(-1, -1));
		SelfdiagnosisJSBridge bridge = new SelfdiagnosisJSBridge(getContext(), mHashCode);
		// Exposed to page scripts under the name jsBridge.
		mWeb.addJavascriptInterface(bridge, "jsBridge");

		// Merges the body, tongue and pulse lists in that order, skipping any list that is null or
		// empty.
		ArrayList<SelfDiagnosisBodySymptomBeen> data = new ArrayList<>();
		ArrayList<SelfDiagnosisBodySymptomBeen> fur = getArguments()
				.getParcelableArrayList(
						com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis.SelfBodyFragment.class
								.getName()
				);
		ArrayList<SelfDiagnosisBodySymptomBeen> data1 = getArguments()
				.getParcelableArrayList("PatientFragment1");
		ArrayList<SelfDiagnosisBodySymptomBeen> data2 = getArguments()
				.getParcelableArrayList("PatientFragment2");
		if (fur != null && !fur.isEmpty()) {
			data.addAll(fur);
		}
		if (data1 != null && !data1.isEmpty()) {
			data.addAll(data1);
		}
		if (data2 != null && !data2.isEmpty()) {
			data.addAll(data2);
		}
		// Joins symptom ids with commas and drops the trailing one. For example, ids 12 and 40
		// give "12,40," and then "12,40". With no symptoms the string stays empty, because the
		// delete is skipped.
		SpannableStringBuilder s = new SpannableStringBuilder();
		for (SelfDiagnosisBodySymptomBeen i : data) {
			s.append(String.valueOf(i.symptom_id)).append(",");
		}
		if (s.length() > 0) {
			s.delete(s.length() - 1, s.length());
		}
		com.obneren.jinjiadoctor.util.KLog.e(s.toString());
		mMap.put("symptoms", s.toString());



		// Body symptoms open the symptom detail screen keyed by symptom_id. The tongue and pulse
		// lists below pass related_id to their own screens instead.
		mFurRecyclerView.setAdapter(mLastAdapter = new LastAdapter(fur) {
			@Override public void convert(CommonHolder holder,
					final SelfDiagnosisBodySymptomBeen item, int position) {
				super.convert(holder, item, position);
				holder.setOnConvertViewClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						ActivityCompat.startActivity(getActivity(),
								new Intent(getContext(), RisaSymptomActivity.class)
								.putExtra("title", item.name)
								.putExtra("data", item.symptom_id), null);
					}
				});
			}
		});
		mRecyclerView1.setAdapter(mLastAdapter1 = new LastAdapter(data1) {
			@Override public void convert(CommonHolder holder,
					final SelfDiagnosisBodySymptomBeen item, int position) {
				super.convert(holder, item, position);
				holder.setOnConvertViewClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						ActivityCompat.startActivity(getActivity(),
								new Intent(getContext(), RisaTongueActivity.class)
								.putExtra("title", item.name)
								.putExtra("data", item.related_id), null);
					}
				});
			}
		});
		mRecyclerView2.setAdapter(mLastAdapter2 = new LastAdapter(data2) {
			@Override public void convert(CommonHolder holder,
					final SelfDiagnosisBodySymptomBeen item, int position) {
				super.convert(holder, item, position);
				holder.setOnConvertViewClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						ActivityCompat.startActivity(getActivity(),
								new Intent(getContext(), RisaPulseActivity.class)
								.putExtra("title", item.name)
								.putExtra("data", item.related_id), null);
					}
				});
			}
		});
		// Must come last, so that symptoms is already in mMap when refresh() sends it.
		getDefaultPatientInfo();
    }

	/** 获取当前默认病人的信息 */
	private void getDefaultPatientInfo() {
		// bindToLifecycle ties the subscription to the fragment's lifecycle, so callbacks stop
		// once the fragment is torn down.
		Api.getIntance()
				.getService().getDefaultPatientInfo()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(getThis().<JsonObject>bindToLifecycle())
				.subscribe(new BaseResult() {
					@Override public void onError(Throwable e) {
						super.onError(e);
					}

					@Override protected void onSuccess(
							JsonObject o) {
						// Only a patientInfo object whose status is "normal" goes on to matching.
						// A non-object value or any other status falls through to starting
						// PatientFragment and finishing the host activity.
						if (o.get("patientInfo").isJsonObject()) {
							JsonObject i = o.get("patientInfo").getAsJsonObject();
							if (TextUtils.equals("normal", i.get("status").getAsString())) {
								mMap.put("patient_id", i.get("patient_id").getAsString());
								refresh();
								return;
							}
						}
						ActivityCompat
								.startActivity(getContext(), new Intent(getContext(), PatientFragment.class),
										null);
						getActivity().finish();
					}
				});
	}

	private void refresh() {

		for (String key : mMap.keySet()) {
			com.obneren.jinjiadoctor.util.KLog.e(key + "  " + mMap.get(key));
		}
		Api.getIntance().getService().matchMedicines(mMap)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(getThis().<JsonObject>bindToLifecycle())
				.subscribe(new BaseResult() {
					// State indices used here are 0 after a successful match, 1 when the request
					// fails, and 2 when the server reports an error code; click() reads index 2
					// back.
					@Override public void onError(Throwable e) {
						super.onError(e);
						mContainer.switchWithAnimation(1);
					}

					@Override protected boolean onErrorCode(JsonObject o) {
						mContainer.switchWithAnimation(2);
						return true;
					}

					@Override protected void onSuccess(JsonObject o) {
						Set<Map.Entry<String, JsonElement>> entries = o.entrySet();
						Iterator<Map.Entry<String, JsonElement>> iterator = entries.iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, JsonElement> next = iterator.next();
							com.obneren.jinjiadoctor.util.KLog.e(next.getKey() + " == " + next.getValue());
						}

						// Stores the matched list as raw JSON text, so a later archive request
						// carries it alongside symptoms and patient_id.
						mMap.put("matchedMedicineList", o.get("matchedMedicineList").toString());
                        // Loads the returned radar_html string directly, with no base URL.
                        mWeb.loadDataWithBaseURL(null, o.get("radar_html").getAsString(),
								"text/html", "utf-8", null);
						mContainer.switchWithAnimation(0);
					}
				});
	}

	FrameLayout mWebContainer;

	@Override @OnClick(R.id.nav_back) @Nullable
	public void back() {
		// Pops this fragment from the back stack rather than finishing the activity.
		getFragmentManager().popBackStack();
	}

	@OnClick(R.id.nav_menu_text) @Nullable
	public void click() {
		// Does nothing unless a user is online.
		if (UserHelper.checkOnline()) {
			// When the state layout's first child is the view registered at index 2, the
			// error-code state, nothing is archived.
			if (mContainer.getViews().indexOfValue(mContainer.getChildAt(0)) == 2) {

			} else {
				// Sends the accumulated mMap. Success shows ArchiveDialog; failure shows a retry
				// message without calling the base error handler.
				Api.getIntance().getService().addArchive(mMap)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.compose(getThis().<JsonObject>bindToLifecycle())
						.subscribe(new BaseResult() {
							@Override public void onError(Throwable e) {
								App.showMsg("加入档案失败，请稍后重试！");
							}

							@Override protected void onSuccess(JsonObject object) {
								ArchiveDialog.newInstance("自诊存入档案")
										.show(getChildFragmentManager(), "ArchiveDialog");
							}
						});
			}
		}
	}

	/**
	 * Binds only the name into the title view; the three anonymous subclasses add the click
	 * handling for each list.
	 */
	private class LastAdapter extends CommonAdapter<SelfDiagnosisBodySymptomBeen> {

		public LastAdapter(ArrayList<SelfDiagnosisBodySymptomBeen> dataList) {
			super(dataList, R.layout.item_self_diagnosis_symptom_last);
		}

		@Override public void convert(CommonHolder holder, SelfDiagnosisBodySymptomBeen item,
				int position) {
			holder.setText(R.id.title, item.name);
		}
	}
}
