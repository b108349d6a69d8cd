/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

/** A meeting member named by account. */
public class ECVoipAccount {
    String account;
    boolean voip;

    public void setIsVoip(boolean voip) {
        this.voip = voip;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
