/*
 * Adapter over raw JsonObject rows that mixes doctors and symptoms. A row whose "typeTitle" is
 * "医师" gets view type 1 and the doctor card layout; every other row gets the default type and a
 * title-only layout. onBindViewHolder works out the type again and reads fields by name. A click
 * on a row opens either the doctor detail or the symptom screen. The list is kept by reference, so
 * callers change it through getDataList and then notify.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.ui.main.classic.symptom.RisaSymptomActivity;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.widget.RatingBarView;

import java.util.List;

import me.oo.recyclerview.CommonHolder;

/**
	 * 首页医师与症状列表adapter
	 */
	public class HomeAdapter extends RecyclerView.Adapter<CommonHolder> {
		private Context mContext;
		private List<JsonObject> dataList;


		public HomeAdapter(Context mContext, List<JsonObject> dataList) {
			this.mContext = mContext;
			this.dataList = dataList;
		}

		@Override
		public int getItemViewType(int position) {
			// Every row must carry a string "typeTitle"; the exact value "医师" selects type 1, and
			// any other value falls back to the base type.
			return TextUtils.equals("医师", dataList.get(position).get("typeTitle").getAsString())
					? 1 : super.getItemViewType(position);
		}

		@Override
		public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return
					viewType == 1 ?
							CommonHolder.get(parent.getContext(), parent, R.layout.item_collect_doctor)
							:
							CommonHolder.get(parent.getContext(), parent, R.layout.item_classic_item);
		}

		@Override
		public void onBindViewHolder(CommonHolder holder, int position) {
			// The type is worked out again from the row rather than taken from the holder, so it
			// matches whichever layout onCreateViewHolder inflated.
			int viewType = getItemViewType(position);
			final JsonObject item = dataList.get(position);

			if (viewType == 1) {
				// Doctor rows must have all of these fields; each is read by name with getAsString
				// and shown the same way as in the search list, e.g. price "80" becomes "80元/次".
				ImageUtil.setAvater((ImageView) holder.getView(R.id.doctor_avatar), item.get("picture").getAsString());
				holder.setText(R.id.doctor_name, item.get("realname").getAsString());
				holder.setText(R.id.doctor_job, item.get("title").getAsString());
				holder.setText(R.id.doctor_area, item.get("area").getAsString());
				holder.setText(R.id.doctor_department, item.get("department").getAsString());
				holder.setText(R.id.doctor_skills, "擅长:" + item.get("skills").getAsString());
				holder.setText(R.id.doctor_price, item.get("price").getAsString() + "元/次");
				holder.setText(R.id.doctor_buy_num, item.get("buy_num").getAsString() + "人咨询");
				RatingBarView doctor_score = (RatingBarView) holder.getView(R.id.doctor_score);
				// The float score is cast to int, so 3.6 shows 3 stars.
				doctor_score.setStar((int) item.get("score").getAsFloat(), false);
				holder.setOnConvertViewClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The stored context starts the activity, and user_id is passed as a
						// string "doctor_id".
						ActivityCompat.startActivity(mContext, new Intent(mContext, DoctorInfoActivity.class)
										.putExtra("doctor_id", item.get("user_id").getAsString())
										.putExtra("departments", item.get("department").getAsString()), null);
					}
				});
			} else {
				holder.setText(R.id.title, item.get("name").getAsString());
				holder.setOnConvertViewClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Symptom rows pass "name" as the screen title and "symptom_id" as the
						// "data" extra.
						ActivityCompat.startActivity(mContext, new Intent(mContext, RisaSymptomActivity.class)
										.putExtra("title", item.get("name").getAsString())
										.putExtra("data", item.get("symptom_id").getAsString())
								, null);
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return dataList.size();
		}

		/**
		 * Returns the same list the adapter displays, not a copy, so changes show after a notify
		 * call.
		 */
		public List<JsonObject> getDataList () {
			return dataList;
		}

	}
