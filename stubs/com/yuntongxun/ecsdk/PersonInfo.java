/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

/** Profile of the logged-in account, sent with ECDevice.setPersonInfo. */
public class PersonInfo {
    String nickName;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
