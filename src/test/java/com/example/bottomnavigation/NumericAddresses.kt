/*
 * Replaces InetAddresses.isNumericAddress under Robolectric, so host names are not taken as
 * numeric addresses.
 */
package com.example.bottomnavigation

import android.net.InetAddresses
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * As on a device, a host name such as localhost is no numeric address (Robolectric's version
 * resolves it). The storage client then reaches the stand-in by name. Set in robolectric.properties.
 */
@Implements(InetAddresses::class)
class NumericAddresses {
    companion object {
        @JvmStatic
        @Implementation
        fun isNumericAddress(address: String) = address.contains(':') || address.matches(Regex("[0-9.]+"))
    }
}
