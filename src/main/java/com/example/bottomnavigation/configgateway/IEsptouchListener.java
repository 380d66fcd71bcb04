/*
 * The listener an IEsptouchTask reports each box's answer to while it runs.
 */
package com.example.bottomnavigation.configgateway;

/** Told of each box as soon as it answers, before executeForResults returns. */
public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
