/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.uinfo.constant;

/** A field of my own profile that updateUserInfo changes. */
public enum UserInfoFieldEnum {
    Name, AVATAR, GENDER, EXTEND
}
