/*
 * Bridges the Cordova action imMethod to the IM kit controller. execute saves the arguments and
 * callback, then imMethod reads a function name and a params object from the first argument and
 * calls the public method of that name on the IMKitController singleton by reflection. The saved
 * arguments and callback let onRequestPermissionResult reply to or replay the same call after a
 * permission prompt. onPause and onResume use the page and session held in NimCache to clear or
 * restore the SDK's chatting account as the app leaves and returns to the foreground.
 */
package com.quavalia.mobileoffice.plugin.nim;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.quavalia.mobileoffice.plugin.nim.util.NimCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeteaseIMPlugin extends CordovaPlugin {

    /**
     * Callback of the latest imMethod call, kept together with imArgs so a permission result can
     * answer or replay exactly that call.
     */
    private CallbackContext imCallbackContext;

    private static final int REQ_NIM_PERMISSION = 1000;

    private static Context mContext;

    private JSONArray imArgs;

    private static String TAG = "NeteaseIMPlugin";

    private static final String[] permissions = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Held in a static field, so the activity context is replaced whenever any plugin instance
        // is initialized.
        mContext = this.cordova.getActivity();
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Only imMethod is handled here; returning false for any other action tells Cordova the
        // action is unknown.
        if (action.equals("imMethod")) {
            imArgs = args;
            imCallbackContext = callbackContext;
            // checkPermission returns true as written, so the call is dispatched at once.
            if(checkPermission(REQ_NIM_PERMISSION)) {
                imMethod(args, callbackContext);
            }
            return true;
        } else {
            return false;
        }
    }

    private void imMethod(final JSONArray args, final CallbackContext callbackContext){
        try {
            JSONObject jsonObj = args.optJSONObject(0);
            String target = jsonObj.optString("function");
            JSONObject params = jsonObj.optJSONObject("params");
            // An empty or missing function name ends here without sending any callback result. For
            // {"function":"X","params":{...}}, the controller's public X(JSONObject,
            // CallbackContext) is called with params, which is null when the key is absent.
            if(!target.isEmpty()) {
                Class<?> clazz = Class.forName("com.quavalia.mobileoffice.plugin.nim.IMKitController");
                Method method = clazz.getMethod(target, JSONObject.class, CallbackContext.class);
                method.invoke(IMKitController.getInstance(cordova.getActivity()), params, callbackContext);
            }
        } catch (Exception e) {
            LOG.e(TAG, "invoke imMethod: " + args, e);
            callbackContext.error(e.getMessage());
        }
    }

    private boolean checkPermission(int reqCode) {
        return true;
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // One denied permission fails the pending call and skips the replay, even if the others
        // were granted.
        for(int r:grantResults) {
            if(r == PackageManager.PERMISSION_DENIED) {
                imCallbackContext.error("permission denied");
                return;
            }
        }

        if(REQ_NIM_PERMISSION == requestCode){
            imMethod(imArgs, imCallbackContext);
        }
    }

    /**
     * 应用暂停时，若处于会话或聊天页面，则清除当前聊天对象
     */
    @Override
    public void onPause(boolean multitasking){
    	String page = NimCache.getCurPage();
    	if("SESSION".equals(page)||"CHAT".equals(page)){
    		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    	}
    }

    /**
     * 应用恢复时，按当前页面重新设置聊天对象
     */
    @Override
    public void onResume(boolean multitasking){
    	// Other pages leave the chatting account as it is, just as onPause does.
    	String page = NimCache.getCurPage();
    	if("SESSION".equals(page)) {
    		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    	}else if("CHAT".equals(page)) {
    		NIMClient.getService(MsgService.class).setChattingAccount(NimCache.getCurSessionId(), NimCache.getCurSessionType());
    	}
    }
}
