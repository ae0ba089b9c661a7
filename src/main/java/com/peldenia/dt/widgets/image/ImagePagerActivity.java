/*
 * Full-screen pager for a list of image URLs passed in the intent extras "images" and "position".
 * Each page is a zoomable PhotoView loaded through OssUtil with disk and memory caching, and the
 * title shows the current page as "(n/total)". initView builds the pager and adapter, and a
 * page-change listener keeps the title in step. The options menu toggles the FixedViewPager lock,
 * whose state is saved in onSaveInstanceState and restored on recreation. The adapter keeps
 * removed page views in a pool for reuse, and a long press on a loaded image offers to copy its
 * disk-cached file to the gallery.
 */
package com.peldenia.dt.widgets.image;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norrivia.android.widgets.PhotoView;
import com.peldenia.dt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import dt.peldenia.com.basemodule.util.BitmapHelper;
import dt.peldenia.com.basemodule.util.OssUtil;
import dt.peldenia.com.basemodule.util.ToastUtils;
import dt.peldenia.com.basemodule.view.FixedViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoViewAttacher;

@Deprecated
public class ImagePagerActivity extends AppCompatActivity {
    /**
     * Bundle key for the page index that initView reads back on recreation.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Bundle key under which the pager's lock flag is saved and restored.
     */
    private final static String ISLOCKED_ARG = "isLocked";

    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;//ViewPager对象

    /**
     * Title text. It is rebuilt with the page counter when URLs are present and on every page
     * change, and stays as the plain default when no URLs are passed.
     */
    private String title = "图片详情";
    private TextView titleTextView;//title 显示

