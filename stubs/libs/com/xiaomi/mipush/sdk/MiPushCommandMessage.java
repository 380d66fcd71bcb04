// Stand-in for the Xiaomi push SDK (not served): the result of a command such as registering.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Holds nothing here; the SDK's class carries the command, its result code and its arguments.
 */
public class MiPushCommandMessage implements Serializable {
}
