/*
 * Defines a fixed set of folder paths under the external storage root and creates them on demand.
 * Each make method checks for the folder and calls mkdirs, which also creates missing parents.
 * makeDirs creates most of them in one call, and delOldDfuZip clears zip files from the DFU
 * folder. The paths are resolved once, when the class is first loaded.
 */
package com.elbelix.smartbra.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

/**
 *
 * 外出路径 封装处
 *
 */
public class DirUtils {

    /* external root directory */
    private static final String ROOT_DIR = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    /* main directory  */
    public static final String MAIN_DIR = ROOT_DIR + "smart_bra/";

    /**
     * log directory
     */
    public static final String LOG_DIR = MAIN_DIR + "crash/";

    /**
     * PHOTO_DIR path
     */
    public static final String PHOTO_DIR = MAIN_DIR + "photo/";

    /**
     * image cache
     */
    public static final String IMAGE_CACHE = MAIN_DIR + "imge_cache/";

    /**
     * dfu   path
     */
    public static final String DFU = MAIN_DIR + "dfu/";

    /**
     * res path useful for sdk
     */
    public static final String SDK_RES_PATH = MAIN_DIR + "sdk/";

    /**
     * dump path
     */

    public static final String DUMP = MAIN_DIR + "dfu/";

    /**
     * factory data path
     */

    public static final String FACTORY_DATA = MAIN_DIR + "factory/";

    /**
     * bra log path
     */

    public static final String LOG_DATA_PATH = MAIN_DIR + "log/";

    /**
     * 获取DFU升级文件的路径
     * @return
     */
    public static String getDFUDir(){
        return DFU;
    }


    public static void makeLogDir(){
        File path = new File(LOG_DIR);
        // If a regular file already sits at this path, exists is true and no folder is made;
        // mkdirs failures go unreported here and in the sibling methods.
        if(!path.exists()){
            path.mkdirs();
        }
    }
    
    public static void makePhotoDir(){
        File path = new File(PHOTO_DIR);
        if(!path.exists()){
            path.mkdirs();
        }
    }

    public static void makeImageCacheDir(){
        File path = new File(IMAGE_CACHE);
        if(!path.exists()){
            path.mkdirs();
        }
    }

    public static void makeDFUDir(){
        File path = new File(DFU);
        if(!path.exists()){
            path.mkdirs();
        }
    }

    public static void makeRootDir(){
        File path = new File(MAIN_DIR);
        if(!path.exists()){
            path.mkdirs();
        }
    }

    /**
     * DUMP and DFU hold the same path, so this creates the folder that makeDFUDir creates.
     */
    public static void makeDumpDir(){
        File path = new File(DUMP);
        if(!path.exists()){
            path.mkdirs();
        }
    }

    public static void makeSDKResDir(){
        File path = new File(SDK_RES_PATH);
        if(!path.exists()){
            // Only this make method logs the mkdirs outcome.
            boolean result = path.mkdirs();
            DebugLog.e("file: "+path.getAbsolutePath() + "  result: " + result);
        }
    }

    public static void makeFactoryDir(){
        File file = new File(FACTORY_DATA);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    /**
     * 删除旧的升级文件
     */
    public static void delOldDfuZip(){
        File file = new File(DFU);
        if(!file.exists()){
            // mkdir makes only the last level, so this needs MAIN_DIR to exist already; a new
            // folder has nothing to delete.
            file.mkdir();
            return;
        }else{
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Only regular files whose names end in lowercase .zip are removed; subfolders
                    // and other files stay.
                    if(pathname.isFile() && pathname.getName().endsWith(".zip")){
                        return true;
                    }
                    return false;
                }
            });
            if(files == null){ // the folder could not be read
                return;
            }
            for(File oldFile : files){
                // Delete results are ignored, so a file that cannot be removed stays without
                // notice.
                oldFile.delete();
            }
        }
    }
    /**
     * FACTORY_DATA is not among these; makeFactoryDir creates it separately. Calling makeRootDir
     * first is not required, since mkdirs creates MAIN_DIR for each path anyway.
     */
    public static void makeDirs(){
        makeRootDir();
        makeLogDir();
        makePhotoDir();
        makeDFUDir();
        makeImageCacheDir();
        makeDumpDir();
        makeSDKResDir();
    }
}
