/*
 * Callback contract for code that delivers a received message string.
 */
package com.quavalia.mobileoffice.interfaces;

/**
 * 消息接收回调接口
 */
public interface IRecevier{
	void onMsgReceive(String msg);
}
