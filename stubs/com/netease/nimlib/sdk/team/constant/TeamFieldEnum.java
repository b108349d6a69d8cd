/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.team.constant;

/** A team field that changed; the number is the key TeamUtil maps to a plugin name. */
public enum TeamFieldEnum {
    Name(3), Introduce(14), Announcement(15), VerifyType(16), Extension(18),
    ServerExtension(19), Icon(20), BeInviteMode(21), InviteMode(22), UpdateMode(23), ExtensionUpdateMode(24),
    AllMute(100);

    private final int value;

    TeamFieldEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
