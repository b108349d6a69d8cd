/*
 * Cordova entry point that sends "commonPluginFunction" calls to the CommonPluginController method
 * named in the request, using reflection.
 */
package com.quavalia.mobileoffice.plugin.commonPlugin;

import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过反射调用CommonPluginController中的同名方法
 */
public class CommonPlugin extends CordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    	super.initialize(cordova, webView);
    }
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean pluginExecuteResult = false;
        if (action.equals("commonPluginFunction")) {
            
            // args[0] must hold a "function" name and a "params" object; if either is missing, the
            // JSONException propagates out of execute.
            JSONObject jsonObj = args.getJSONObject(0);
            
            String target = jsonObj.getString("function");
            JSONObject params = jsonObj.getJSONObject("params");
           

            try {
                Class<?> clazz = Class
                        .forName("com.quavalia.mobileoffice.plugin.commonPlugin.CommonPluginController");
                // Only public methods with a (JSONObject, CallbackContext) signature are found, so
                // controller methods must keep that signature to stay callable.
                Method method = clazz
                        .getMethod(target, JSONObject.class, CallbackContext.class);
                method.invoke(CommonPluginController.getInstance(cordova.getActivity()),
                        params, callbackContext);
                pluginExecuteResult = true;
            } catch (Exception e) {
                pluginExecuteResult = false;
                e.printStackTrace();
            }

        }
        return pluginExecuteResult;
    }
}
