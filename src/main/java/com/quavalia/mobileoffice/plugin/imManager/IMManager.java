/*
 * Cordova entry point for the IM plugin. The callIMFunction action forwards to a method of the
 * IMKitController singleton, chosen by name at run time; any other action returns false.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMManager extends CordovaPlugin {

	public IMManager() {

	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
		boolean PluginExecuteResult = false;
		if (action.equals("callIMFunction")) {
			final JSONObject jsonObj = args.getJSONObject(0);
			final String target = jsonObj.getString("function");
			final JSONObject params = jsonObj.getJSONObject("params");
			try {
				final Class<?> clazz = Class.forName("com.quavalia.mobileoffice.plugin.imManager.IMKitController");
				// Finds a public method named by function with a (JSONObject, CallbackContext)
				// signature, as in {"function": "x", "params": {}}. A missing method, or any
				// exception thrown inside it, makes execute return false. A missing function or
				// params key instead throws JSONException out of execute.
				final Method method = clazz.getMethod(target, JSONObject.class, CallbackContext.class);
				method.invoke(IMKitController.getInstance(cordova.getActivity()), params, callbackContext);
				PluginExecuteResult = true;
			} catch (Exception e) {
				PluginExecuteResult = false;
				e.printStackTrace();
			}
		}
		return PluginExecuteResult;
	}
}
