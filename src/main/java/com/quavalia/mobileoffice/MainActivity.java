/*
 * Hosts the Cordova web app and loads launchUrl in onCreate. It also stores itself, the
 * application context and the alarm service in static fields and sets up the analytics SDK.
 * onCreate builds overlay window parameters and marks the window FLAG_SECURE. finish() only moves
 * the task to the background unless isExitApp is true. The "exit" menu item kills the process, and
 * onDestroy logs out of IM.
 */
package com.quavalia.mobileoffice;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.quavalia.mobileoffice.plugin.imManager.ECKitDevice;
import com.quavalia.mobileoffice.plugin.imManager.IMAppManager;
import com.quavalia.mobileoffice.util.DeviceInfoUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    /**
     * 全局上下文对象
     */
    public static Context contextMain;
    /**软件退出状态：false-不退出，转入后台运行；true 退出 ，调用父类<code>Activity.finish()</code>方法
     * */
    public static boolean isExitApp=false;

    /**
     * H5软件是否切换到后台或显示在前台
     */
    public static boolean isMainActivityShowOrHide = false;

    /** 闹钟服务 **/
    public static AlarmManager alarmManager;

    public static WebView myWebView;
    /**
     * wm and params stay null until initWindowManager runs in onCreate.
     */
    public static WindowManager wm;
    public static WindowManager.LayoutParams params;

    /**
     * Assigned in onCreate only after loadUrl, so getInstance returns null before that point.
     */
    public static MainActivity instace;

    public static MainActivity getInstance() {
        return instace;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before loadUrl, so the static context and flags are set before the page starts
        // loading.
        initBaseInfo();
        initUmengSDK();

        loadUrl(launchUrl);
        instace = this;

        initWindowManager();

        // FLAG_SECURE blocks screenshots and display on non-secure screens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * init WindowManager
     */
    private void initWindowManager() {
        wm =(WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);
        params= new WindowManager.LayoutParams();
        // TYPE_TOAST is used when the manufacturer is not "Xiaomi" and the API level is 21 or
        // higher. In every other case TYPE_PHONE is used, so a "Xiaomi" device on API 21 gets
        // TYPE_PHONE.
        if ((!"Xiaomi".equals(Build.MANUFACTURER)) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            params.type=WindowManager.LayoutParams.TYPE_TOAST;
        }else {
            params.type=WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The overlay never takes key focus. It spans the full width, is as tall as its content,
        // and is pinned to the top.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
    }

    @Override
    public void onStop() {
        super.onStop();

    }



    private void initBaseInfo() {
        contextMain = getApplicationContext();
        alarmManager = ((AlarmManager)getSystemService(Context.ALARM_SERVICE));
        // Static fields outlive an activity instance within the process, so each create resets
        // them.
        isExitApp = false;
        isMainActivityShowOrHide = false;
        /*-----------------------------设置全局上下文对象--------------------------*/
        IMAppManager.setContext(contextMain);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are the ones matched in onOptionsItemSelected.
        menu.add(0, 1, 0, "退出");
        menu.add(0, 2, 0, "关于");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String prompt = "";
        switch (item.getItemId()) {
            case 1:
                // The process is killed directly, because finish() would only move the task to the
                // background while isExitApp is false.
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                return true;

            case 2:
                DeviceInfoUtil deviceInfo = new DeviceInfoUtil();
                prompt = "当前系统版本为：" + deviceInfo.getAppVersionName(this);
                Toast.makeText(getApplicationContext(), prompt, Toast.LENGTH_SHORT).show();
                return true;
        }
        // Any other id goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public CordovaActivity getMainActivityObj() {
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ECKitDevice.logoutIM(null);
    }

    /**
     * 描述：<初始化友盟统计>
     */
    private void initUmengSDK() {
        MobclickAgent.setScenarioType(MainActivity.this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setDebugMode(true);
        // Turns off automatic per-activity duration tracking; only the onResume/onPause session
        // calls below report.
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // false while in the foreground; onPause sets it back to true.
        isMainActivityShowOrHide = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isMainActivityShowOrHide = true;
    }
    @Override
    public void finish() {
        // With isExitApp false, leaving the activity keeps it alive in the background instead of
        // destroying it.
        if(!isExitApp){
            this.moveTaskToBack(true);
        }else {
            super.finish();
        }

    }

}
