package cn.sylato.push;

import java.io.Serializable;

/**
 * One alarm push as the alarm screen shows it. zoneid is the storage zone number as text; value
 * names the snapshot.
 */
public class Message implements Serializable {

    private final String uid;
    private final String event;
    private final String state;
    /**
     * The zone number stays text. Anyone who needs a number must parse it and handle text that is
     * not a number.
     */
    private final String zoneid;
    private final String value;

    /**
     * All fields are final and Message is Serializable, so it goes whole as the "message" extra of
     * the alarm screen.
     */
    public Message(String uid, String event, String state, String zoneid, String value) {
        this.uid = uid;
        this.event = event;
        this.state = state;
        this.zoneid = zoneid;
        this.value = value;
    }

    public String getUid() {
        return uid;
    }

    public String getEvent() {
        return event;
    }

    public String getState() {
        return state;
    }

    public String getZoneid() {
        return zoneid;
    }

    public String getValue() {
        return value;
    }
}
