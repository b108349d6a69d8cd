/*
 * Shows a floating message view through MainActivity.wm and MainActivity.params, keeping the view,
 * a dismiss timer and the MainActivity instance in static fields. createFloatView reuses a view
 * already on screen, sets its person and message text, and restarts a 3000 ms timer that removes
 * the view. A drag moves the view, and a tap opens MainActivity. Lifting the finger always removes
 * the view.
 */
package com.quavalia.mobileoffice.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavalia.mobileoffice.MainActivity;
import com.quavalia.mobileoffice.R;

import java.util.Timer;
import java.util.TimerTask;

/***********************************************************************
 * @Description: 消息弹出框工具
 ***********************************************************************/
public class WindowUtil{
	 private static View view;
	 private static Timer timer;
	 private static MainActivity instance;
	
	 static{
		 // The activity is captured once, when the class loads, and used as the inflate context
		 // and UI thread afterwards.
		 instance = MainActivity.getInstance();
	 }
	 /**
	  * 初始化
	  * @param person
	  * @param msg
	  */
	 public static void createFloatView(String person,String msg)
	 {
		 // Cancelling first keeps an earlier timer from removing the view that is about to be
		 // refreshed.
		 stopTimer();
		 if(view==null)
		 {
			 view = LayoutInflater.from(instance).inflate(R.layout.float_message, null);
			 MainActivity.wm.addView(view, MainActivity.params);
			 view.setOnTouchListener(new View.OnTouchListener() {
				 // Holds the finger's offset inside the view, so the view does not jump to the
				 // touch point while dragging.
				 int []temp={0,0};
				 Boolean ismove = false;
				 int downX = 0;
				 int downY = 0;
				 @Override
				 public boolean onTouch(View v, MotionEvent event) {
					 final int eventaction = event.getAction();
					 int x=(int) event.getRawX();
					 int y=(int) event.getRawY();
					 switch(eventaction)
					 {
					 case MotionEvent.ACTION_DOWN:
					 {
						 temp[0]=(int)event.getX();
						 temp[1]=y-v.getTop();
						 downX = (int) event.getRawX();
						 downY = (int) event.getRawY();
						 ismove = false;
					 }
					 break;
					 case MotionEvent.ACTION_MOVE:
					 {
						 v.layout(x-temp[0], y-temp[1],x+v.getWidth()-temp[0], y-temp[1]+v.getHeight());
						 // 移动超过10像素视为拖动，不再当作点击
						 if(Math.abs(downX-x)>10||Math.abs(downY-y)>10){ 
							 ismove = true;
						 }
					 }
					 break;
					 case MotionEvent.ACTION_UP:
					 {
						 if(!ismove){
							 startMainActivity(instance);
						 }
						 // The view is removed on every release, whether tap or drag.
						 MainActivity.wm.removeView(view);
						 view = null;
					 }
					 break;
					 }//end switch
					 // Any touch cancels the dismiss timer, so the view stays until the finger
					 // lifts.
					 stopTimer();
					 return true;
				 }
			 });
		 }
		 
		 TextView personText = (TextView) view.findViewById(R.id.person);
		 personText.setText(person);
		 TextView messgeText = (TextView) view.findViewById(R.id.messge);
		 messgeText.setText(msg);
		 createTimer();
	 }
	 
	 private static void startMainActivity(Context context) {
		    Intent intent = new Intent(context, MainActivity.class);
		    intent.addCategory(Intent.CATEGORY_LAUNCHER);
		    // With the launcher category, these flags bring an existing app task forward the way
		    // the launcher would.
		    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|
		        Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(intent);
		}
	 
	 /**
	  * Removes the view after 3000 ms; the Timer's thread hands the removal to the UI thread.
	  */
	 private static void createTimer(){
	     timer = new Timer();
	     timer.schedule(new TimerTask() {
			public void run() {
				instance.runOnUiThread(new Runnable() {
					public void run() {
						// The check is needed because a touch release may already have removed the
						// view.
						if (view != null)
						{
							MainActivity.wm.removeView(view);
							view = null;
						}
					}
				});
			}
		}, 3000);
	 }
	 
	 private static void stopTimer(){
		 if (timer!=null) {
			 timer.cancel(); 
			 timer=null;
		}
	 }
}
