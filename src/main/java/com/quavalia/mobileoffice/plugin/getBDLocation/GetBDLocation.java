/*
 * Lets JavaScript request one Baidu location fix through the "getBDLocation" action. execute
 * builds a fresh LocationClient, applies the options from initLocation and starts it, with this
 * plugin registered as its listener. When a fix arrives, onReceiveLocation stops the client and
 * sends the fix's fields as a JSON string through the callback saved by the latest execute.
 * execute must run first, because both mLocationClient and callbackContext are only set there.
 */
package com.quavalia.mobileoffice.plugin.getBDLocation;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取百度地图定位
 *
 */
public class GetBDLocation extends CordovaPlugin implements BDLocationListener {

    /**
     * The JS callback of the latest getBDLocation call; onReceiveLocation sends the result through
     * it, so it is null until execute has handled that action.
     */
    private CallbackContext callbackContext = null;// 回调


    /**
     * Rebuilt on every getBDLocation call; startLocate and stopLocate use it directly, so they
     * need execute to have run first.
     */
    public LocationClient mLocationClient = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean flag = false;

        // Any other action leaves flag false, which Cordova reports to JavaScript as an invalid
        // action.
        if ("getBDLocation".equals(action)) {
            this.callbackContext = callbackContext;
            // Every getBDLocation call stops the client before it, builds a new one, registers this
            // plugin as its listener and replaces the stored callback, so results go only to the
            // most recent JS caller.
            if (mLocationClient != null) {
                mLocationClient.stop();
            }
            mLocationClient = new LocationClient(this.cordova.getActivity());
            mLocationClient.registerLocationListener(this);
            initLocation();
            startLocate();
            flag = true;
        }
        return flag;
    }

	/**
	 * Must be applied between constructing the client and startLocate, the order execute follows,
	 * so that the first request already uses these options.
	 */
	private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式：高精度
 		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

 		// 坐标系：bd09ll（百度经纬度坐标）
 		option.setCoorType("bd09ll");

 		// 需要地址信息
 		option.setIsNeedAddress(true);

 		// 打开gps进行定位
 		option.setOpenGps(true);

 		// 需要位置描述信息
 		option.setIsNeedLocationDescribe(true);

 		// 需要POI结果
 		option.setIsNeedLocationPoiList(true);

 		// stop时不杀死定位进程
 		option.setIgnoreKillProcess(false);

 		// 是否收集CRASH信息
 		option.SetIgnoreCacheException(false);

 		// 不允许模拟gps结果
 		option.setEnableSimulateGps(false);
 		
 		mLocationClient.setLocOption(option);
	}

    /**
     * Stopping first limits each request to a single reported fix, since the client stays off
     * until the next execute starts a new one.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // 接到位置后停止定位
        stopLocate();

        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("TIME", location.getTime());// 时间
        resultMap.put("ERROR_CODE", location.getLocType());// 错误码
        resultMap.put("LATITUDE", location.getLatitude());// 纬度
        resultMap.put("LONGITUDE", location.getLongitude());// 经度
        resultMap.put("RADIUS", location.getRadius());// 半径
        resultMap.put("ADDR", location.getAddrStr());// 地址
        resultMap.put("LOCATION_DESCRIBE", location.getLocationDescribe());// 位置描述
        // Gson serializes the Poi list itself here, so the JSON contains each Poi object's fields;
        // a null list stays null.
        resultMap.put("POI_LIST", location.getPoiList());// poi list。获取离我们最近的地点的列表，比如：我们周围的小区。
        //poi集合大小
        int size = 0;
        // getPoiList can return null, in which case size stays 0; with three nearby POIs,
        // POI_LIST_SIZE is 3.
        List<Poi> poiList = location.getPoiList(); 
        if (poiList != null) {
        	size = poiList.size();
        }
        resultMap.put("POI_LIST_SIZE", size);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(resultMap);//定位结果json化

        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, jsonStr);
        // Keeping the callback open lets the same JS callback receive the results of later sends
        // as well.
        mPlugin.setKeepCallback(true);
        callbackContext.sendPluginResult(mPlugin);
    }

    public void startLocate() {
        mLocationClient.start();
    }

    public void stopLocate() {
        mLocationClient.stop();
    }
}
