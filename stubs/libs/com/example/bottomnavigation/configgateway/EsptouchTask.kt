// Stand-in for Espressif's ESPTouch (SmartConfig) client, which no registry here serves: the
// IEsptouchTask the app's pairing screen creates, with a packet format of its own that the
// flower-box stand-in (stubserver.FlowerBox) reads.
package com.example.bottomnavigation.configgateway

import android.content.Context
import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.PortUnreachableException
import java.net.SocketTimeoutException

/**
 * The pairing client. It sends the router's name, BSSID and password and the extra bytes
 * (the signed-in user's id, which the box hands on to the cloud) to the flower box waiting to be set
 * up, once a second, and collects the boxes' answers: each names the box's BSSID.
 *
 * Packet: four fields, each one length byte and its bytes: ssid, bssid, password, extra.
 * Answer: one byte (ssid length + password length, to tell our answers from others), the box's six
 * BSSID bytes and its four IPv4 bytes.
 *
 * The box is reached at the setting "box" (a JVM system property, host:port) only: nothing is
 * broadcast or multicast. Unset, no box is known and the task fails without sending.
 */
class EsptouchTask(
    private val apSsid: ByteArray,
    private val apBssid: ByteArray,
    private val apPassword: ByteArray,
    private val extra: ByteArray,
    context: Context
) : IEsptouchTask {
    private val TAG = "EsptouchTask"
    private var listener: IEsptouchListener? = null
    /** Whether a real radio would broadcast rather than multicast; the box address makes both moot. */
    private var broadcast = true
    @Volatile
    private var interrupted = false
    @Volatile
    private var socket: DatagramSocket? = null

    override fun setPackageBroadcast(broadcast: Boolean) {
        this.broadcast = broadcast
    }

    override fun setEsptouchListener(listener: IEsptouchListener) {
        this.listener = listener
    }

    override fun interrupt() {
        interrupted = true
        socket?.close()
    }

    override fun executeForResults(expectTaskResultCount: Int): List<IEsptouchResult> {
        val results = ArrayList<IEsptouchResult>()
        val box = boxAddress() ?: return listOf(Result(false, "", false))
        val packet = packet()
        val end = System.currentTimeMillis() + TIMEOUT_MS
        try {
            DatagramSocket().use { s ->
                socket = s
                s.connect(box)
                s.soTimeout = 1000
                val answer = ByteArray(64)
                while (!interrupted && System.currentTimeMillis() < end) {
                    s.send(DatagramPacket(packet, packet.size))
                    val reply = DatagramPacket(answer, answer.size)
                    try {
                        s.receive(reply)
                    } catch (e: SocketTimeoutException) {
                        continue
                    }
                    val bssid = parse(reply.data, reply.length) ?: continue
                    if (results.any { it.getBssid() == bssid }) continue
                    val result = Result(true, bssid, false)
                    results.add(result)
                    listener?.onEsptouchResultAdded(result)
                    if (expectTaskResultCount > 0 && results.size >= expectTaskResultCount) break
                }
            }
        } catch (e: PortUnreachableException) {
            Log.i(TAG, "no box answers at $box")
        } catch (e: Exception) {
            if (!interrupted) Log.e(TAG, "pairing failed: $e")
        } finally {
            socket = null
        }
        if (results.isEmpty()) results.add(Result(false, "", interrupted))
        return results
    }

    private fun boxAddress(): InetSocketAddress? {
        val setting = System.getProperty(BOX_SETTING)
        if (setting.isNullOrEmpty() || !setting.contains(':')) return null
        val host = setting.substringBeforeLast(':')
        val port = setting.substringAfterLast(':').toIntOrNull() ?: return null
        return InetSocketAddress(host, port)
    }

    private fun packet(): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        for (field in arrayOf(apSsid, apBssid, apPassword, extra)) {
            val bytes = if (field.size > 255) field.copyOf(255) else field
            out.write(bytes.size)
            out.write(bytes)
        }
        return out.toByteArray()
    }

    /** The BSSID of an answer meant for this packet, or null. */
    private fun parse(data: ByteArray, length: Int): String? {
        if (length < 11 || (data[0].toInt() and 0xff) != ((apSsid.size + apPassword.size) and 0xff)) return null
        return (1..6).joinToString("") { String.format("%02x", data[it].toInt() and 0xff) }
    }

    private class Result(private val suc: Boolean, private val bssid: String, private val cancelled: Boolean) : IEsptouchResult {
        override fun isSuc() = suc
        override fun getBssid() = bssid
        override fun isCancelled() = cancelled
    }

    companion object {
        /** The setting naming the flower box's address (host:port). */
        const val BOX_SETTING = "box"
        /** As long as the screen's own countdown for this step. */
        private const val TIMEOUT_MS = 58_000L
    }
}
