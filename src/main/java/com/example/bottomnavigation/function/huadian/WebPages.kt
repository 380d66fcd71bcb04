/*
 * Reads the server property on every call, so a changed setting applies to the next address built.
 * Only the target's protocol, host and port come from the setting. The page's path and query come
 * from the given address.
 */
package com.example.bottomnavigation.function.huadian

import com.example.bottomnavigation.function.main.MainApplication
import java.net.URL

/**
 * The server's web pages, as the WebViews load them: the setting "server" (the one MainApplication
 * points every Fuel call with) sends them to that server, whatever host the address names; unset,
 * the address stays as the code wrote it. Links shared outside the app keep the code's host.
 * A path written with a doubled slash (the care report's "//report2.aspx") is sent with one.
 */
object WebPages {
    fun address(url: String): String {
        val server = System.getProperty(MainApplication.SERVER_SETTING)
        // A null or empty setting, or an address not starting with http, is returned untouched.
        if (server.isNullOrEmpty() || !url.startsWith("http")) return url
        val base = URL(server)
        // URL.file keeps the path and query but not any fragment. For example, the path
        // //report2.aspx?id=5 becomes /report2.aspx?id=5 on the server's protocol, host and port.
        // A server with no explicit port gives -1, which leaves the port out.
        return URL(base.protocol, base.host, base.port, URL(url).file.replaceFirst(Regex("^/+"), "/")).toString()
    }
}
