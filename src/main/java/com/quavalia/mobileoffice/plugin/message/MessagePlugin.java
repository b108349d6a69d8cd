/*
 * Listens for incoming SMS broadcasts and forwards each message's text to a JavaScript callback.
 * initialize registers a MessageReceiver for the SMS_RECEIVED action and passes this plugin to it
 * as the IRecevier that onMsgReceive implements. JavaScript must first call the "getMessage"
 * action so there is a callback to deliver to. onDestroy unregisters the receiver.
 */
package com.quavalia.mobileoffice.plugin.message;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import com.quavalia.mobileoffice.interfaces.IRecevier;
import com.quavalia.mobileoffice.receiver.MessageReceiver;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class MessagePlugin extends CordovaPlugin implements IRecevier {
    private static final String LOG_TAG = "MessagePlugin";
    /**
     * Registered at most once, because initialize checks it for null first; onDestroy sets it back
     * to null.
     */
    private BroadcastReceiver msgReceiver;
    /**
     * Only the most recent "getMessage" caller is held, and a new call replaces the previous one.
     */
    private CallbackContext msgReceiveCallbackContext;
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // Listen for incoming SMS broadcasts
        IntentFilter intentFilter = new IntentFilter() ;
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        if (this.msgReceiver == null) {
            this.msgReceiver = new MessageReceiver(this);
            webView.getContext().registerReceiver(this.msgReceiver, intentFilter);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        if (action.equals("getMessage")) {
            // No result is sent here, so the JavaScript callback stays pending until onMsgReceive
            // sends results through it.
            this.msgReceiveCallbackContext = callbackContext;
            Log.d("Kyee.MobileOffice", "get message from js");
            return true;
        }
        // Returning false for any other action makes Cordova report the action as invalid.
        return false;
    }

    @Override
    public void onDestroy() {
        if (this.msgReceiver != null) {
            try {
                // Unregistering can throw, for example if the receiver is not registered. The
                // error is logged, and finally clears the field either way.
                webView.getContext().unregisterReceiver(this.msgReceiver);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error unregistering network receiver: " + e.getMessage(), e);
            } finally {
                msgReceiver = null;
            }
        }
    }

    @Override
    public void onMsgReceive(String msg) {
        // An SMS that arrives before "getMessage" has been called is dropped.
        if(msgReceiveCallbackContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, msg);
            // Kept open, so every later SMS reaches the same JS callback.
            result.setKeepCallback(true);
            msgReceiveCallbackContext.sendPluginResult(result);
        }
    }
}
