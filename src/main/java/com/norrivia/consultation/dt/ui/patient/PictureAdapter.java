/*
 * Specialises the shared picture adapter. A positive size becomes square resize options of that
 * many pixels; zero or less, which the no-argument constructor passes, gives null options.
 */
package com.norrivia.consultation.dt.ui.patient;

import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * 只读的图片九宫格（无添加格），size 为每格边长（像素）
 */
public class PictureAdapter extends com.norrivia.consulation.ui.PictureAdapter {

    public PictureAdapter() {
        this(0);
    }

    public PictureAdapter(int size) {
        super(null, size > 0 ? new ResizeOptions(size, size) : null, 0);
    }
}
