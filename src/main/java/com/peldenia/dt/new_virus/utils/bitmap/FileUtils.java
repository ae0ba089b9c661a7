/*
 * Tests a path and creates it, with any missing parent folders, when absent. True means the folder
 * now exists.
 */
package com.peldenia.dt.new_virus.utils.bitmap;

import java.io.File;

/**
 * 文件操作
 */
class FileUtils {
		/*
		判断文件是否存在，不存在则创建该文件夹
		 */
    static boolean fileIsExist(String fileName){
        File file  = new File(fileName);
        if(file.exists()){
            return true;
        }else{
            return file.mkdirs();
        }
    }  
}
