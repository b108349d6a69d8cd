/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

/** Base of the message bodies in com.yuntongxun.ecsdk.im. */
public abstract class ECMessageBody {
}
