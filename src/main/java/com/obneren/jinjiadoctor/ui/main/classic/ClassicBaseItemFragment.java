/*
 * Base for paged list screens. The constructor builds a RecyclerView with the subclass's adapter,
 * and initView puts it into the state layout and loads the first page. Loading runs through
 * refresh: it is called with true for the first page or a retry after an error, and with false
 * when the list asks for more. The menu icon pushes the subclass's next fragment on top of this
 * one.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment;

import me.oo.magicstatelayout.SimpleStateLayout;
import me.oo.recyclerview.CommonAdapter;
import me.oo.recyclerview.OOLoadMoreListener;
import me.oo.recyclerview.OORecyclerView;

public abstract class ClassicBaseItemFragment<T> extends BaseFragment {

  @Nullable
  @Bind(R.id.nav_title)
  TextView mTitle;
  @Nullable
  @Bind(R.id.content_container)
  SimpleStateLayout mStateLayout;
  // 内容
  protected OORecyclerView mRecyclerView = new OORecyclerView(App.getAppContext());
  protected CommonAdapter<T> mAdapter;

  public ClassicBaseItemFragment() {
    // getAdapter runs inside this constructor, before any subclass field initializers. An
    // implementation must therefore not depend on its own instance fields.
    this.mAdapter = getAdapter();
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
    return inflater.inflate(R.layout.fragment_classic_item, container, false);
  }

  @Override
  public void onDestroyView() {
    mStateLayout.recycle();
    super.onDestroyView();
  }

  @Override
  protected void initView() {
    ((TextView) mStateLayout.getEmptyView().findViewById(R.id.emptyTextView)).setText("暂无内容");
    mStateLayout.getViews().append(0, mRecyclerView);
    mStateLayout.getErrorView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mStateLayout.switchWithAnimation(3);
        refresh(true);
      }
    });
    refresh(true);
  }

  @Nullable
  @OnClick(R.id.nav_menu_icon)
  public void click() {
    BaseFragment fragment = getNextFragment();
    // A null next fragment makes the menu icon do nothing. Otherwise this fragment is hidden
    // rather than removed, and the back-stack entry named after the class lets Back pop back to
    // it.
    if (fragment != null) {
      getFragmentManager().beginTransaction()
          .add(R.id.fragment_container, fragment)
          .hide(this)
          .show(fragment)
          .addToBackStack(getClass().getSimpleName())
          .commit();
    }
  }


  protected abstract void refresh(boolean isFirstPage);

  protected abstract CommonAdapter<T> getAdapter();

  protected abstract BaseFragment getNextFragment();
}
