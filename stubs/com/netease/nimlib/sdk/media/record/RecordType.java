/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.media.record;

/** The file suffix is the lower-case name. */
public enum RecordType {
    AMR
}
