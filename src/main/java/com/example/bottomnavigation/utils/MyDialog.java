/*
 * Wraps the AlertView library. confirm shows a two-button alert and reports the outcome through
 * IYesOrNoCallback. actionSheet shows a list of options with a cancel entry.
 */
package com.example.bottomnavigation.utils;

import android.content.Context;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.example.bottomnavigation.interfaces.IYesOrNoCallback;

public class MyDialog {
    private static AlertView alertView;

    public static void confirm(Context context, String title, String message, final IYesOrNoCallback yesOrNoCallback) {
        // Array wrapper so the listeners can share a flag; it stops dismissal after a button tap from also
        // firing onNo.
        final boolean[] chooseYes = {false};
        String cancel = "取消";
        String[] destructive = {"确定"};
        new AlertView(title, message, cancel, destructive, null, context, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the single destructive entry and maps to onYes. Any other
                // position, such as the cancel button's, maps to onNo.
                if (position == 0) {
                    chooseYes[0] = true;
                    yesOrNoCallback.onYes(o);
                } else {
                    chooseYes[0] = true;
                    yesOrNoCallback.onNo(o);
                }
            }
        }).setCancelable(true).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // This runs on every dismissal, including a tap outside the cancelable alert.
                // Without an earlier button tap it is reported as onNo, so yesOrNoCallback must be
                // non-null.
                if (!chooseYes[0]) {
                    yesOrNoCallback.onNo(o);
                }
            }
        }).show();
    }

    public static void actionSheet(Context context, String title, String[] destructive, OnItemClickListener destructiveListener) {
        String cancel = "取消";
        // Item clicks go straight to destructiveListener. Dismissing by tapping outside reports
        // nothing because no dismiss listener is set.
        new AlertView(title, null, cancel, null, destructive, context, AlertView.Style.ActionSheet, destructiveListener).setCancelable(true).show();
    }
}
