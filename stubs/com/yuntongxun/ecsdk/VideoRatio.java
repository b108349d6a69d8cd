/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

/** Video size change of a call; the stand-in has no video, so none is ever reported. */
public class VideoRatio {
}
