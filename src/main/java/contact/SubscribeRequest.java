/*
 * Mutable record of one presence subscription request: its id, the remote party, the arrival time
 * and the request text. It also holds three flags for selection, acceptance and rejection. These
 * are independent booleans; the bean stores values and checks nothing between them.
 */
package contact;

/**
 * A presence subscription request from a remote party and what the user answered.
 */
public class SubscribeRequest {
    int id;
    String remote;
    /**
     * Milliseconds since the epoch when the request arrived; SubscriptionMap sets it from
     * System.currentTimeMillis.
     */
    long date;
    String content;
    boolean checked;
    boolean accepted;
    boolean rejected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRemote() {
        return remote;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }
}
