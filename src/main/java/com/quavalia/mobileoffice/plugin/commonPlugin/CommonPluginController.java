/*
 * Holds the methods that CommonPlugin calls by name, each taking the JavaScript params object and
 * the Cordova callback. They forward to the alarm, image and emulator helpers and then answer the
 * callback, mostly with an OK result that keeps the callback registered. One shared instance is
 * used, and the Context passed to getInstance replaces the stored one on every call.
 */
package com.quavalia.mobileoffice.plugin.commonPlugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.quavalia.mobileoffice.ECApplication;
import com.quavalia.mobileoffice.MainActivity;
import com.quavalia.mobileoffice.alarmCall.AlarmCall;
import com.quavalia.mobileoffice.util.EmulatorUtil;
import com.quavalia.mobileoffice.util.ImageLoadUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用插件方法集合
 * 
 */
public class CommonPluginController {

    private static CommonPluginController commonPluginController = null;
    private static Context mContext;
    private CommonPluginController() {
    }

    public static CommonPluginController getInstance(Context context) {
        // The context is replaced on every call, even after the instance exists, so checkEmulator
        // uses whichever context was passed most recently.
        mContext = context;
        if (commonPluginController == null) {
            commonPluginController = new CommonPluginController();
        }
        return commonPluginController;
    }

    /**
     * 开启或更新闹钟
     * 
     * @param jsonObject
     * @param callbackcontext
     */

    public void startOrUpdateAlarm(JSONObject jsonObject,
            CallbackContext callbackcontext) {
        AlarmCall.startOrUpdateAlarm(jsonObject, callbackcontext);
        // The result is OK with true whether or not anything was scheduled, since AlarmCall
        // reports nothing back.
        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, true);
        // 设置保存
        mPlugin.setKeepCallback(true);
        callbackcontext.sendPluginResult(mPlugin);
    }

    /**
     * 取消闹钟
     * 
     * @param jsonObject
     * @param callbackcontext
     */
    public void cacelAlarm(JSONObject jsonObject,
            CallbackContext callbackcontext) {
        AlarmCall.cacelAlarm(jsonObject, callbackcontext);
        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, true);
        // 设置保存
        mPlugin.setKeepCallback(true);
        callbackcontext.sendPluginResult(mPlugin);
    }
    /**
     * 注销
     * @param jsonObject
     * @param callbackcontext
     */
    public void logOutCacelAlarm(JSONObject jsonObject,
    		CallbackContext callbackcontext){
    	// With this flag off, AlarmReceiver shows no notifications, but alarms still fire and
    	// repeating ones still re-arm, because nothing is cancelled here.
    	if(ECApplication.isShowNotification){
    		ECApplication.isShowNotification = false;
    	}
    	PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, true);
    	// 设置保存
    	mPlugin.setKeepCallback(true);
    	callbackcontext.sendPluginResult(mPlugin);
    }

    public void getPicture(JSONObject jsonObject, CallbackContext callbackcontext) {
        // No result is sent from this method itself.
        ImageLoadUtil.getPicture(jsonObject,callbackcontext);
    }

    /**
     * 检测模拟器
     * @param jsonObject
     * @param callbackContext
     */
    public void checkEmulator(JSONObject jsonObject, CallbackContext callbackContext) {
        PluginResult mPlugin;
        try {
            JSONObject map=EmulatorUtil.checkBuildOs(mContext);
            mPlugin = new PluginResult(PluginResult.Status.OK, map);
            // 设置保存
            mPlugin.setKeepCallback(true);

        } catch (JSONException e) {
            // A JSON failure is still reported with OK status, carrying the exception message as a
            // string, and the callback is released.
            mPlugin = new PluginResult(PluginResult.Status.OK, e.getMessage());
            // 设置保存
            mPlugin.setKeepCallback(false);
        }
        callbackContext.sendPluginResult(mPlugin);
    }


    /**
     * 检查是否开启相机权限
     * @param jsonObject
     * @param callbackContext
     */
    public void checkAuth(JSONObject jsonObject, CallbackContext callbackContext) {


        boolean per = EmulatorUtil.isCameraCanUse();

        // The boolean from EmulatorUtil.isCameraCanUse is passed on unchanged.
        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, per);
        // 设置保存
        mPlugin.setKeepCallback(true);
        callbackContext.sendPluginResult(mPlugin);
    }



    /**
     * 图片保存到相册
     * @param jsonObject
     * @param callbackContext
     */
    public void sendAlbumBroadcast(JSONObject jsonObject,CallbackContext callbackContext){
        String localPath = jsonObject.optString("localPath");
        String fileName = "";
        String path = Environment.getExternalStorageDirectory()+"";
        // 非外部存储下的路径补全为外部存储路径
        if(!localPath.isEmpty() && localPath.indexOf(path)<=-1){
            // Example: with root "/sdcard" and localPath "Pictures/a.jpg", fileName becomes
            // "a.jpg" and localPath becomes "/sdcard/Pictures/a.jpg"; a path that already contains
            // the root leaves fileName empty.
            fileName = localPath.substring(localPath.lastIndexOf("/")+1);
            localPath = path + (localPath.startsWith("/")?localPath:("/"+localPath));
        }
        File file = new File(localPath);
        // A missing file is answered with an error.
        if(file.exists()){
            try {
                // If insertImage throws FileNotFoundException, the trace is printed and the method
                // still broadcasts and reports success.
                MediaStore.Images.Media.insertImage(MainActivity.getInstance().getContentResolver(),file.getAbsolutePath(), fileName ,null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Uri uri = Uri.fromFile(file);
            // The scan broadcast asks the media scanner to index the file so that it appears in
            // gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            MainActivity.getInstance().sendBroadcast(intent);
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, true);
            // 设置保存
            mPlugin.setKeepCallback(true);
            callbackContext.sendPluginResult(mPlugin);
        } else {
            callbackContext.error("文件不存在");
        }
    }








}
