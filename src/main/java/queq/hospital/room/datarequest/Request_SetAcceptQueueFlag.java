/*
 * Holds an integer accept flag and an optional reason string. The one-argument constructor leaves
 * the reason null, so readers of getReason must allow for null.
 */
package queq.hospital.room.datarequest;

public class Request_SetAcceptQueueFlag {

    private int accept_flag;
    private String reason;

    public Request_SetAcceptQueueFlag(int accept_flag) {
        this.accept_flag = accept_flag;
    }

    public Request_SetAcceptQueueFlag(int accept_flag, String reason) {
        this.accept_flag = accept_flag;
        this.reason = reason;
    }

    public int getAccept_flag() {
        return accept_flag;
    }

    public void setAccept_flag(int accept_flag) {
        this.accept_flag = accept_flag;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
