/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

/**
 * A team as the client sees it. Modes are numbers: inviteMode and updateMode 0 = owner and
 * managers, 1 = every member; beInviteMode 0 = the invitee must accept, 1 = joins at once.
 */
public interface Team {
    String getId();

    String getName();

    String getIcon();

    String getAnnouncement();

    String getIntroduce();

    String getCreator();

    int getMemberCount();

    long getCreateTime();

    String getExtension();

    VerifyTypeEnum getVerifyType();

    int getTeamBeInviteMode();

    int getTeamInviteMode();

    int getTeamUpdateMode();

    int getTeamExtensionUpdateMode();

    /** My own notify setting for this team. */
    TeamMessageNotifyTypeEnum getMessageNotifyType();

    /** Whether the logged-in account is a member now. */
    boolean isMyTeam();
}
