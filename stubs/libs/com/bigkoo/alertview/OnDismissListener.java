// Stand-in for AlertView (not served): told when the alert closes, whichever way.
package com.bigkoo.alertview;

public interface OnDismissListener {
    void onDismiss(Object o);
}
