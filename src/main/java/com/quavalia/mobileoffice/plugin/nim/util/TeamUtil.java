/*
 * Serialises NIM team data into JSON for the plugin. teamToJson and teamMemberToJson flatten a
 * single Team or TeamMember under fixed keys, and the two list methods map them over lists in
 * order. getUpdateFieldJson turns a map of changed team fields, keyed by TeamFieldEnum, into a
 * JSON object keyed by field names. The single-object builders and getUpdateFieldJson catch
 * JSONException, log it under TAG and return what was built so far; null or empty input gives
 * empty JSON.
 */
package com.quavalia.mobileoffice.plugin.nim.util;

import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamUtil {

    private static String TAG = "nim-TeamUtil";

    /**
     * json序列化出team
     */
    public static JSONObject teamToJson(Team team) {
        // team must be non-null, because it is dereferenced here and again in the catch block's
        // log message.
        JSONObject jsonObject = new JSONObject();
        try {
            // 获取群ID
            jsonObject.put("teamId", team.getId());
            jsonObject.put("avatar", team.getIcon());
            jsonObject.put("name", team.getName());
            jsonObject.put("announcement", team.getAnnouncement());
            jsonObject.put("intro", team.getIntroduce());
            // memberCount and memberNum both carry getMemberCount, and owner holds the team's
            // creator account.
            jsonObject.put("memberCount", team.getMemberCount());
            jsonObject.put("owner", team.getCreator());
            jsonObject.put("memberNum", team.getMemberCount());
            jsonObject.put("createTime", team.getCreateTime());
            // muteMode stores the TeamMessageNotifyTypeEnum object itself. messageNotifyType below
            // stores its numeric value and is left out when the type is null.
            jsonObject.put("muteMode", team.getMessageNotifyType());
            jsonObject.put("remoteExtension", team.getExtension());
            jsonObject.put("isMyTeam", team.isMyTeam());
            VerifyTypeEnum veriTypeEnum = team.getVerifyType();
            if (veriTypeEnum != null) {
                // joinMode is the verify type's numeric value and is left out when the team has no
                // verify type.
                jsonObject.put("joinMode", veriTypeEnum.getValue());
            }
            jsonObject.put("beInviteMode", team.getTeamBeInviteMode());
            jsonObject.put("inviteMode", team.getTeamInviteMode());
            jsonObject.put("updateTeamMode", team.getTeamUpdateMode());
            jsonObject.put("updateCustomMode", team.getTeamExtensionUpdateMode());
            TeamMessageNotifyTypeEnum teamMessageNotifyType = team.getMessageNotifyType();
            if (teamMessageNotifyType != null) {
                jsonObject.put("messageNotifyType", teamMessageNotifyType.getValue());
            }
        } catch (JSONException e) {
            LOG.e(TAG, "team: " + team.getId(), e);
        }
        return jsonObject;
    }

    /**
     * json序列化出TeamMember
     */
    public static JSONObject teamMemberToJson(TeamMember member) {
        // member must be non-null. All values are read up front, and type stores the
        // TeamMemberType enum object rather than a number.
        String account = member.getAccount();
        String teamNick = member.getTeamNick();
        String teamId = member.getTid();
        TeamMemberType type = member.getType();
        boolean isInTeam = member.isInTeam();
        boolean isMute = member.isMute();
        long joinTime = member.getJoinTime();
        JSONObject memberJson = new JSONObject();
        try {
            memberJson.put("account", account);
            memberJson.put("teamNick", teamNick);
            memberJson.put("teamId", teamId);
            memberJson.put("type", type);
            memberJson.put("inTeam", isInTeam);
            memberJson.put("mute", isMute);
            memberJson.put("joinTime", joinTime);
        } catch (JSONException e) {
            LOG.e(TAG, "teamMember: " + member.getAccount(), e);
        }
        return memberJson;
    }

    /**
     * json序列化出TeamMember数组
     */
    public static JSONArray teamMembersToJsonArray(List<TeamMember> teamMembers) {
        JSONArray memberArray = new JSONArray();
        JSONObject memberJson;
        // Null or empty input returns an empty array; members keep the list's order.
        if (teamMembers != null && teamMembers.size() > 0) {
            for (TeamMember member : teamMembers) {
                memberJson = TeamUtil.teamMemberToJson(member);
                memberArray.put(memberJson);
            }
        }
        return memberArray;
    }

    /**
     * json序列化出Team数组
     */
    public static JSONArray teamsToJsonArray(List<Team> teams) {
        JSONArray teamArray = new JSONArray();
        JSONObject teamJson = new JSONObject();
        // As with members, null or empty input gives an empty array and teams keep the list's
        // order.
        if (teams != null && teams.size() > 0) {
            for (Team team : teams) {
                teamJson = TeamUtil.teamToJson(team);
                teamArray.put(teamJson);
            }
        }
        return teamArray;
    }

    /**
     * Null or empty input returns an empty object before the lookup table is built.
     */
    public static JSONObject getUpdateFieldJson(Map<TeamFieldEnum, Object> fieldsObject) {
        JSONObject updateGroupField = new JSONObject();
        if (fieldsObject == null || fieldsObject.size() == 0) {
            return updateGroupField;
        }
        // The table maps the string form of TeamFieldEnum.getValue() to a JSON key. For example, a
        // field whose value is 3 is written under "name", 20 under "avatar" and 100 under "mute".
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("-1", "undefined");
        stringMap.put("3", "name");
        stringMap.put("20", "avatar");
        stringMap.put("14", "intro");
        stringMap.put("15", "announcement");
        stringMap.put("18", "custom");
        stringMap.put("19", "serverCustom");
        stringMap.put("16", "joinMode");
        stringMap.put("22", "inviteMode");
        stringMap.put("21", "beInviteMode");
        stringMap.put("23", "updateTeamMode");
        stringMap.put("24", "updateCustomMode");
        stringMap.put("100", "mute");
        try {
            Iterator<Map.Entry<TeamFieldEnum, Object>> entries = fieldsObject.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<TeamFieldEnum, Object> entry = entries.next();
                int enumInt = entry.getKey().getValue();
                String enumString = stringMap.get(String.valueOf(enumInt));
                // Each changed field's value is copied unchanged under its mapped key.
                updateGroupField.put(enumString, entry.getValue());
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, and entries written before it stay in the returned
            // object.
            LOG.e(TAG, "map: " + fieldsObject.toString(), e);
        }
        return updateGroupField;
    }
}
