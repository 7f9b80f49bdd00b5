package cn.sylato.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi: the current network, and joining another one.
 */
public class WifiAdmin {

    private final WifiManager wifiManager;
    private List<WifiConfiguration> configurations;

    public WifiAdmin(Context context) {
        // The application context is used so the WifiManager does not keep an activity alive.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The current SSID as Android gives it: quoted, or "&lt;unknown ssid&gt;" when not connected.
     */
    public String getSSID() {
        return wifiManager.getConnectionInfo().getSSID();
    }

    public List<WifiConfiguration> getConfiguration() {
        // The list is cached for getSecurity. It is null when Wi-Fi is off.
        configurations = wifiManager.getConfiguredNetworks();
        return configurations;
    }

    /**
     * One of the WifiManager.WIFI_STATE_* values.
     */
    public int checkState() {
        return wifiManager.getWifiState();
    }

    public int getNetworkId() {
        // This is -1 when the phone is not connected.
        return wifiManager.getConnectionInfo().getNetworkId();
    }

    public void disconnectWifi(int netId) {
        // Disabling the network first stops the system from rejoining it on its own after the
        // disconnect.
        wifiManager.disableNetwork(netId);
        wifiManager.disconnect();
    }

    /**
     * Joins ssid; authMode 6 is an open network, any other mode uses the key as a WPA passphrase.
     */
    public void addAndEnableNetwork(String ssid, String key, int authMode) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a plain-text SSID inside double quotes.
        config.SSID = "\"" + ssid + "\"";
        if (authMode == 6) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // The quotes mark the key as a passphrase. Without them it would be read as 64 hex
            // digits.
            config.preSharedKey = "\"" + key + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = wifiManager.addNetwork(config);
        // true disables the other networks so the phone switches to this one.
        wifiManager.enableNetwork(netId, true);
    }

    /**
     * Security of the current network: 0 open, 1 WEP, 2 WPA/WPA2 passphrase, 3 enterprise. A
     * network with no saved configuration counts as 2.
     */
    public int getSecurity() {
        // The list is read only once and then reused. A network saved later is not seen until
        // getConfiguration runs again.
        if (configurations == null) {
            getConfiguration();
        }
        int netId = getNetworkId();
        if (configurations != null) {
            for (WifiConfiguration config : configurations) {
                if (config.networkId == netId) {
                    // WPA_PSK is checked before the enterprise modes. A network with neither and
                    // no WEP key counts as open.
                    if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                        return 2;
                    }
                    if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                            || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                        return 3;
                    }
                    return config.wepKeys[0] != null ? 1 : 0;
                }
            }
        }
        // This is also the answer when the list is null or the phone is not connected (netId -1).
        return 2;
    }

    /**
     * The phone's IPv4 address on Wi-Fi in dotted form.
     */
    public String getIPAddress() {
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
