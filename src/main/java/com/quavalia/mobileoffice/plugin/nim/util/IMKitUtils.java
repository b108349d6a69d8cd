/*
 * Helpers for the NIM plugin. They call functions on the page's jsInterface object by loading
 * javascript: URLs in MainActivity, and post status-bar notifications. They also copy and delete
 * files and convert between Map, List, JSON text and org.json types. Both notification methods
 * draw their ids from one static counter. getShared and the notification methods need
 * ECApplication.mContext to be set first.
 */
package com.quavalia.mobileoffice.plugin.nim.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quavalia.mobileoffice.ECApplication;
import com.quavalia.mobileoffice.MainActivity;
import com.quavalia.mobileoffice.R;
import com.quavalia.mobileoffice.plugin.nim.service.IMReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NIM工具类
 */
public class IMKitUtils {

    /**
     * Each notification gets its own id and tap request code, so a newer one does not replace
     * the extras of an older one.
     */
    private static int notifyId = 0;

    /**
     * 保存登录信息、提醒设置的SharedPreferences
     */
    public static SharedPreferences getShared() {
        // MODE_PRIVATE keeps the nim_config file to this app, and every call with that name
        // returns the same preferences object.
        return ECApplication.mContext.getSharedPreferences("nim_config", Context.MODE_PRIVATE);
    }

    /**
     * 回调js方法，参数为json对象
     */
    public static void callBackJS(JSONObject data, String method) {
        // The JSON-object form is handled by the same-named class in the imManager package, not by
        // the string form below.
        com.quavalia.mobileoffice.plugin.imManager.IMKitUtils.callBackJS(data, method);
    }

    /**
     * 回调js方法，参数为json数组
     */
    public static void callBackJS(JSONArray data, String method) {
        // The array's text, for example [1,2], becomes method([1,2]) through the string form.
        callBackJS(data.toString(), method);
    }

    /**
     * The text goes between the parentheses: "3" calls method(3), "" calls method(). Each % is
     * written as \u0025, since the WebView percent-decodes a javascript: URL.
     */
    public static void callBackJS(String data, String method) {
        // MainActivity.getInstance() must already exist. data is inserted as raw script, so a
        // plain string needs its own quotes, as in "\"ok\"", to arrive in JS as a string.
        MainActivity.getInstance().loadUrl("javascript:jsInterface." + method + "(" + data.replace("%", "\\u0025") + ")");
    }

    /**
     * 通知栏提醒，点击后发送kyee.im.receiver广播给IMReceiver
     */
    public static void showNotification(String title, String content, String type, String businessId, String idClient) {
        Context context = ECApplication.mContext;
        Intent intent = new Intent(context, IMReceiver.class);
        intent.setAction("kyee.im.receiver");
        intent.putExtra("type", type);
        intent.putExtra("businessId", businessId);
        intent.putExtra("idClient", idClient);
        // Pre-increment makes the first id 1, and the static counter starts again at 0 in a new
        // process.
        int id = ++notifyId;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notify(context, id, new Notification.Builder(context).setContentIntent(pendingIntent), title, content);
    }

    /**
     * 通知栏提醒，无点击动作
     */
    public static void showPlainNotification(String title, String content) {
        Context context = ECApplication.mContext;
        // Both methods share the counter, so within one process a plain notification never takes
        // the id of a tappable one.
        notify(context, ++notifyId, new Notification.Builder(context), title, content);
    }

    private static void notify(Context context, int id, Notification.Builder builder, String title, String content) {
        // setAutoCancel removes the notification when it is tapped, and DEFAULT_ALL adds the
        // default sound, vibration and lights.
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id that is already shown replaces that notification.
        nm.notify(id, builder.build());
    }

    /**
     * 复制文件到dir目录下，文件名为name；目录不存在时创建
     * @return 复制成功返回true
     */
    public static boolean copyFile(String src, String dir, String name) {
        // A null, missing or directory source gives false before any folder or file is created.
        if (src == null || !new File(src).isFile()) {
            return false;
        }
        File folder = new File(dir);
        // An existing folder is used as it is; if dir names a plain file, mkdirs fails and the
        // copy returns false.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        try {
            InputStream in = new FileInputStream(src);
            // An existing file named name is truncated and overwritten.
            OutputStream out = new FileOutputStream(new File(folder, name));
            try {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at end of stream, and the last chunk can be shorter than 8192
                // bytes, so only len bytes are written.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件或文件夹（包括其中的所有内容）
     */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        // Children go first because File.delete only removes an empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The boolean from delete is dropped, so a failed removal goes unnoticed by the caller.
        file.delete();
    }

    /**
     * 删除本地图片；path可带file://前缀。结果由调用方回调给js
     */
    public static void deleteLocalImgFile(String path, CallbackContext callbackContext) {
        if (path != null && path.startsWith("file://")) {
            path = path.substring(7);
        }
        if (path != null && !path.isEmpty()) {
            new File(path).delete();
        }
    }

    /**
     * Map转json对象；嵌套的Map、List转成json对象、数组
     */
    public static JSONObject getJsonFromMap(Map<String, Object> map) {
        return new JSONObject(map);
    }

    /**
     * List转json数组
     */
    public static JSONArray getJSONArrayByList(List<?> list) {
        // A null list gives an empty array.
        return list == null ? new JSONArray() : new JSONArray(list);
    }

    /**
     * json字符串转Map。Values keep the type org.json parses: "atList" stays a JSONArray (MessageUtil
     * casts it), and is parsed into one when given as text. Empty or malformed input gives an
     * empty map.
     */
    public static Map<String, Object> getMapFromString(String str) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject json = new JSONObject(str);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // get keeps org.json types, so nested objects stay JSONObject and a JSON null
                // stays JSONObject.NULL.
                map.put(key, json.get(key));
            }
            if (map.get("atList") instanceof String) {
                // If the atList text is not a JSON array, its exception reaches the catch below,
                // which clears the whole map, not only that key.
                map.put("atList", new JSONArray((String) map.get("atList")));
            }
        } catch (JSONException e) {
            map.clear();
        }
        return map;
    }
}
