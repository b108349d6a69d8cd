/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.team.constant;

/** Whether my client is told of a team's messages. */
public enum TeamMessageNotifyTypeEnum {
    All(0), Mute(1);

    private final int value;

    TeamMessageNotifyTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
