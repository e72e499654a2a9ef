/*
 * Base for keyword search screens. It builds a RecyclerView with the subclass's adapter, places it
 * in the state layout, and opens with the keyboard up on the keyword field. Pressing Enter or
 * tapping the menu text hides the keyboard and calls refresh(true) for a fresh first page, while
 * the list's load-more calls refresh(false). Back hides the keyboard and finishes the host
 * activity.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.util.UIUtils;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;
import me.oo.recyclerview.decorations.LinearDecoration;

public abstract class ClassicBaseSearchFragment<T> extends BaseFragment {

  @Bind(R.id.keyword_input)
  EditText mKeyword;
  // 内容
  @Nullable
  @Bind(R.id.content_container)
  SimpleStateLayout mStateLayout;
  protected OORecyclerView mRecyclerView = new OORecyclerView(App.getAppContext());
  protected CommonAdapter<T> mAdapter;

  /**
   * As in the item base, getAdapter runs from this constructor before subclass fields are set, so
   * it must not rely on them.
   */
  public ClassicBaseSearchFragment() {
    mAdapter = getAdapter();
    mRecyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.setLoadMoreListener(new OOLoadMoreListener() {
      @Override
      public void loadMore() {
        refresh(false);
      }
    });
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_classic_search, container, false);
  }

  @Override
  @Nullable
  @OnClick(R.id.nav_back)
  public void back() {
    // Without a state layout, back does nothing. With one, it hides the keyboard and finishes the
    // activity 200 ms later.
    if (mStateLayout != null) {
      UIUtils.hideSoftInput(mStateLayout);
      mStateLayout.postDelayed(new Runnable() {
        @Override
        public void run() {
          getActivity().finish();
        }
      }, 200);
    }
  }

  @Override
  protected void initView() {
    mRecyclerView.addItemDecoration(new LinearDecoration(1));
    ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无搜索结果");
    mStateLayout.getViews().append(0, mRecyclerView);
    mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mStateLayout.switchWithAnimation(3);
        refresh(true);
      }
    });
    // The screen starts in state 4 and initView calls no refresh, so nothing is fetched until a
    // search starts.
    mStateLayout.switchWithAnimation(4);
    mKeyword.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of Enter starts a search, and that event is consumed. Every other event
        // returns false, so the EditText still handles typing.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
          UIUtils.requestFocus(mRecyclerView);
          UIUtils.hideSoftInput(mRecyclerView);
          refresh(true);
          return true;
        }
        return false;
      }
    });
    // Focus and the soft keyboard are requested 500 ms after initView has returned.
    mKeyword.postDelayed(new Runnable() {
      @Override
      public void run() {
        mKeyword.requestFocus();
        UIUtils.showSoftInput(getContext());
      }
    }, 500);
  }

  @Nullable
  @OnClick(R.id.nav_menu_text)
  public void click() {
    // Unlike Enter, the menu-text search waits 500 ms and moves focus to the state layout rather
    // than the list. It then hides the keyboard and refreshes from the first page.
    mKeyword.postDelayed(new Runnable() {
      @Override
      public void run() {
        UIUtils.requestFocus(mStateLayout);
        UIUtils.hideSoftInput(mStateLayout);
        refresh(true);
      }
    }, 500);
  }

  protected abstract void refresh(boolean isFirstPage);

  protected abstract CommonAdapter<T> getAdapter();
}
