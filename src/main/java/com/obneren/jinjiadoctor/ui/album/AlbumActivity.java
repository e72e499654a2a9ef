/*
 * Lets the user pick one JPEG or PNG image from the device's media store and returns its id to the
 * caller. initView sets up a three-column grid, queries MediaStore on the io scheduler, and on the
 * main thread installs an AlbumAdapter over the resulting AlbumBeen list. The adapter records the
 * single selected position in mArray under key 0 and flips each item's isSelected flag to draw a
 * tint. ok() reads that position back from the same adapter list. Glide requests pause while the
 * grid scrolls and resume when it stops.
 */
package com.obneren.jinjiadoctor.ui.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.oo.recyclerview.decorations.GridDecoration;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AlbumActivity extends BaseActivity {
    @Bind(R.id.recycler)
    RecyclerView mRecycler;
    /**
     * Holds at most one entry: key 0 mapped to the adapter position of the selected picture. Size
     * 0 means nothing is chosen yet.
     */
    private SparseIntArray mArray = new SparseIntArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
    }

    @Override
    protected void initView() {
        mRecycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 3));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.addItemDecoration(new GridDecoration(24, 0));
        mRecycler.setHasFixedSize(true);
        mRecycler.setPadding(24, 24, 0, 0);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滑动时，加载图片，滑动时暂停加载
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(getApplicationContext()).resumeRequests();
                } else {
                    Glide.with(getApplicationContext()).pauseRequests();
                }
            }
        });
        // subscribeOn makes the query block run on the io scheduler. observeOn moves the list
        // delivery and any error to the main thread, where touching mRecycler is allowed.
        Observable.create(new Observable.OnSubscribe<List<AlbumBeen>>() {
            @Override
            public void call(Subscriber<? super List<AlbumBeen>> subscriber) {
                try {
                    // Rows are sorted by DATE_MODIFIED with no direction given, which means
                    // ascending: oldest modified first, newest at the end of the grid.
                    Cursor mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "mime_type=? or mime_type=?",
                            new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                    List<AlbumBeen> dataList = new ArrayList<>();
                    while (mCursor.moveToNext()) {
                        AlbumBeen albumBeen = new AlbumBeen();
                        albumBeen._display_name = mCursor.getString
                                (mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        albumBeen._data = mCursor.getString
                                (mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        albumBeen._size = mCursor.getString
                                (mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        albumBeen.date_added = mCursor.getString
                                (mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                        albumBeen._id = mCursor.getInt(
                                (mCursor.getColumnIndex(MediaStore.Images.Media._ID)));
                        dataList.add(albumBeen);
                    }
                    // The list is emitted only after the whole cursor has been read, so the grid
                    // fills in one step. Any exception during the query goes to onError instead.
                    mCursor.close();
                    subscriber.onNext(dataList);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }


        }).compose(getThis().<List<AlbumBeen>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<List<AlbumBeen>>() {
            @Override
            public void call(List<AlbumBeen> albumBeens) {
                if (albumBeens == null) {
                    App.showMsg("获取为空");
                } else {
                    // A new adapter replaces any previous one, and mArray positions index into
                    // this adapter's list.
                    mRecycler.setAdapter(new AlbumAdapter(getBaseContext(), albumBeens));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                App.showMsg("获取失败");
            }
        });
    }

    /**
     * Returns the chosen picture's MediaStore _id as a string extra named data with RESULT_OK,
     * then closes. With no selection it only shows a prompt and stays open, and the adapter is not
     * touched.
     */
    @OnClick(R.id.nav_menu_text)
    public void ok() {
        if (mArray.size() == 0) {
            App.showMsg("至少选择一张图片");
        } else {
            AlbumBeen indexBeen = ((AlbumAdapter) mRecycler.getAdapter()).getIndexBeen(mArray.get(0));
            Intent intent = new Intent();
            intent.putExtra("data", String.valueOf(indexBeen._id));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Grid adapter over the queried list. When a thumbnail is tapped it changes isSelected on the
     * AlbumBeen objects and writes the outer mArray.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {
        private List<AlbumBeen> mList;
        private int size;

        public AlbumAdapter(Context context, List<AlbumBeen> list) {
            mList = list;
            // Square cell side in pixels: the screen width minus four 24-pixel gaps, split over
            // three columns. For a 1080-pixel-wide screen that is (1080 - 96) / 3 = 328.
            this.size = (UIUtils.getScreenWidth(getBaseContext()) - 24 * 4) / 3;
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AlbumViewHolder holder = new AlbumViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false));
            // Setting both width and height to size makes every cell square, whatever dimensions
            // item_album declares.
            holder.itemView.getLayoutParams().width = holder.itemView.getLayoutParams().height = size;
            return holder;
        }

        @Override
        public void onBindViewHolder(final AlbumViewHolder holder, int position) {
            final AlbumBeen item = mList.get(position);
            Glide.with(holder.mPicture.getContext()).load("file://" + item._data).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop().into(holder.mPicture);
            // Selected items get a translucent dark tint, and 0 removes the filter. The reset is
            // needed because recycled holders may have shown a selected row before.
            holder.mPicture.setColorFilter(item.isSelected ? 0x99000000 : 0);
            holder.mPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single-selection toggle. Tapping the already selected cell does nothing.
                    // Otherwise the previous item's flag is cleared and its cell redrawn, then the
                    // new position is stored and highlighted. getAdapterPosition is read at click
                    // time, so the position stays current even though the listener was created at
                    // bind time.
                    if (mArray.size() != 0) {
                        if (mArray.get(0) == holder.getAdapterPosition()) {
                            return;
                        } else {
                            mList.get(mArray.get(0)).isSelected = false;
                            notifyItemChanged(mArray.get(0));
                        }
                    }
                    mArray.put(0, holder.getAdapterPosition());
                    item.isSelected = true;
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Used by ok() to map the stored position back to its AlbumBeen.
         */
        public AlbumBeen getIndexBeen(int index) {
            return mList.get(index);
        }
    }

    /**
     * Keeps the picture ImageView, looked up once per inflated item_album view.
     */
    private static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPicture;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            mPicture = (ImageView) itemView.findViewById(R.id.picture);
        }
    }
}
