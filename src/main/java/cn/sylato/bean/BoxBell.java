package cn.sylato.bean;

/**
 * A doorbell paired to a relay box. type 0 marks the "add a bell" placeholder row.
 */
public class BoxBell {
    public String bellUid;
    public String bellName;
    public int state;
    /**
     * Compared with 0 to tell the placeholder row apart from a paired bell.
     */
    public int type;

    public BoxBell(String bellUid, String bellName, int state, int type) {
        this.bellUid = bellUid;
        this.bellName = bellName;
        this.state = state;
        this.type = type;
    }
}
