// Stand-in for AlertView (not served): reports the button pressed; -1 is the cancel button.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
