/*
 * Int constants telling FrescoImageLoader how to read an image string; the private constructor
 * blocks instances.
 */
package com.norrivia.android.library.fresco;

/**
 * 图片所在的存储空间：NONE 为完整地址（本地或网络），PRIVATE/PUBLIC 为文件存储里的 key
 */
public final class BucketType {
    public static final int NONE = 0;
    public static final int PRIVATE = 1;
    public static final int PUBLIC = 2;

    private BucketType() {
    }
}
