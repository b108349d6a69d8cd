/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im;

/** Message-state notification; the stand-in sends none. */
public class ECMessageNotify {
}
