/*
 * Static helpers for the IM plugin: MD5 hashing with hex encoding, voice-file duration, filename
 * and bitmap inspection, and the ways results go back to JavaScript. Results reach the page in one
 * of two ways: a javascript: URL is injected that calls a method on the global jsInterface object,
 * or a Cordova CallbackContext is used. Every CallbackContext helper sets keepCallback, so the
 * same context can deliver later results.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quavalia.mobileoffice.MainActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class IMKitUtils {

	
	/**
	 * md5加密算法
	 * @param str 加密字符串
	 * @return
	 */
	private static MessageDigest md =null ;
	/**
	 * The shared digest is created on the first call and reused after that. digest() resets it, so
	 * each call hashes only its own input. The bytes come from the platform default charset. The
	 * result is 32 upper-case hex characters, or an empty string if MD5 is unavailable.
	 */
	public static String md5(String str) {
		if(md == null) {
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		String res = "";
		if(md!=null) {
			md.update(str.getBytes());
            res = byte2hex(md.digest());
		}
		return res;
	}
	
	/***
	 * 计算语音时长
	 * @param path 语音文件地点
	 * @return
	 */
	public static int calculateVoiceTime(String path) {
		int voiceNumber = 0;
		File file = new File(path);
		if (!file.exists()) {
			voiceNumber = 0;
		} else {
			// The duration is the file size divided by 650, rounded up and clamped to 1..60. A
			// 3,000-byte file gives ceil(4.62) = 5, and an empty file gives 0, which becomes 1.
			// Only a missing file returns 0.
			voiceNumber = (int) Math.ceil(file.length() / 650.0);
			if (voiceNumber > 60) {
				voiceNumber = 60;
			} else if (voiceNumber < 1) {
				voiceNumber = 1;
			}
		}
		return voiceNumber;
	}
	
	/**
	 * 将byte字节转化为指定数字
	 * @param md5Bys byte的输入字节
	 * @return
	 */
    public static String byte2hex(byte[] md5Bys) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < md5Bys.length; n++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so -1 gives ff and not
            // ffffffff. One-digit values are padded, so 0x0A ends up as 0A.
            stmp = Integer.toHexString(md5Bys[n] & 0xFF);
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }

        hs = hs.toUpperCase();
        return hs;
	}
	
    
	/**
	 * 获取拓展名.
	 * @param filename 文件名
	 * @return
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			// If the dot is absent or is the last character, the result is an empty string.
			// photo.jpg gives jpg, and a.b.txt gives only txt.
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return "";
	}
	
	/***
	 * 获取位图glideoptions
	 * @param srcPath 路径
	 * @return
	 */
	public static final BitmapFactory.Options getBitmapOptions(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With bounds-only decoding, decodeFile allocates no pixels but fills outWidth, outHeight
		// and outMimeType.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);;
		return options;
	}
	
	/***
	 * 回调有参数的js方法
	 * @param jsonObject json对象
	 * @param methodName android中定义的的方法名
	 */
	public static void callBackJS(JSONObject jsonObject , String methodName) {
		// The WebView percent-decodes a javascript: URL, so each % in the JSON text is written as \u0025.
		MainActivity.getInstance().loadUrl("javascript:jsInterface." + methodName + "(" + jsonObject.toString().replace("%", "\\u0025") + ")");
	}
	
	/***
	 * 回调无参数的js方法
	 * @param methodName android中定义的的方法名
	 */
	public static void callBackJSNoParams(String methodName) {
		// Calls jsInterface.methodName() with no argument, in the same way callBackJS passes its
		// JSON.
		MainActivity.getInstance().loadUrl("javascript:jsInterface." + methodName + "()");
	}
	
	/**
	 * 成功后回调JS方法
	 * @param callbackcontext Cordova插件中的回调JS的返回对象，通过callbackcontext.sendPluginResult(result)方法回调。
	 */
	public static void sendResultStateToJS(CallbackContext callbackcontext) {
		if(callbackcontext != null) {
			// A null context sends nothing. Otherwise JS gets an OK result carrying true.
			final PluginResult mPlugin = new PluginResult(PluginResult.Status.OK , true);
			mPlugin.setKeepCallback(true);
			callbackcontext.sendPluginResult(mPlugin);
		}
	}
	
	/**
	 * 失败错误码返回给JS
	 * @param errorCode 错误码
	 * @param callbackcontext Cordova插件中的回调JS的返回对象，通过callbackcontext.sendPluginResult(result)方法回调。
	 */
	public static void sendFailedErrorCodeToJS(int errorCode , CallbackContext callbackcontext) {
		if(callbackcontext != null) {
			final PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR , errorCode);
			mPlugin.setKeepCallback(true);
			callbackcontext.sendPluginResult(mPlugin);
		}
	}
	
	/**
	 * 查询数据发送给JS
	 * @param data 发送数据列表
	 * @param callbackcontext Cordova插件中的回调JS的返回对象，通过callbackcontext.sendPluginResult(result)方法回调。
	 */
	public static void sendListDataToJS(List<?> data , CallbackContext callbackcontext) {
	    Gson gson = new Gson();
	    try {
	        // Gson turns the list into JSON text, which is reparsed into a JSONArray so that it is
	        // sent as an array. If parsing fails, only a log line is written and JS gets no reply.
	        JSONArray list = new JSONArray(gson.toJson(data));
	    	final PluginResult mPlugin = new PluginResult(PluginResult.Status.OK , list);
			mPlugin.setKeepCallback(true);
			callbackcontext.sendPluginResult(mPlugin);
	    } catch (JSONException e) {
	    	Log.i("IMKitUtils", "发送查询结果至JS错误~");
	        e.printStackTrace();
	    }
	}
	
	/**
	 * json数据重新组装返回JS
	 * @param jsonArrayObj json数据
	 * @param callbackcontext Cordova插件中的回调JS的返回对象，通过callbackcontext.sendPluginResult(result)方法回调。
	 */
	public static void sendJsonArrDataToJS(JSONArray jsonArrayObj , CallbackContext callbackcontext) {
		final PluginResult mPlugin = new PluginResult(PluginResult.Status.OK , jsonArrayObj);
		mPlugin.setKeepCallback(true);
		callbackcontext.sendPluginResult(mPlugin);
	}
	
	/**
	 * json数据重新组装返回JS
	 * @param obj json数据
	 * @param callbackcontext Cordova插件中的回调JS的返回对象，通过callbackcontext.sendPluginResult(result)方法回调。
	 */
	public static void sendJsonObjDataToJS(JSONObject obj , CallbackContext callbackcontext) {
		final PluginResult mPlugin = new PluginResult(PluginResult.Status.OK , obj);
		mPlugin.setKeepCallback(true);
		callbackcontext.sendPluginResult(mPlugin);
	}
	
	/**
	 * 根据分隔符分割字符串，返回最后一个数据
	 * @param srcText 要分割的字符串
	 * @param separator 分隔符
	 * @return
	 */
	public static String getLastwords(String srcText , String separator) {
		try {
			// TextUtils.split treats separator as a regex and keeps trailing empty parts, so a/b/
			// split on / ends in an empty string. An empty srcText gives an empty array, so
			// array[0] throws and null is returned.
			final String[] array = TextUtils.split(srcText, separator);
			int position = 0;
			if((array.length - 1) >= 0) {
				position = array.length - 1;
			}else {
				position = 0;
			}
			return array[position];
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
