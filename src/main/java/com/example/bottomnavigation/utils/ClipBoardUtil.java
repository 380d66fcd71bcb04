/*
 * Reads and clears the system clipboard through the application-wide context from
 * MainApplication.getInstance(). paste returns the first clip item's text. It returns an empty
 * string when there is no clipboard service, no clip, no item or no text. clear overwrites the
 * clip with empty plain text.
 */
package com.example.bottomnavigation.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.example.bottomnavigation.function.main.MainApplication;

/**
 * 剪切板管理
 */
public class ClipBoardUtil {

    /**
     * 获取粘贴板上的文字
     */
    public static String paste() {
        // 获取系统剪贴板
        ClipboardManager clipboard = (ClipboardManager) MainApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Only item 0 is read; later items of a multi-item clip are ignored.
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                // getText returns null for items holding only a URI or intent, which leads to the
                // empty-string return.
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                // A null text is treated as an empty string.
                String pasteData = text == null ? "" : String.valueOf(text);
                if (!TextUtils.isEmpty(pasteData)) {
                    return pasteData;
                }
            }
        }
        return "";
    }

    public static void clear() {
        ClipboardManager clipboard = (ClipboardManager) MainApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // An exception from either setPrimaryClip call is printed and swallowed, and the
            // clipboard keeps whatever it held at that point.
            try {
                ClipData primaryClip = clipboard.getPrimaryClip();
                clipboard.setPrimaryClip(primaryClip);
                ClipData data = ClipData.newPlainText("", "");
                clipboard.setPrimaryClip(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
