package com.quavalia.mobileoffice.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class ImageLoadUtil {

	/**
	 * The same name generator goes to both the configuration and the UnlimitedDiscCache, so cache
	 * files are named the way findInCache looks them up.
	 */
	public static Md5FileNameGenerator md5FileNameGenerator;
	/**
	 * Bitmaps skip the memory cache but are written to disk, which getPicture relies on to find
	 * the file afterwards.
	 */
	static DisplayImageOptions.Builder build;
	static{
		md5FileNameGenerator = new Md5FileNameGenerator();
		build = new DisplayImageOptions.Builder()
		.cacheInMemory(false) // 不缓存到内存
		.cacheOnDisk(true)  //缓存到磁盘        
		.considerExifParams(true)   
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true); // 重置图片
	}
	/**
	 * 初始化工具类
	 * @param context
	 */
	public static void initImageLoad(Context context){
		// Downloaded images are stored under "kyee/cacheImage" inside the app's own cache
		// directory.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "kyee/cacheImage");
		// Uses a single loader thread below normal priority, and LIFO order runs the most recent
		// request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(1).threadPriority(Thread.NORM_PRIORITY-2)  
		.memoryCache(new WeakMemoryCache()).diskCacheFileNameGenerator(md5FileNameGenerator).tasksProcessingOrder(QueueProcessingType.LIFO)  
		.diskCache(new UnlimitedDiscCache(cacheDir, null,md5FileNameGenerator))  
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())  
		.build();  
		ImageLoader.getInstance().init(config);
	}
	
	public static void getPicture(JSONObject jsonObject, final CallbackContext callbackcontext){
		// optString gives the empty string when "pictureUrl" is missing.
		String pictireUrl = jsonObject.optString("pictureUrl");
		File imgCacheFile = DiskCacheUtils.findInCache(pictireUrl, ImageLoader.getInstance().getDiskCache());
		if (imgCacheFile != null) {
			Log.i("ImageLoadUtil", "本地存在："+imgCacheFile.toString());
			PluginResult mPlugin = new PluginResult(PluginResult.Status.OK,"file://"+imgCacheFile.getAbsolutePath());
			// Keeping the callback lets the JavaScript side receive later results on the same
			// callback.
			mPlugin.setKeepCallback(true);             
			callbackcontext.sendPluginResult(mPlugin);
		} else {
			// 本地无缓存，下载图片
			ImageLoader.getInstance().loadImage(pictireUrl,build.build(), new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}
				@Override
				public void onLoadingFailed(String arg0, View arg1,FailReason faiReason) {
					Log.i("ImageLoadUtil", "下载失败:"+faiReason);
					// The caller receives a fixed message; the failure reason only goes to the
					// log.
					PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR,"下载失败");
					mPlugin.setKeepCallback(true);
					callbackcontext.sendPluginResult(mPlugin);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					// The listener supplies a Bitmap, not a path, so the file is looked up again
					// in the disk cache that cacheOnDisk(true) filled.
					File imgCacheFileNew = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
					Log.i("ImageLoadUtil", "下载成功："+imgCacheFileNew.toString());
					PluginResult mPlugin = new PluginResult(PluginResult.Status.OK,"file://"+imgCacheFileNew.getAbsolutePath());
					mPlugin.setKeepCallback(true);                 
					callbackcontext.sendPluginResult(mPlugin);
				}
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		}
	}
}
