/*
 * Shows a swipeable, zoomable pager of image paths and can let the user delete images from it. The
 * first netWorkCount entries load through OssUtil and the rest load as local files. initView fills
 * ImagePagerAdapter from the launching Intent. The page listener keeps currentPosition and the
 * title in step, and the delete dialog edits the adapter's list, which this class shares with the
 * adapter. finish calls setResult first, so a RESULT_OK Intent with the reduced list and count
 * goes back only when something was deleted. Tapping a photo closes the screen, and long-pressing
 * a loaded network image offers to save it from the disk cache.
 */
package com.peldenia.dt.pages.image;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrivia.android.widgets.PhotoView;
import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.peldenia.dt.utils.BitmapHelper;
import dt.peldenia.com.basemodule.util.OssUtil;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 预览图片的Activity
 */
@Deprecated
public class ImagePagerActivity extends BaseActionBarActivity {

    /**
     * Intent extra keys read in initView; URLS_KEY and NETWORK_COUNT_KEY are also written back
     * into the result Intent.
     */
    static final String URLS_KEY = "urls";
    static final String POSITION_KEY = "position";
    static final String NETWORK_COUNT_KEY = "networkCount";
    static final String SHOW_DELETE_ICON = "show_delete_icon";
    static final String OSS_LOAD_PRIVETE = "oss_load_privete";
    /**
     * Returns an ImageShowImpl, which launches
     * com.norrivia.consulation.ui.preview.ImagePagerActivity, not this class.
     */
    public static ImageShow newInstance() {
        return new ImageShowImpl();
    }

