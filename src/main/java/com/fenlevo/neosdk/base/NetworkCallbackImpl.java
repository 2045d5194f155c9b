/*
 * Keeps the shared NeoData network fields in step with the system. When a network's capabilities
 * change, it maps the transport to a numeric type and a label; when a network is lost, it writes 0
 * and "none".
 */
package com.fenlevo.neosdk.base;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.fenlevo.neosdk.config.NeoData;

/**
 * 网络变化时更新 NeoData 的 networkType / networkData（同 NeoUtils.isNetworkConnected）
 */
public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        super.onCapabilitiesChanged(network, caps);
        // The checks run in order, so a network that reports both Wi-Fi and VPN transports is
        // recorded as Wi-Fi (2), and VPN is chosen over cellular.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            set(2, "wifi");
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            set(3, "VPN");
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            set(1, "mobile");
        } else {
            set(4, "other");
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        set(0, "none");
    }

    /**
     * Writes both fields in one call so that the code and its label always change together, for
     * example 1 with "mobile".
     */
    private static void set(int type, String data) {
        NeoData.getInstance().setNetworkType(type);
        NeoData.getInstance().setNetworkData(data);
    }
}
