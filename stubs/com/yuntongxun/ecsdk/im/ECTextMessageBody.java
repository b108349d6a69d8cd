/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/** Text body, with the accounts it mentions (@). */
public class ECTextMessageBody extends ECMessageBody {
    private String message;
    private String[] atMembers;

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAtMembers(String[] atMembers) {
        this.atMembers = atMembers;
    }

    /** True when the text mentions at least one account. */
    public boolean isAt() {
        return atMembers != null && atMembers.length > 0;
    }
}
