// Stand-in for the Meizu push SDK (not served): a status the push service reports.
package com.meizu.cloud.pushsdk.platform.message;

/**
 * Empty here; the Meizu SDK's status carries a code and a message.
 */
public class SubAliasStatus {}
