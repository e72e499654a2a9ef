/*
 * Shows a swipeable, zoomable gallery of picture addresses passed in the intent, starting at a
 * given index, with a current/total title. initView reads the pictures and index extras and builds
 * a LoveAdapter that creates one PhotoView per page and loads it with Glide. It updates index and
 * the title whenever a page is selected. Tapping any picture flips the shared mFullScreen flag,
 * which hides or restores the status bar, toolbar and status view together.
 */
package com.obneren.jinjiadoctor.ui.album;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.util.ImageUtil;
import com.obneren.jinjiadoctor.util.UIUtils;

import io.rong.imkit.plugin.image.HackyViewPager;
import io.rong.photoview.PhotoView;
import io.rong.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.Locale;

public class PictureLoveActivity extends BaseActivity {

    /**
     * Intent extra keys. PICTURES is a string ArrayList and must be present, because initView
     * calls size() on it. INDEX is the starting page and defaults to 0.
     */
    public static final String PICTURES = "pictures";
    public static final String INDEX = "index";

    @Bind(R.id.statusView)
    View mStatusView;
    /**
     * Shared by every page, so tapping any picture toggles the same state.
     */
    boolean mFullScreen = false;
    @Bind(R.id.root_view)
    ViewGroup mRootView;
    @Bind(R.id.toolbar)
    ViewGroup mToolbar;
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.viewpager)
    HackyViewPager mViewPager;

    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_love);

    }

    @Override
    protected void initView() {
        final ArrayList<String> pictures = getIntent().getStringArrayListExtra(PICTURES);
        index = getIntent().getIntExtra(INDEX, 0);
        // Page numbers are shown one-based: an index of 2 with five pictures shows 3/5.
        mTitle.setText(String.format(Locale.CHINA, "%d/%d", index + 1, pictures.size()));
        mToolbar.setBackgroundColor(0xff000000);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
        // Moves the toolbar down by the status bar height.
        params.topMargin = UIUtils.statusBarHeight(getBaseContext());
        mViewPager.setAdapter(new LoveAdapter(pictures));
        // setCurrentItem comes after setAdapter because the pager needs its pages before it can
        // jump to the starting index.
        mViewPager.setCurrentItem(index);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                mTitle.setText(String.format(Locale.CHINA, "%d/%d", position + 1, pictures.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    class LoveAdapter extends PagerAdapter {
        ArrayList<String> pictures;

        public LoveAdapter(ArrayList<String> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    mFullScreen = !mFullScreen;
                    if (mFullScreen) {
                        // Before Jelly Bean the window flag hides the status bar; from Jelly Bean
                        // on, the decor view's system UI flags do it. INVISIBLE keeps the space of
                        // the toolbar and status view, so the layout does not shift.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else {
                            View decorView = getWindow().getDecorView();
                            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                            decorView.setSystemUiVisibility(uiOptions);
                        }
                        mToolbar.setVisibility(View.INVISIBLE);
                        mStatusView.setVisibility(View.INVISIBLE);
                    } else {
                        // Restores the status bar with the same version split used when entering
                        // full screen.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        } else {
                            View decorView = getWindow().getDecorView();
                            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                            decorView.setSystemUiVisibility(uiOptions);
                        }
                        mToolbar.setVisibility(View.VISIBLE);
                        mStatusView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The view is added to the container before the image load starts, and destroyItem
            // removes it again.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(container.getContext()).load(ImageUtil.checkPictureUrl(pictures.get(position))).diskCacheStrategy(DiskCacheStrategy.ALL).into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
