/*
 * Keeps one WifiManager from init and uses it to move the phone to a named network, adding a saved
 * configuration when none matches. init must run first, or changeToWifi returns false.
 */
package com.example.bottomnavigation.utils

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager

/** Moves the phone to a Wi-Fi network: a flower box's own access point, or back to the router. */
class WifiUtil private constructor() {
    private var wifiManager: WifiManager? = null

    fun init(context: Context) {
        wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    /** Joins the network named ssid (adding it with pwd when the phone does not know it); false when that fails. */
    fun changeToWifi(ssid: String, pwd: String): Boolean {
        val manager = wifiManager ?: return false
        // An empty name, or the text Android reports for an unknown network, cannot be joined.
        if (ssid.isEmpty() || ssid == "<unknown ssid>") return false
        if (!manager.isWifiEnabled) manager.isWifiEnabled = true
        // Saved configurations hold SSIDs in double quotes, so both the match and any new entry
        // use the quoted form.
        val quoted = "\"" + ssid + "\""
        var netId = manager.configuredNetworks?.firstOrNull { it.SSID == quoted }?.networkId ?: -1
        if (netId == -1) {
            val config = WifiConfiguration()
            config.SSID = quoted
            // With no password the network is added as open; otherwise the password is set as a
            // quoted passphrase.
            if (pwd.isEmpty()) config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            else config.preSharedKey = "\"" + pwd + "\""
            netId = manager.addNetwork(config)
        }
        // addNetwork gives -1 when the system refuses the configuration.
        if (netId == -1) return false
        manager.disconnect()
        // The result reports only whether enableNetwork succeeded; the connection itself completes
        // later.
        val enabled = manager.enableNetwork(netId, true)
        manager.reconnect()
        return enabled
    }

    companion object {
        private val ins = WifiUtil()

        @JvmStatic
        fun getIns(): WifiUtil = ins
    }
}
