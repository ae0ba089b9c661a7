/*
 * Supplies display options for universal-image-loader; each call builds a new options object.
 */
package com.peldenia.dt.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peldenia.dt.R;

/**
 * universal-image-loader 的显示选项
 */
public class ImageLoaderConfig {

    /** 患者头像：加载中、空地址和失败时显示默认头像 */
    public static DisplayImageOptions getDefaultPatientPortrait() {
        // RGB_565 keeps two bytes per pixel and no alpha, half the memory of ARGB_8888; loaded
        // portraits are cached both in memory and on disk.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_patient_portrait)
                .showImageForEmptyUri(R.drawable.default_patient_portrait)
                .showImageOnFail(R.drawable.default_patient_portrait)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
