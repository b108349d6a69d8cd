/*
 * Wraps the SDK TeamService for the JS layer. Each public method takes a params JSONObject and a
 * Cordova callback, reads any fields it needs, makes one team call and answers the callback from
 * the SDK result. Queries convert teams and members to JSON with TeamUtil and reply with success.
 * A failed request replies with its numeric code, and callbacks that have onException reply with
 * the exception message. fetchTeamMutedMembers alone gets its result synchronously. No state is
 * kept between calls, so the methods can be called in any order.
 */
package com.quavalia.mobileoffice.plugin.nim.service;

import com.quavalia.mobileoffice.plugin.nim.util.TeamUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupService {

	/**
	 * A missing teamId becomes an empty string passed to queryTeam. When TeamUtil returns null for
	 * the team, no reply of any kind is sent.
	 */
	public void getTeamInfoByTeamId(JSONObject msgParams, final CallbackContext callbackContext) {
		String teamId = msgParams.optString("teamId");
		NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
			@Override
			public void onResult(int code, Team t, Throwable exception) {
				if(code == ResponseCode.RES_SUCCESS) {
					JSONObject result = TeamUtil.teamToJson(t);
					if(result != null) {
                        callbackContext.success(result);
                    }
				} else {
					// error(int) sends the SDK result code itself as the error payload, so JS can
					// branch on the number.
					callbackContext.error(code);
				}
			}
		});
	}

	/**
	 * params is not read; the whole list from queryTeamList is converted into one array.
	 */
	public void getAllMyTeams(JSONObject params, final CallbackContext callbackContext) {
		NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallbackWrapper<List<Team>>() {
            @Override
            public void onResult(int code, List<Team> teams, Throwable throwable) {
            	if(code == ResponseCode.RES_SUCCESS) {
                	JSONArray result = TeamUtil.teamsToJsonArray(teams);
                	if(result != null) {
                        callbackContext.success(result);
                    }
                } else {
                    callbackContext.error(code);
                }
            }
        });
	}

	public void queryTeamListById(JSONObject params, final CallbackContext callbackContext) {
		// teamIds must be a JSON array. Each element is read with optString, so ["t1", 42] becomes
		// the ids "t1" and "42", and a null entry becomes an empty string.
		JSONArray teamIds = params.optJSONArray("teamIds");
		List<String> teamIdsList = new ArrayList<>();
		for(int i=0;i<teamIds.length();i++) {
            teamIdsList.add(teamIds.optString(i));
        }
		NIMClient.getService(TeamService.class).queryTeamListById(teamIdsList).setCallback(new RequestCallbackWrapper<List<Team>>() {
			@Override
			public void onResult(int code, List<Team> teams, Throwable throwable) {
				if (code == ResponseCode.RES_SUCCESS) {
					JSONArray result = TeamUtil.teamsToJsonArray(teams);
					if(result != null) {
                        callbackContext.success(result);
                    }
				} else {
					callbackContext.error(code);
				}
			}
		});
	}

	/**
	 * RequestCallbackWrapper reports only a code, so an exception inside the SDK reaches JS as
	 * that code, not as a message.
	 */
	public void fetchTeamMembers(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> members, Throwable exception) {
                if(code == ResponseCode.RES_SUCCESS) {
					JSONArray result = TeamUtil.teamMembersToJsonArray(members);
					if(result != null) {
                        callbackContext.success(result);
                    }
                } else {
                    callbackContext.error(code);
                }
            }
        });
	}

	/**
	 * Looks up one member by teamId and account; both default to empty strings when absent.
	 */
	public void queryTeamMember(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		String account = params.optString("account");
		NIMClient.getService(TeamService.class).queryTeamMember(teamId, account).setCallback(new RequestCallbackWrapper<TeamMember>() {
            @Override
            public void onResult(int code, TeamMember member, Throwable exception) {
                if(code == ResponseCode.RES_SUCCESS) {
					JSONObject result = TeamUtil.teamMemberToJson(member);
					if(result != null) {
                        callbackContext.success(result);
                    }
                } else {
                    callbackContext.error(code);
                }
            }
        });
	}

	/**
	 * The muted-member list is read synchronously, so the reply is sent before this method
	 * returns, and there is no failure branch.
	 */
	public void fetchTeamMutedMembers(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		List<TeamMember> members = NIMClient.getService(TeamService.class).queryMutedTeamMembers(teamId);
		JSONArray result = TeamUtil.teamMembersToJsonArray(members);
		if(result != null) {
            callbackContext.success(result);
        }
	}

	/**
	 * All three fields default to empty strings, so a missing nickInTeam sends an empty nick to
	 * the SDK.
	 */
	public void updateNickInTeam(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		String account = params.optString("account");
		String nickInTeam = params.optString("nickInTeam");
		// Unlike the query methods, RequestCallback separates a failure code from an exception,
		// and each path sends its own kind of error.
		NIMClient.getService(TeamService.class).updateMemberNick(teamId, account, nickInTeam).setCallback(new RequestCallback<Void>() {
			@Override
			public void onSuccess(Void param) {
                callbackContext.success();
			}

			@Override
			public void onFailed(int code) {
                callbackContext.error(code);
			}

			@Override
			public void onException(Throwable throwable) {
                callbackContext.error(throwable.getMessage());
			}
		});
	}

	/**
	 * Accounts are copied from the JSON array one by one with optString, in the array's order.
	 */
	public void addMembers(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		JSONArray accounts = params.optJSONArray("accounts");
		List<String> accountList = new ArrayList<>();
		for(int i=0;i<accounts.length();i++) {
            accountList.add(accounts.optString(i));
        }
		NIMClient.getService(TeamService.class).addMembers(teamId, accountList).setCallback(new RequestCallback<List<String>>() {
			@Override
			public void onException(Throwable throwable) {
                callbackContext.error(throwable.getMessage());
			}

			@Override
			public void onFailed(int code) {
				// Failure code 810 is reported to JS as success, the same reply as onSuccess;
				// every other code is reported as an error.
				if (code == 810) {
                    callbackContext.success();
				} else {
                    callbackContext.error(code);
				}
			}

			@Override
			public void onSuccess(List<String> accounts) {
                callbackContext.success();
			}
		});
	}

	/**
	 * The inviter account is read from the from field, not from an account field.
	 */
	public void acceptInvite(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		String inviter = params.optString("from");
		NIMClient.getService(TeamService.class).acceptInvite(teamId, inviter).setCallback(new RequestCallback<Void>() {
			@Override
			public void onException(Throwable err) {
                callbackContext.error(err.getMessage());
			}

			@Override
			public void onFailed(int code) {
                callbackContext.error(code);
			}

			@Override
			public void onSuccess(Void arg0) {
                callbackContext.success();
			}
		});
	}

	public void declineInvite(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		String inviter = params.optString("from");
		// The decline carries a fixed reason text, not one from params.
		NIMClient.getService(TeamService.class).declineInvite(teamId, inviter, "对方拒绝了你的入群邀请")
				.setCallback(new RequestCallback<Void>() {
					@Override
					public void onException(Throwable err) {
						callbackContext.error(err.getMessage());
					}

					@Override
					public void onFailed(int code) {
						callbackContext.error(code);
					}

					@Override
					public void onSuccess(Void arg0) {
						callbackContext.success();
					}
				});
	}

	/**
	 * The applicant account comes from the from field, as in the invite handlers.
	 */
	public void passApply(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		String account = params.optString("from");
		NIMClient.getService(TeamService.class).passApply(teamId, account).setCallback(new RequestCallback<Void>() {
			@Override
			public void onException(Throwable err) {
				callbackContext.error(err.getMessage());
			}

			@Override
			public void onFailed(int code) {
				callbackContext.error(code);
			}

			@Override
			public void onSuccess(Void arg0) {
				callbackContext.success();
			}
		});
	}

	public void rejectApply(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		String account = params.optString("from");
		// As with declineInvite, the rejection reason is fixed text.
		NIMClient.getService(TeamService.class).rejectApply(teamId, account, "您已被拒绝").setCallback(new RequestCallback<Void>() {
			@Override
			public void onException(Throwable err) {
				callbackContext.error(err.getMessage());
			}

			@Override
			public void onFailed(int code) {
				callbackContext.error(code);
			}

			@Override
			public void onSuccess(Void arg0) {
				callbackContext.success();
			}
		});
	}

	/**
	 * The member to remove is read from account, while passApply and rejectApply read from.
	 */
	public void removeMember(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		String account = params.optString("account");
		NIMClient.getService(TeamService.class).removeMember(teamId, account).setCallback(new RequestCallback<Void>() {
			@Override
			public void onException(Throwable err) {
				callbackContext.error(err.getMessage());
			}

			@Override
			public void onFailed(int code) {
				callbackContext.error(code);
			}

			@Override
			public void onSuccess(Void arg0) {
				callbackContext.success();
			}
		});
	}

	/**
	 * Only teamId is read, and success carries no data.
	 */
	public void quitGroup(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		NIMClient.getService(TeamService.class).quitTeam(teamId).setCallback(new RequestCallback<Void>() {
			@Override
			public void onException(Throwable err) {
				callbackContext.error(err.getMessage());
			}

			@Override
			public void onFailed(int code) {
				callbackContext.error(code);
			}

			@Override
			public void onSuccess(Void arg0) {
				callbackContext.success();
			}
		});
	}

	public void muteTeamMember(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		String account = params.optString("account");
		// optBoolean gives true for a boolean true or the string "true"; a missing or other value
		// passes false to the SDK.
		Boolean mute = params.optBoolean("isMute");
		NIMClient.getService(TeamService.class).muteTeamMember(teamId, account, mute).setCallback(new RequestCallback<Void>() {
			@Override
			public void onException(Throwable err) {
				callbackContext.error(err.getMessage());
			}

			@Override
			public void onFailed(int code) {
				callbackContext.error(code);
			}

			@Override
			public void onSuccess(Void arg0) {
				callbackContext.success();
			}
		});
	}

	public void applyJoinTeam(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		// The apply message is null. The verify type of the returned team decides joinMode: Apply
		// gives apply, Free gives free, and any other type, including null, gives private.
		NIMClient.getService(TeamService.class).applyJoinTeam(teamId, null).setCallback(new RequestCallback<Team>() {
			@Override
			public void onSuccess(Team team) {
				JSONObject obj = new JSONObject();
				try {
					if (VerifyTypeEnum.Apply.equals(team.getVerifyType())) {
						obj.put("joinMode", "apply");
					} else if (VerifyTypeEnum.Free.equals(team.getVerifyType())) {
						obj.put("joinMode", "free");
					} else {
						obj.put("joinMode", "private");
					}
					// success is sent only after joinMode is set, so JS receives an object with
					// that key unless put throws.
					callbackContext.success(obj);
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
			}

			@Override
			public void onFailed(int code) {
				callbackContext.error(code);
			}

			@Override
			public void onException(Throwable exception) {
				callbackContext.error(exception.getMessage());
			}
		});
	}

	public void muteTeam(JSONObject params, final CallbackContext callbackContext) {
		String teamId = params.optString("teamId");
		// Only the exact string "Mute" selects TeamMessageNotifyTypeEnum.Mute; "mute", an empty
		// value or a missing key all select All.
		TeamMessageNotifyTypeEnum notifyType = params.optString("mute").equals("Mute")?TeamMessageNotifyTypeEnum.Mute:TeamMessageNotifyTypeEnum.All;
		NIMClient.getService(TeamService.class).muteTeam(teamId, notifyType).setCallback(new RequestCallback<Void>() {
			@Override
			public void onException(Throwable err) {
				callbackContext.error(err.getMessage());
			}

			@Override
			public void onFailed(int code) {
				callbackContext.error(code);
			}

			@Override
			public void onSuccess(Void arg0) {
				callbackContext.success();
			}
		});
	}

}
