/*
 * Handles the "kyee.im.receiver" broadcast by bringing up MainActivity, copying the type, idClient
 * and businessId extras into a JSON object, and handing that object to the page through a
 * jsInterface.imReceiver call run by the activity's loadUrl.
 */
package com.quavalia.mobileoffice.plugin.nim.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavalia.mobileoffice.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到IM广播后打开主界面，并把消息信息交给页面的jsInterface.imReceiver
 */
public class IMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("kyee.im.receiver")) {
            Intent intMain = new Intent(context,
                    MainActivity.class);

            String type = intent.getStringExtra("type");
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intMain);
            JSONObject json = new JSONObject();
            try {
                // JSONObject.put with a null value stores nothing, so a missing extra is simply
                // absent from the object passed to the page.
                json.put("type", intent.getStringExtra("type"));
                json.put("idClient", intent.getStringExtra("idClient"));
                json.put("businessId", intent.getStringExtra("businessId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            MainActivity.getInstance().loadUrl("javascript:jsInterface.imReceiver(" + toScriptLiteral(json) + ")");
        }
    }

    /**
     * javascript: URL 会先做百分号解码，因此把字符串中的 % 写成 JSON 的 unicode 转义
     */
    private static String toScriptLiteral(JSONObject json) {
        // U+2028 and U+2029 are legal inside JSON strings but end a line in JavaScript string
        // literals, so they are escaped as well.
        return json.toString()
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }
}