    private ImagePagerAdapter adapter;
    private ViewPager mViewPager;
    /**
     * Index of the page the delete dialog removes; pageChangeListener updates it and it is clamped
     * after each delete.
     */
    private int currentPosition;
    /**
     * Number of leading entries in the adapter's list that are network images; entries at this
     * index or later are local file paths, and it drops by one when a network image is deleted.
     */
    private int netWorkCount;
    /**
     * Set by the first delete; setResult sends a result only when it is true.
     */
    private boolean hasDelete = false;
    /**
     * Chooses OssUtil mode 1 (private) or 2 (public) for network images, private by default.
     */
    private boolean oss_load_privete = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases bitmaps held in the shared ImageLoader memory cache, which the adapter's
        // options fill.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void finish() {
        // Runs before super.finish so the result is attached whether the screen closes by a photo
        // tap or by deleting the last image.
        setResult();
        super.finish();
    }

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_layout_image_pager, null);
    }

    @Override
    protected void initView() {
        super.initView();
        boolean showdeleteicon = getIntent().getBooleanExtra(SHOW_DELETE_ICON, true);
        //当传递过来的参数是true时显示删除图标
        if (showdeleteicon){
            setMyImageViewRight(R.drawable.delete);
        }

        // The white tint is applied to the right image view whether or not the delete icon was
        // set.
        getImageViewRight().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        adapter = new ImagePagerAdapter();
        // Fills the list before setAdapter, so the pager sees the full count when the adapter is
        // attached.
        adapter.getImages().addAll(getIntent().getStringArrayListExtra(URLS_KEY));
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        mViewPager.setAdapter(adapter);
        currentPosition = getIntent().getIntExtra(POSITION_KEY, 0);
        mViewPager.setCurrentItem(currentPosition);
        // Title is 1-based, e.g. starting position 2 of 5 images shows "3/5".
        setMyActionBarTitle(String.format("%s/%s", currentPosition + 1, adapter.getCount()));
        netWorkCount = getIntent().getIntExtra(NETWORK_COUNT_KEY, 0);
        oss_load_privete = getIntent().getBooleanExtra(OSS_LOAD_PRIVETE, true);//默认私有图片
    }

    @Override
    public void clickMyRightView() {
        showPromptDialog("提示", "要删除这张图片吗？", deleteImagePositiveOnClickListener, deleteImageNegativeOnClickListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPosition on the visible page so a delete removes the image being
            // viewed.
            setMyActionBarTitle(String.format("%s/%s", position + 1, adapter.getCount()));
            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    /**
     * Without a delete the activity result is left unchanged.
     */
    private void setResult() {
        if (hasDelete) {
            Intent intent = new Intent();
            // The same list goes under two keys; ImageShowImpl reads "pictures" together with
            // NETWORK_COUNT_KEY.
            intent.putStringArrayListExtra(URLS_KEY, adapter.getImages());
            intent.putStringArrayListExtra("pictures", adapter.getImages());
            intent.putExtra(NETWORK_COUNT_KEY, netWorkCount);
            setResult(RESULT_OK, intent);
        }
    }

    private DialogInterface.OnClickListener deleteImagePositiveOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            hasDelete = true;
            // notifyDataSetChanged runs while currentPosition still holds the removed index, which
            // getItemPosition uses to decide which pages to rebuild.
            adapter.getImages().remove(currentPosition);
            adapter.notifyDataSetChanged();
            // Network images fill the front of the list, so deleting one below netWorkCount
            // shrinks that prefix, e.g. with 3 network and 2 local images, deleting index 1 leaves
            // netWorkCount 2.
            if (currentPosition < netWorkCount) {
                netWorkCount--;
            }
            // Re-reads the pager position and clamps it to the last index, e.g. deleting index 4
            // of 5 leaves currentPosition 3; an empty list gives -1 and the screen finishes below.
            currentPosition = mViewPager.getCurrentItem();
            currentPosition = currentPosition >= adapter.getCount() ? adapter.getCount() - 1 : currentPosition;
            setMyActionBarTitle(String.format("%s/%s", currentPosition + 1, adapter.getCount()));
            if (adapter.getCount() == 0) {
                finish();
            }
        }
    };

    private DialogInterface.OnClickListener deleteImageNegativeOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };


    private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Built for each loaded image, so the save dialog uses the URI that loaded into this
            // view.
            final OnPositiveClickListener saveImagePositiveOnClickListener = new OnPositiveClickListener(view.getContext(), imageUri);
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showPromptDialog("保存到手机", "", "保存", "否", saveImagePositiveOnClickListener,
                            saveImageNegativeOnClickListener, false);
                    return true;
                }
            });
        }

    };


    /**
     * Copies the disk-cached file for imageUri into the gallery and shows a toast with the
     * outcome; an empty URI does nothing.
     */
    static class OnPositiveClickListener implements DialogInterface.OnClickListener {

        private final Context mContext;
        private final String imageUri;

        OnPositiveClickListener(Context mContext, String imageUri) {
            this.mContext = mContext;
            this.imageUri = imageUri;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!TextUtils.isEmpty(imageUri)) {
                // Relies on the disk cache, which the adapter's options enable with cacheOnDisk.
                File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                if (BitmapHelper.saveImageToGallery(mContext, file)) {
                    Toast.makeText(mContext, "图片成功保存到相册了~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "图片保存失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private DialogInterface.OnClickListener saveImageNegativeOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // A tap on the photo or outside it closes the preview.
            finish();
        }

        public void onOutsidePhotoTap() {
            finish();
        }
    };

    /**
     * Pages are PhotoViews reused through recyclerPool, and images is the list that the activity's
     * delete and result code edit directly.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private final ArrayList<String> images = new ArrayList<String>();

        /**
         * Views removed in destroyItem wait here, and instantiateItem reuses them before creating
         * new ones.
         */
        private final ArrayList<View> recyclerPool = new ArrayList<View>();

        private DisplayImageOptions options;

        ImagePagerAdapter() {
            // Loading shows chat_default_img, then fades in over 500 ms; bitmaps are kept in
            // memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .showImageOnLoading(R.drawable.chat_default_img).build();

        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View itemView;
            if (recyclerPool.size() > 0) {
                itemView = (PhotoView) recyclerPool.get(0);
                recyclerPool.remove(0);
            } else {
                itemView = new PhotoView(container.getContext());
            }
            container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            PhotoView photo = (PhotoView) itemView;
            photo.setOnPhotoTapListener(photoTapListener);
            // Clears a save handler left over from the view's earlier page; imageLoadingListener
            // sets it again only when a network image finishes loading.
            photo.setOnLongClickListener(null);
            // The position is stored as the tag for getItemPosition.
            photo.setTag(position);

            // Positions below netWorkCount load through OssUtil with the loading listener; the
            // rest are local paths.
            if (position < netWorkCount) {
                // 1: 私有图片, 2: 公开图片
                if (oss_load_privete) {
                    OssUtil.displayImage(container.getContext(), 1, images.get(position), photo, options, imageLoadingListener);
                } else {
                    OssUtil.displayImage(container.getContext(), 2, images.get(position), photo, options, imageLoadingListener);
                }
            } else {
                String imageUri = String.format("file://%s", images.get(position));
                ImageLoader.getInstance().displayImage(imageUri, photo);
            }
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Keeps the removed view for reuse instead of discarding it.
            recyclerPool.add((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public ArrayList<String> getImages() {
            return images;
        }

        @Override
        public int getItemPosition(Object object) {
            // After a delete, pages tagged at or after the removed index return POSITION_NONE so
            // the pager rebuilds them from the shifted list; earlier pages keep their place.
            int tag = (Integer) ((View) object).getTag();
            if (tag >= currentPosition) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }
    }
}