    /**
     * Captured in onPrepareOptionsMenu, so it is null until the menu is prepared, which
     * toggleLockBtnTitle checks.
     */
    private MenuItem menuLockItem;//菜单

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager_activity);
        initView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps the shared ImageLoader kept in memory for these pages, since the
        // display options cache in memory.
        ImageLoader.getInstance().clearMemoryCache();
    }


    private void initView(Bundle savedInstanceState) {
        findViewById(R.id.image_pager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the instrumentation agent before handling it, the same
                // pattern every instrumented listener here follows.
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        // 初始化标题并截取索引、
        titleTextView = (TextView) findViewById(R.id.image_pager_title);
        // The intent supplies the URL array under "images" and the starting index under
        // "position", defaulting to 0.
        Bundle bundle = getIntent().getExtras();
        String[] urls = bundle.getStringArray("images");
        int pagerPosition = bundle.getInt("position", 0);

        mViewPager = (FixedViewPager) findViewById(R.id.view_pager);

        // On recreation the saved index and lock flag take precedence over the intent's values.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((FixedViewPager) mViewPager).setLocked(isLocked);
        }
        if (null != urls && urls.length > 0) {
            // The counter is 1-based: position 0 of 5 images shows "(1/5)".
            title = "图片详情" + "(" + (pagerPosition + 1) + "/" + urls.length + ")";
        }
        titleTextView.setText(title);

        // The adapter is kept in a field so the page listener can read the total count.
        mViewPager.setAdapter(mPagerAdapter = new ImagePagerAdapter(urls));
        // Must follow setAdapter, since the pager needs its adapter to move to the requested page.
        mViewPager.setCurrentItem(pagerPosition);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Same 1-based format as the initial title: selecting index 2 of 4 shows "(3/4)".
                title = "图片详情" + "(" + (position + 1) + "/" + mPagerAdapter.getCount() + ")";
                titleTextView.setText(title);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_viewpager_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to be shown, so the item is fetched again and its title
        // synced with the current lock state before the click listener is attached.
        menuLockItem = menu.findItem(R.id.menu_lock);
        toggleLockBtnTitle();
        menuLockItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            @Instrumented
            public boolean onMenuItemClick(MenuItem item) {
                VdsAgent.onMenuItemClick(this, item);
                // Toggle first, then refresh the title so it shows the new state.
                toggleViewPagerScrolling();
                toggleLockBtnTitle();
                // Returning true marks the click as consumed.
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
            }

        });
        return super.onPrepareOptionsMenu(menu);
    }

    private void toggleViewPagerScrolling() {
        // Only FixedViewPager has a lock, and this check guards the cast.
        if (isViewPagerActive()) {
            ((FixedViewPager) mViewPager).toggleLock();
        }
    }

    private void toggleLockBtnTitle() {
        boolean isLocked = false;
        if (isViewPagerActive()) {
            isLocked = ((FixedViewPager) mViewPager).isLocked();
        }

        // Shows the action the item will perform: the unlock label while locked, the lock label
        // otherwise.
        String title = (isLocked) ? getString(R.string.menu_unlock) : getString(R.string.menu_lock);
        if (menuLockItem != null)
            menuLockItem.setTitle(title);
    }

    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof FixedViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            // Only the lock flag is written here.
            outState.putBoolean(ISLOCKED_ARG, ((FixedViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * PagerAdapter
     */
    private class ImagePagerAdapter extends PagerAdapter {


        /**
         * URLs copied from the intent array, where each index equals a page position.
         */
        private final ArrayList<String> images = new ArrayList<String>();

        /**
         * Holds page views removed by destroyItem so instantiateItem can reuse them instead of
         * creating a new PhotoView for every page.
         */
        private final ArrayList<View> recyclerPool = new ArrayList<View>();

        private final DisplayImageOptions options;

        ImagePagerAdapter(String[] images) {
            this.images.addAll(Arrays.asList(images));
            // Caching on disk is what lets the save action find the downloaded file later. A
            // placeholder shows while loading, and results fade in over 500 ms.
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .showImageOnLoading(R.drawable.chat_default_img).build();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View instantiateItem(final ViewGroup container, final int position) {
            PhotoView photoView;
            // Takes the first pooled view if there is one, otherwise creates a new one.
            if (recyclerPool.size() > 0) {
                photoView = (PhotoView) recyclerPool.get(0);
                recyclerPool.remove(photoView);
            } else {
                photoView = new PhotoView(container.getContext());
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(photoTapListener);
            // Clears any long-click handler left from the view's previous image, so saving is
            // offered only after this page's image has loaded.
            photoView.setOnLongClickListener(null);
            final PhotoView finalPhotoView = photoView;
            // Only completion is handled; it arms the save action with the URI that was actually
            // loaded.
            OssUtil.displayImage(ImagePagerActivity.this, 1, images.get(position), photoView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    setPhotoView(finalPhotoView, imageUri);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            // The view itself is the page key, which isViewFromObject relies on.
            return photoView;
        }

        /**
         * Installs a long-press dialog that copies the disk-cached file for imageUri to the
         * gallery.
         */
        private void setPhotoView(PhotoView photoView, final String imageUri) {
            // 设置长按事件
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ImagePagerActivity.this);
                    alertDialog.setTitle("保存到手机");
                    alertDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            dialog.dismiss();
                        }
                    }).setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            dialog.dismiss();
                            // try to get cached file
                            File cacheFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                            // The toast appears only when the helper reports success, and failure
                            // shows nothing.
                            if (BitmapHelper.saveImageToGallery(getApplicationContext(), cacheFile)) {
                                ToastUtils.makeText(getApplicationContext(), "图片成功保存到相册了~");
                            }
                        }
                    });
                    // The dialog can be closed only through its two buttons.
                    alertDialog.setCancelable(false);
                    alertDialog.create().show();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page and pools it for the next instantiateItem call.
            container.removeView((View) object);
            recyclerPool.add((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * 点击事件
     */
    private final PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {

        // Shared by every page view. The field is initialized when the activity is constructed, so
        // it exists before any page is created. A tap on or outside the photo closes the screen.
        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
        }

        @Override
        public void onOutsidePhotoTap() {
            finish();
        }
    };
}
