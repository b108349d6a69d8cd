/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

/**
 * A chat message. The app fills in what it sends; the server side gives it its msgId and sender
 * (sendMessage) or builds it whole (received messages).
 */
public class ECMessage {
    /** The ordinals are the message codes the page uses (1 text, 2 voice, 4 image). */
    public enum Type { NONE, TXT, VOICE, VIDEO, IMAGE, FILE }

    public enum Direction { SEND, RECEIVE }

    public enum MessageStatus { SENDING, SUCCESS, FAILED, RECEIVE }

    private final Type type;
    private long id, msgTime;
    private String to, sessionId, userData;
    private Direction direction = Direction.SEND;
    private MessageStatus msgStatus = MessageStatus.SENDING;
    private ECMessageBody body;
    /** Given by the server: message id, sender, and whether it arrives without notification. */
    String msgId, form;
    boolean notify;

    private ECMessage(Type type) {
        this.type = type;
    }

    public static ECMessage createECMessage(Type type) {
        return new ECMessage(type);
    }

    public Type getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getForm() {
        return form;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    /** True when the message arrives silently: its group has message notices turned off. */
    public boolean isNotify() {
        return notify;
    }
}
