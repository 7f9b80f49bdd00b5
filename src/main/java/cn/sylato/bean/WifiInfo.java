package cn.sylato.bean;

/**
 * One Wi-Fi network as a device reports it in its scan list.
 */
public class WifiInfo {
    /**
     * Values are kept as reported; nothing here checks or converts them.
     */
    public String ssid;
    public int authMode;
    public int rssi;
    public int valid;
}
