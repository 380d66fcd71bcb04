package com.example.bottomnavigation.configgateway;

/** One flower box's answer to the pairing (or the task's failure when none answered). */
public interface IEsptouchResult {
    /** Whether a box took the network settings. */
    boolean isSuc();

    /** The answering box's BSSID as 12 hex digits, "" when none answered. */
    String getBssid();

    /** Whether the task was interrupted before a box answered. */
    boolean isCancelled();
}
