/*
 * Reads a book chapter by chapter. initView sizes the sliding panel, requests the chapter list for
 * the intent's "data" extra and, on success, fills TopicAdapter, mirrors each chapter into
 * dataList and opens the first chapter. bookDetail fetches one chapter and stores it in the shared
 * currentBeen together with the ids of its neighbours. It then shows the chapter's text and title
 * and highlights its row. Row taps and the previous and next controls all go back through
 * bookDetail. Back collapses an open panel before leaving the screen.
 */
package com.obneren.jinjiadoctor.ui.main.classic.book;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.BookContentBeen;
import com.obneren.jinjiadoctor.data.TopicBeen;
import com.obneren.jinjiadoctor.ui.dialog.LoadingDialog;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import me.oo.magicstatelayout.StateLayout;
import me.oo.recyclerview.CommonHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookInfoActivity extends BaseActivity {
    LoadingDialog dialog;
    TopicAdapter topicAdapter;

    @Bind(R.id.content_container)
    StateLayout mStateLayout;
    TextView mContent;
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.sliding_layout)
    SlidingUpPanelLayout mSlidingUpPanelLayout;
    @Bind(R.id.dragView)
    ViewGroup mDragView;
    @Bind(R.id.list)
    RecyclerView mTopicView;
    @Bind(R.id.look_pre)
    TextView mPre;
    @Bind(R.id.look_next)
    TextView mNext;
    @Bind(R.id.look_list)
    TextView mChapterView;
    /**
     * Rebuilt on each chapter list response, holding only the id and title of each chapter in list
     * order.
     */
    List<BookContentBeen> dataList;
    /**
     * The chapter currently shown, null until the first bookDetail succeeds. The previous and next
     * handlers do nothing while it is null. The one instance is then overwritten by each later
     * chapter.
     */
    BookContentBeen currentBeen = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);

    }

    @Override
    protected void initView() {
        // Switches the state layout to state 0 before the TextView with id title is looked up in
        // it.
        mStateLayout.switchWithAnimation(0);
        mContent = mStateLayout.getTextView(R.id.title);

        // The panel is sized to 80% of the screen height, truncated to int. For example, 1920
        // becomes (int)(1920 * 0.8f) = 1536.
        int height = UIUtils.getScreenHeight(getBaseContext());
        SlidingUpPanelLayout.LayoutParams layoutParams = new SlidingUpPanelLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (height * 0.8f));
        mDragView.setLayoutParams(layoutParams);

        mSlidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });

        // Tapping the fade area collapses the panel.
        mSlidingUpPanelLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });


        mTopicView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // Starts empty, and the chapter list response fills it through replace.
        topicAdapter =
                new TopicAdapter(new ArrayList<TopicBeen>());
        mTopicView.setAdapter(topicAdapter);
        // A row tap loads that chapter. TopicAdapter has already moved its highlight and redrawn
        // before calling this listener.
        topicAdapter.setOnTopicClickListener(new TopicAdapter.OnTopicClickListener() {
            @Override
            public void onClick(CommonHolder holder, TopicBeen topicBeen) {
                bookDetail(topicBeen.book_chapter_id);
            }
        });

        // Requested on an IO thread and handled on the main thread, bound to the activity
        // lifecycle. onSuccess receives the response as a JsonObject.
        Api.getIntance().getService().bookChapter(getIntent().getStringExtra("data"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject jsonObject) {
                        // Expects a chapterList array whose entries each carry string
                        // book_chapter_id, title and volume values.
                        JsonArray array = jsonObject.get("chapterList").getAsJsonArray();
                        List<TopicBeen> been = new ArrayList<>();
                        dataList = new ArrayList<BookContentBeen>();
                        JsonObject object;
                        TopicBeen beenItem;
                        // j holds the size so it is read once. Each entry yields a TopicBeen for
                        // the list and a BookContentBeen with the same id and title, in the same
                        // order.
                        for (int i = 0, j = array.size(); i < j; i++) {
                            object = array.get(i).getAsJsonObject();
                            beenItem = new TopicBeen();
                            been.add(beenItem);
                            beenItem.book_chapter_id = object.get("book_chapter_id").getAsString();
                            beenItem.title = object.get("title").getAsString();
                            beenItem.volume = object.get("volume").getAsString();
                            BookContentBeen item = new BookContentBeen();
                            item.book_chapter_id = beenItem.book_chapter_id;
                            item.title = beenItem.title;
                            dataList.add(item);
                        }
                        topicAdapter.replace(been);
                        // These handlers are installed only after the list arrives. Both read
                        // currentBeen at click time, so they follow whichever chapter bookDetail
                        // stored last. An empty neighbour id shows a fixed message instead of
                        // loading.
                        mPre.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (currentBeen == null) return;
                                if (!TextUtils.isEmpty(currentBeen.before_book_chapter_id)) {
                                    bookDetail(currentBeen.before_book_chapter_id);
                                } else {
                                    App.showMsg("\u5DF2\u662F\u7B2C\u4E00\u7AE0");
                                }
                            }
                        });
                        mNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (currentBeen == null) return;
                                if (!TextUtils.isEmpty(currentBeen.rear_book_chapter_id)) {
                                    bookDetail(currentBeen.rear_book_chapter_id);
                                } else {
                                    App.showMsg("\u5DF2\u662F\u6700\u540E\u4E00\u7AE0");
                                }
                            }
                        });

                        // Loads the first listed chapter. replace has already marked row 0 active
                        // to match.
                        bookDetail(been.get(0).book_chapter_id);
                    }
                });
    }

    /**
     * Fetches one chapter by id and, on the main thread, overwrites currentBeen, shows the content
     * and title, collapses an open panel and highlights the chapter's row. It is called for the
     * first chapter, for row taps and for the previous and next controls. Overlapping calls each
     * apply their result in the order the results arrive.
     */
    private void bookDetail(String book_chapter_id) {
        KLog.e(book_chapter_id);
        Api.getIntance().getService().bookDetail(book_chapter_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject json) {
                        // The chapter itself comes from chapterInfo, while before and rear sit
                        // beside it at the top level of the response.
                        JsonObject object = json.get("chapterInfo").getAsJsonObject();
                        if (currentBeen == null) {
                            currentBeen = new BookContentBeen();
                        }
                        currentBeen.book_chapter_id = object.get("book_chapter_id").getAsString();
                        // A neighbour counts only when it is a JSON object. JSON null or any other
                        // value clears the id, so the matching previous or next control then shows
                        // its message.
                        if (json.get("before").isJsonObject()) {
                            currentBeen.before_book_chapter_id = json.get("before").getAsJsonObject().get("book_chapter_id").getAsString();
                        } else {
                            currentBeen.before_book_chapter_id = null;
                        }
                        if (json.get("rear").isJsonObject()) {
                            currentBeen.rear_book_chapter_id = json.get("rear").getAsJsonObject().get("book_chapter_id").getAsString();
                        } else {
                            currentBeen.rear_book_chapter_id = null;
                        }
                        currentBeen.book_id = object.get("book_id").getAsString();
                        currentBeen.content = object.get("content").getAsString();
                        currentBeen.title = object.get("title").getAsString();
                        mContent.setText(currentBeen.content);
                        // Resets the scroll so a new chapter starts at its top rather than at the
                        // position left by the previous one.
                        mContent.scrollTo(0, 0);
                        mTitle.setText(currentBeen.title);

                        // index stays 0 when no row matches, so an unknown id highlights the first
                        // row. For example, list ids [a, b, c] with current id b give 1.
                        int index = 0;
                        List<TopicBeen> topicBeens = topicAdapter.getDataList();
                        for (TopicBeen topicBeen : topicBeens) {
                            if (TextUtils.equals(currentBeen.book_chapter_id, topicBeen.book_chapter_id)) {
                                index = topicBeens.indexOf(topicBeen);
                                break;
                            }
                        }

                        // Closes an expanded or anchored panel once a chapter has loaded, using
                        // the same test as onBackPressed.
                        if (mSlidingUpPanelLayout != null &&
                                (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }

                        // Clears every highlight, marks only index as active and redraws the list.
                        topicAdapter.notifyCurPosition(index);
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an expanded or anchored panel. In any other panel state it leaves the
        // screen.
        if (mSlidingUpPanelLayout != null &&
                (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
