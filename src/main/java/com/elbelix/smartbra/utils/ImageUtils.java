package com.elbelix.smartbra.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elbelix.smartbra.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ImageUtils {


    /**
     * Use the UIL to display image
     * @param iv ImageView
     * @param defId default bitmap res ID
     * @param path   the bitmap cache path in phone
     */

    public static void displayImage(ImageView iv, int defId, String path){
        // Options are rebuilt on every call. defId covers the loading, failed and empty-URI states
        // alike, and images are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(defId) // 设置图片下载期间显示的图片
                .showImageOnFail(defId) // 设置图片加载或解码过程中发生错误显示的图片
                .showImageForEmptyUri(defId) // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new CircleDisplayer(0)).build();

        ImageLoader.getInstance().displayImage(path, iv, options);
    }

    /**
     * Display local res image
     * @param iv ImageView
     * @param defId default bitmap ID
     * @param path    local bitmap path in phone
     */

    public static void displayLocalImg(ImageView iv, int defId, String path){
        String imgLocalPath = ImageDownloader.Scheme.FILE.wrap(path);
        displayImage(iv, defId,imgLocalPath);
    }


    /**
     * Same options as displayImage; url is passed on without adding a scheme.
     */
    public static void displayImgWithImg(ImageView iv , int imgId , String url){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(imgId) // 设置图片下载期间显示的图片
                .showImageOnFail(imgId) // 设置图片加载或解码过程中发生错误显示的图片
                .showImageForEmptyUri(imgId) // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new CircleDisplayer(0)).build();

        ImageLoader.getInstance().displayImage(url, iv, options);
    }

    public static BitmapFactory.Options getResImageSize(Context context , int imgId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        /**
         * 如果inJustDecodeBounds值为true则不获取bitmap, 只获取bitmap的相关参
         */
        opt.inJustDecodeBounds = true;
        // Only bounds are decoded, so no bitmap is allocated and decodeResource returns null. Read
        // outWidth and outHeight from the returned options; inSampleSize 1 keeps the full
        // dimensions.
        opt.inSampleSize = 1;
        BitmapFactory.decodeResource(context.getResources(), imgId, opt);

        return opt;
    }
}
