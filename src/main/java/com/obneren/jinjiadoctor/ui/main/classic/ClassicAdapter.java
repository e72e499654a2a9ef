/*
 * Shows a mixed RecyclerView list of JSON records, choosing a row layout and a bind routine from
 * each record's "typeTitle" string. getItemViewType maps the ten known titles to types 1 to 10.
 * onCreateViewHolder turns that type into one of three layouts, and onBindViewHolder works out the
 * type again and passes the row to the matching private method. Each bind method fills the row
 * from fields such as "name" and "cover". It also sets a click that starts a detail activity,
 * sending the record's name as "title" and one of its id fields as "data". The list is kept by
 * reference, not copied, and getDataList returns that same list.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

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

import java.util.List;

import me.oo.recyclerview.CommonHolder;

public class ClassicAdapter extends RecyclerView.Adapter<CommonHolder> {

  /**
   * Serves as both the source of every detail Intent and the context that starts it. If it is not
   * an Activity, starting an activity needs FLAG_ACTIVITY_NEW_TASK, which none of these intents
   * set.
   */
  private Context mContext;
  /**
   * Holds the backing rows, one JsonObject per position. Each row must carry a "typeTitle" string,
   * because getItemViewType reads it for every position.
   */
  private List<JsonObject> dataList;

  public ClassicAdapter(Context mContext, List<JsonObject> dataList) {
    this.mContext = mContext;
    this.dataList = dataList;
  }

  @Override
  public int getItemViewType(int position) {
    // Compares the title with each label in turn, reading it from the item again on every branch.
    // For example, "药材" fails the first two tests and yields 3. A title that matches none of the
    // ten labels falls back to the base adapter's type.
    return TextUtils.equals("症状", dataList.get(position).get("typeTitle").getAsString()) ? 1
        : TextUtils.equals("药方", dataList.get(position).get("typeTitle").getAsString()) ? 2
            : TextUtils.equals("药材", dataList.get(position).get("typeTitle").getAsString()) ? 3
                : TextUtils.equals("医案", dataList.get(position).get("typeTitle").getAsString()) ? 4
                    : TextUtils.equals("医家", dataList.get(position).get("typeTitle").getAsString()) ? 5
                        : TextUtils.equals("中成药", dataList.get(position).get("typeTitle").getAsString()) ? 6
                            : TextUtils.equals("药膳", dataList.get(position).get("typeTitle").getAsString())?7
                            : TextUtils.equals("食材",dataList.get(position).get("typeTitle").getAsString())?8
                            : TextUtils.equals("脉象",dataList.get(position).get("typeTitle").getAsString())?9
                              : TextUtils.equals("舌象",dataList.get(position).get("typeTitle").getAsString()) ?10
                                : super.getItemViewType(
                                    position);
  }

  @Override
  public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Types 1, 2, 6, 9 and 10 share item_classic_item, while types 3, 5, 7 and 8 share
    // item_classic_medicine_record_home, and only type 4 uses item_classic_medicine_record_sub.
    // The bind method for each type finds views by id in the layout chosen here, so a layout
    // change must keep those ids.
    int id = 0;
    if (viewType == 1) {
      id = R.layout.item_classic_item; // 症状
    } else if (viewType == 2) {
      id = R.layout.item_classic_item; // 药方
    } else if (viewType == 3) {
      id = R.layout.item_classic_medicine_record_home; // 药材
    } else if (viewType == 4) {
      id = R.layout.item_classic_medicine_record_sub; // 医案
    } else if (viewType == 5) {
      id = R.layout.item_classic_medicine_record_home; // 医家
    } else if (viewType == 6) {
      id = R.layout.item_classic_item; // 中成药
    } else if(viewType == 7) {
      id = R.layout.item_classic_medicine_record_home; // 药膳
    } else if(viewType == 8) {
      id = R.layout.item_classic_medicine_record_home; //食材
    } else if(viewType == 9) {
      id = R.layout.item_classic_item; //脉象
    } else if (viewType == 10) {
      id = R.layout.item_classic_item; //舌象
    }

    // CommonHolder.get inflates the chosen layout in the parent's context.
    return CommonHolder.get(parent.getContext(), parent, id);
  }

  @Override
  public void onBindViewHolder(CommonHolder holder, int position) {
    // Works the type out from the data rather than reading it from the holder, so the binder
    // always matches the current item's title. A type outside 1 to 10 binds nothing.
    int viewType = getItemViewType(position);
    final JsonObject item = dataList.get(position);
    if (viewType == 1) {
      症状(holder, item);
    } else if (viewType == 2) {
      药方(holder, item);
    } else if (viewType == 3) {
      药材(holder, item);
    } else if (viewType == 4) {
      医案(holder, item);
    } else if (viewType == 5) {
      医家(holder, item);
    } else if (viewType == 6) {
      中成药(holder, item);
    } else if(viewType == 7) {
      药膳(holder,item);
    } else if(viewType == 8){
      食材(holder,item);
    } else if(viewType == 9){
      脉象(holder,item);
    } else if (viewType == 10){
      舌象(holder,item);
    }
  }

  @Override
  public int getItemCount() {
    return dataList.size();
  }

  /**
   * Returns the live list itself, not a copy, so adding or removing items through it changes what
   * getItemCount reports.
   */
  public List<JsonObject> getDataList() {
    return dataList;
  }

  /**
   * Every bind method sets the click listener again on each bind, so a recycled holder never keeps
   * the listener of the item it showed before. The listener captures the item, not the position,
   * so a click opens the record the row showed when it was bound.
   */
  private void 症状(CommonHolder holder, final JsonObject item) {
    holder.setText(R.id.title, item.get("name").getAsString());
    holder.setOnConvertViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sends the record name as "title" and its symptom_id as "data" with a null options
        // Bundle. Every detail screen below gets the same pair of extras.
        ActivityCompat.startActivity(mContext, new Intent(mContext, RisaSymptomActivity.class)
            .putExtra("title", item.get("name").getAsString())
            .putExtra("data", item.get("symptom_id").getAsString()), null);
      }
    });
  }

  private void 药方(CommonHolder holder, final JsonObject item) {
    holder.setText(R.id.title, item.get("name").getAsString());
    holder.setOnConvertViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the same target screen and id field as 中成药 below, so both kinds open
        // RisaMedicineActivity keyed by medicine_id.
        ActivityCompat.startActivity(mContext, new Intent(mContext, RisaMedicineActivity.class)
            .putExtra("title", item.get("name").getAsString())
            .putExtra("data", item.get("medicine_id").getAsString()), null);
      }
    });
  }

  private void 药材(CommonHolder holder, final JsonObject item) {
    // Needs "cover" to be a string. Unlike 食材, this method has no JSON-null check before loading
    // the picture.
    ImageUtil.setPicture((ImageView) holder.getView(R.id.picture),
        item.get("cover").getAsString());
    holder.setText(R.id.title, item.get("name").getAsString());
    holder.setOnConvertViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityCompat.startActivity(mContext, new Intent(mContext, RisaMaterialActivity.class)
            .putExtra("title", item.get("name").getAsString())
            .putExtra("data", item.get("material_id").getAsString()), null);
      }
    });
  }

  private void 医案(CommonHolder holder, final JsonObject item) {
    // 医案 rows use the record_sub layout and show the name and the doctor field instead of a
    // picture and title.
    holder.setText(R.id.record_name, item.get("name").getAsString());
    holder.setText(R.id.record_doctor, item.get("doctor").getAsString());
    holder.setOnConvertViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityCompat.startActivity(mContext,
            new Intent(mContext, RisaMedicineRecordSubActivity.class)
                .putExtra("title", item.get("name").getAsString())
                .putExtra("data", item.get("medicine_record_id").getAsString()), null);
      }
    });
  }

  private void 医家(CommonHolder holder, final JsonObject item) {
    ImageUtil.setPicture((ImageView) holder.getView(R.id.picture),
        item.get("cover").getAsString());
    holder.setText(R.id.title, item.get("name").getAsString());
    holder.setOnConvertViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes physician_id as "data", while the row itself shows the cover and the name.
        ActivityCompat.startActivity(mContext, new Intent(mContext, RisaMedicineRecordHomeActivity.class)
            .putExtra("title", item.get("name").getAsString())
            .putExtra("data", item.get("physician_id").getAsString()), null);
      }
    });
  }

  private void 中成药(CommonHolder holder, final JsonObject item) {
    holder.setText(R.id.title, item.get("name").getAsString());
    holder.setOnConvertViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityCompat.startActivity(mContext, new Intent(mContext, RisaMedicineActivity.class)
            .putExtra("title", item.get("name").getAsString())
            .putExtra("data", item.get("medicine_id").getAsString()), null);
      }
    });
  }

  private void 药膳(CommonHolder holder,final JsonObject item) {
    ImageUtil.setPicture((ImageView) holder.getView(R.id.picture),item.get("cover").getAsString());
    holder.setText(R.id.title,item.get("name").getAsString());
    holder.setOnConvertViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the diet detail screen keyed by diet_id.
        ActivityCompat.startActivity(mContext,new Intent(mContext,RisaDietSubActivity.class)
                .putExtra("title",item.get("name").getAsString())
                .putExtra("data",item.get("diet_id").getAsString()),null);
      }
    });
  }

  //食材
  private void 食材(CommonHolder holder, final JsonObject item) {
    // A record with a JSON-null cover gets its picture hidden, and any other record makes it
    // visible again. This matters because a recycled holder may still have the picture GONE from
    // an earlier row with a null cover.
    if (item.get("cover").isJsonNull()) {
      holder.setVisibility(R.id.picture, View.GONE);
    } else {
      holder.setVisibility(R.id.picture, View.VISIBLE);
      ImageUtil.setPicture((ImageView) holder.getView(R.id.picture),
          item.get("cover").getAsString());
    }
    holder.setText(R.id.title, item.get("name").getAsString());
    holder.setOnConvertViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 食材 also sends diet_id as "data", but it goes to RisaDietIngredientsActivity rather than
        // the diet detail screen.
        ActivityCompat.startActivity(mContext,
            new Intent(mContext, RisaDietIngredientsActivity.class)
                .putExtra("title", item.get("name").getAsString())
                .putExtra("data", item.get("diet_id").getAsString()), null);
      }
    });
  }
  //脉象
  private void 脉象(CommonHolder holder, final JsonObject item) {
    holder.setText(R.id.title, item.get("name").getAsString());
    holder.setOnConvertViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityCompat.startActivity(mContext, new Intent(mContext, RisaPulseActivity.class)
                .putExtra("title", item.get("name").getAsString())
                .putExtra("data", item.get("pulse_id").getAsString()), null);
      }
    });
  }
  //舌象
  private void 舌象(CommonHolder holder, final JsonObject item) {
    // 舌象 works like 脉象, passing tongue_id as the id.
    holder.setText(R.id.title, item.get("name").getAsString());
    holder.setOnConvertViewClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityCompat.startActivity(mContext, new Intent(mContext, RisaTongueActivity.class)
                .putExtra("title", item.get("name").getAsString())
                .putExtra("data", item.get("tongue_id").getAsString()), null);
      }
    });
  }
}
