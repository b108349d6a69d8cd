/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting;

/** Base of the meeting messages the server pushes. */
public class ECMeetingMsg {
    /** Whether a meeting member may speak and listen. */
    public static class ForbidOptions {
        private final boolean speak, listen;

        public ForbidOptions(boolean speak, boolean listen) {
            this.speak = speak;
            this.listen = listen;
        }

        public boolean canSpeak() {
            return speak;
        }

        public boolean canListen() {
            return listen;
        }
    }
}
