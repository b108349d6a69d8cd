/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.LinkedHashMap;
import java.util.Map;

/** A team notification: these team fields now hold these values. */
public class UpdateTeamAttachment extends NotificationAttachment {
    private final Map<TeamFieldEnum, Object> fields;

    public UpdateTeamAttachment(Map<TeamFieldEnum, Object> fields) {
        super(NotificationType.UpdateTeam);
        this.fields = new LinkedHashMap<>(fields);
    }

    public Map<TeamFieldEnum, Object> getUpdatedFields() {
        return fields;
    }
}
