/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im;

/** Answer to a join request or an invitation. */
public enum ECAckType { NONE, REJECT, AGREE, DONE }
