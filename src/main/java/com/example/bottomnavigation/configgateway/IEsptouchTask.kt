/*
 * The contract for pairing boxes: set the listener and broadcast mode, then call
 * executeForResults, which blocks. interrupt() ends a run early.
 */
package com.example.bottomnavigation.configgateway

/** Hands the phone's Wi-Fi settings to flower boxes waiting to be set up. */
interface IEsptouchTask {
    fun setPackageBroadcast(broadcast: Boolean)

    fun setEsptouchListener(listener: IEsptouchListener)

    /** Blocks until expectTaskResultCount boxes answered (any number when <= 0), the time is up or interrupt(). */
    fun executeForResults(expectTaskResultCount: Int): List<IEsptouchResult>

    fun interrupt()
}
