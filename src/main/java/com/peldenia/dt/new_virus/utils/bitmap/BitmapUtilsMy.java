/*
 * Writes a Bitmap as a JPEG into an images folder under the app's internal files directory and
 * returns where it went. FileUtils.fileIsExist creates that folder on first use.
 */
package com.peldenia.dt.new_virus.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtilsMy {
    /*
    保存bitmap 到应用内部存储的images目录，返回保存路径
     */
    public static String saveBitmap (String picName, Bitmap bm, Context mContext) {
        Log.e("Save Bitmap", "Ready to save picture");
        String path = null;
        // The trailing slash makes this a directory path. It is also the value returned whenever
        // the picture is not written.
        String TargetPath = mContext.getFilesDir()+"/images"+"/";
        path = TargetPath;
        Log.e("Save Bitmap", "Save Path=" + TargetPath);
        //判断文件是否存在，不存在则创建该文件夹
        if (!FileUtils.fileIsExist(TargetPath)) {
            // The folder was missing and mkdirs failed, so nothing is written and the directory
            // path is returned.
            Log.e("Save Bitmap", "TargetPath isn't exist");
        } else {
            //若存在，则将图片保存下来
            File saveFile = new File(TargetPath, picName);
            try {
                FileOutputStream saveImgOut = new FileOutputStream(saveFile);
                // compress - 压缩的意思
                bm.compress(Bitmap.CompressFormat.JPEG, 80, saveImgOut);
                //存储完成后刷新并关闭输出流
                saveImgOut.flush();
                saveImgOut.close();
                Log.e("Save Bitmap", "The picture is save to your phone!"+saveFile.getPath());
                // Only reached after compress, flush and close all succeed, so the returned path
                // then ends in picName.
                path = saveFile.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }
}
