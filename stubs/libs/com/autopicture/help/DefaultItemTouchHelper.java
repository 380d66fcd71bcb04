// Stand-in for com.autopicture.help.DefaultItemTouchHelper (the app maker's picture module, not
// served): the support library's ItemTouchHelper driven by a DefaultItemTouchHelpCallback.
package com.autopicture.help;

import android.support.v7.widget.helper.ItemTouchHelper;

public class DefaultItemTouchHelper extends ItemTouchHelper {
    public DefaultItemTouchHelper(DefaultItemTouchHelpCallback callback) {
        super(callback);
    }
}
