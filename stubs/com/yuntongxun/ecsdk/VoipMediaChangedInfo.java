/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

/** Media destination change of a call; never reported by the stand-in. */
public class VoipMediaChangedInfo {
}
