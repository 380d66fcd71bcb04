// Stand-in for AlertView (not served), shown as a platform AlertDialog. The destructive buttons
// come first and the other buttons after them, numbered from 0; the cancel button reports -1.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public enum Style { ActionSheet, Alert }

    private final AlertDialog.Builder builder;
    private OnDismissListener onDismissListener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        List<String> buttons = new ArrayList<>();
        if (destructive != null) buttons.addAll(Arrays.asList(destructive));
        if (others != null) buttons.addAll(Arrays.asList(others));
        builder = new AlertDialog.Builder(context).setTitle(title);
        // With more than two buttons, a null msg or the ActionSheet style, the buttons become a
        // plain list and msg is never shown; the library's Alert style shows its message whatever
        // the number of buttons.
        if (style == Style.Alert && msg != null && buttons.size() <= 2) {
            builder.setMessage(msg);
            if (buttons.size() > 0)
                builder.setPositiveButton(buttons.get(0), (d, w) -> click(onItemClickListener, 0));
            if (buttons.size() > 1)
                builder.setNeutralButton(buttons.get(1), (d, w) -> click(onItemClickListener, 1));
        } else {
            builder.setItems(buttons.toArray(new String[0]), (d, which) -> click(onItemClickListener, which));
        }
        if (cancel != null)
            builder.setNegativeButton(cancel, (d, w) -> click(onItemClickListener, -1));
        builder.setOnDismissListener(d -> {
            if (onDismissListener != null) onDismissListener.onDismiss(this);
        });
    }

    private void click(OnItemClickListener listener, int position) {
        if (listener != null) listener.onItemClick(this, position);
    }

    public AlertView setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertView setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public void show() {
        builder.show();
    }
}
