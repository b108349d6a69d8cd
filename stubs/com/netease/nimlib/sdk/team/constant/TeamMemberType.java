/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.team.constant;

/** A member's role in a team. */
public enum TeamMemberType {
    Normal, Manager, Owner
}
