/*
 * Shows one news article whose id comes in the "data" intent extra. initView sets the title,
 * builds a WebView inside the state layout's web container and requests the article. On success it
 * fills in the cover image, title, category-and-time line and HTML body, sets the collect and
 * favor buttons from the response, and switches to the content state. Failure switches to the
 * error state. The two toggle buttons and the share button are wired inside the success callback,
 * so they do nothing until the article has loaded. onDestroy detaches and tears down the WebView
 * before calling the base class.
 */
package com.obneren.jinjiadoctor.ui.main.news;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.ui.dialog.ShareDialog;
import com.obneren.jinjiadoctor.ui.login.LoginActivity;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.OOWebView;

import me.oo.magicstatelayout.SimpleStateLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsChildContentActivity extends BaseActivity {
	@Bind(R.id.nav_title)
	TextView mTitle;
	@Bind(R.id.news_child_content_container)
	SimpleStateLayout mStateLayout;
	/**
	 * Found in initView; getHtmlData may also change its padding.
	 */
	FrameLayout mWebContainer;
	/**
	 * Built in code rather than taken from the layout, so onDestroy is responsible for tearing it
	 * down.
	 */
	private OOWebView mWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_child_content);
	}

	@Override
	protected void initView() {
		// Without the extra, the title keeps whatever text the layout gives it.
		if (getIntent().hasExtra("category_title")) {
			mTitle.setText(getIntent().getStringExtra("category_title"));
		}
		mWebContainer = (FrameLayout) mStateLayout.getView(R.id.web_container);
		// WebView is created in code with the application context
		mWeb = new OOWebView(App.getAppContext());
		mWeb.init();
		mWebContainer.addView(mWeb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// TEXT_AUTOSIZING exists only from API 19, so older devices fall back to NORMAL.
		if (Build.VERSION.SDK_INT >= 19) {
			mWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			mWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		// With the wide viewport off and overview mode on, the page is laid out to the WebView's
		// own width.
		mWeb.getSettings().setUseWideViewPort(false);
		mWeb.getSettings().setLoadWithOverviewMode(true);

		// The same "data" extra is the id for the detail request, for the collect and favor
		// toggles, and for the share link.
		Api.getIntance()
		   .getService()
		   .newsDetail(getIntent().getStringExtra("data"))
		   .subscribeOn(Schedulers.io())
		   .observeOn(AndroidSchedulers.mainThread())
		   .compose(getThis().<JsonObject>bindToLifecycle())
		   .subscribe(new BaseResult() {
			   @Override
			   protected void onSuccess(final JsonObject o) {

				   // Glide shows the error drawable if the cover fails to load, and caches the
				   // image on disk.
				   ImageView mPictureView = (ImageView) mStateLayout.getView(R.id.picture);
				   Glide.with(mPictureView.getContext())
				        .load(ImageUtil.checkPictureUrl(o.get("cover").getAsString()))
						.error(R.drawable.rc_image_error)
				        .diskCacheStrategy(DiskCacheStrategy.ALL)
				        .into(mPictureView);
				   ((TextView) mStateLayout.getView(R.id.title)).setText(o.get("title").getAsString());
				   ((TextView) mStateLayout.getView(R.id.tips)).setText(o.get("category").getAsString() + " " + o.get("created_time").getAsString());
				   // The body is wrapped by getHtmlData and loaded with a null base URL.
				   mWeb.loadDataWithBaseURL(null, getHtmlData(o.get("content").getAsString()), "text/html", "utf-8", null);

				   final View action_collect = mStateLayout.getView(R.id.action_collect);
				   // Only a value of 1 marks the article as collected, and any other number leaves
				   // the button unselected; is_favor works the same way for the second button.
				   action_collect.setSelected(o.get("is_collection").getAsInt() == 1);
				   final View action_comment = mStateLayout.getView(R.id.action_comment);
				   action_comment.setSelected(o.get("is_favor").getAsInt() == 1);
				   // 0: content state
				   mStateLayout.switchWithAnimation(0);
				   // The selected state flips only in onSuccess after the request. Until then the
				   // button keeps its old state.
				   action_collect.setOnClickListener(new View.OnClickListener() {
					   @Override
					   public void onClick(final View v) {
						   // The button's current selected state chooses the request: a selected
						   // button sends a delete, and an unselected one sends an add.
						   if (v.isSelected()) {
							   Api.getIntance()
							      .getService()
							      .deleteCollection(getIntent().getStringExtra("data"))
							      .subscribeOn(Schedulers.io())
							      .observeOn(AndroidSchedulers.mainThread())
							      .compose(getThis().<JsonObject>bindToLifecycle())
							      .subscribe(new BaseResult() {
								      // When the server reports that the user is not logged in,
								      // the login screen is opened.
								      @Override
								      protected boolean onNotLoggedIn() {
									      startActivity(new Intent(getBaseContext(), LoginActivity.class));
									      return true;
								      }

								      @Override
								      protected void onSuccess(JsonObject o) {
									      // v is the clicked button, captured as final, so the
									      // flip lands on the right view even though the response
									      // arrives later.
									      v.setSelected(false);
								      }
							      });
						   } else {
							   Api.getIntance()
							      .getService()
							      .addCollection(getIntent().getStringExtra("data"))
							      .subscribeOn(Schedulers.io())
							      .observeOn(AndroidSchedulers.mainThread())
							      .compose(getThis().<JsonObject>bindToLifecycle())
							      .subscribe(new BaseResult() {
								      @Override
								      protected boolean onNotLoggedIn() {
									      startActivity(new Intent(getBaseContext(), LoginActivity.class));
									      return true;
								      }

								      @Override
								      protected void onSuccess(JsonObject o) {
									      v.setSelected(true);
								      }
							      });
						   }
					   }
				   });

				   // The favor toggle follows the same pattern as the collect toggle, using
				   // deleteFavor and addFavor.
				   action_comment.setOnClickListener(new View.OnClickListener() {
					   @Override
					   public void onClick(View v) {
						   if (v.isSelected()) {
							   Api.getIntance()
							      .getService()
							      .deleteFavor(getIntent().getStringExtra("data"))
							      .subscribeOn(Schedulers.io())
							      .observeOn(AndroidSchedulers.mainThread())
							      .compose(getThis().<JsonObject>bindToLifecycle())
							      .subscribe(new BaseResult() {
								      @Override
								      protected boolean onNotLoggedIn() {
									      startActivity(new Intent(getBaseContext(), LoginActivity.class));
									      return true;
								      }

								      @Override
								      protected void onSuccess(JsonObject o) {
									      v.setSelected(false);
								      }
							      });
						   } else {
							   Api.getIntance()
							      .getService()
							      .addFavor(getIntent().getStringExtra("data"))
							      .subscribeOn(Schedulers.io())
							      .observeOn(AndroidSchedulers.mainThread())
							      .compose(getThis().<JsonObject>bindToLifecycle())
							      .subscribe(new BaseResult() {
								      @Override
								      protected boolean onNotLoggedIn() {
									      startActivity(new Intent(getBaseContext(), LoginActivity.class));
									      return true;
								      }

								      @Override
								      protected void onSuccess(JsonObject o) {
									      v.setSelected(true);
								      }
							      });
						   }
					   }
				   });

				   mStateLayout.getView(R.id.action_share).setOnClickListener(new View.OnClickListener() {
					   @Override
					   public void onClick(View v) {
						   // Title, summary and cover are read from o, the response kept from the
						   // detail request, so sharing reuses the loaded article without fetching
						   // it again.
						   Bundle params = new Bundle();
						   params.putInt("req_type", 1);
						   params.putString("title", o.get("title").getAsString());
						   params.putString("summary", o.get("summary").getAsString());
						   // The share link is a fixed prefix with the news id appended.
						   params.putString("targetUrl", "https://news-share.example/ver100//news/details?news_id=" + getIntent().getStringExtra("data"));
						   params.putString("imageUrl", ImageUtil.checkPictureUrl(o.get("cover").getAsString()));
						   params.putString("appName", getResources().getString(R.string.app_name));
						   ShareDialog.newInstance(params).show(getSupportFragmentManager(), "share");
					   }
				   });
			   }

			   @Override
			   public void onError(Throwable e) {
				   super.onError(e);
				   // 1: error state
				   mStateLayout.switchWithAnimation(1);
			   }
		   });
	}

	@Override
	public void onDestroy() {
		// The WebView is first removed from its parent and then stopped, cleared and destroyed.
		// Any exception is printed and swallowed so that super.onDestroy still runs.
		try {
			mWebContainer.removeView(mWeb);
			mWeb.stopLoading();
			mWeb.getSettings().setJavaScriptEnabled(false);
			mWeb.clearHistory();
			mWeb.removeAllViews();
			mWeb.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Wraps the body in a page whose head sets the viewport and CSS so that images fit the width.
	 * As a side effect, a body that does not start with "<p>" pads the web container: if dp2px
	 * turns 18 into 54, the padding is left 54, top 27, right 54, bottom 54, and an odd value such
	 * as 45 gives a top of 22 through integer division.
	 */
	private String getHtmlData(String bodyHTML) {
		if (!bodyHTML.startsWith("<p>")) {
			int size = UIUtils.dp2px(getBaseContext(), 18.0F);
			mWebContainer.setPadding(size, size / 2, size, size);
		}
		String head =
				"<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style><style type=\"text/css\"> \nbody {text-align:justify; font-size: 16 px; line-height: 30px;letter-spacing:1px; margin:16px }\n</style> \n</head>";
		// The body is inserted unchanged between the body tags.
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}
}
