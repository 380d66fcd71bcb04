/*
 * Shows toasts and one shared loading dialog kept in static state. showLoading records the request
 * in stillShowLoading and leaves building the dialog to a runnable passed to Util.RunOnUiThread.
 * hideLoading clears that flag and dismisses the current dialog, so a hide issued before the
 * runnable runs keeps the dialog from appearing. Only one dialog reference is held, and
 * createLoadingDialog replaces it.
 */
package com.example.bottomnavigation.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bottomnavigation.R;
import com.example.bottomnavigation.interfaces.ICallback;

public class Alert {
    private static Dialog loadingDialog;
    private static boolean stillShowLoading = false;
    public static final String MSG_HTTP_REQUEST_ERROR = "服务器走神了，请稍后再试";

    /**
     * 弹出Toast
     *
     * @param context
     * @param content
     */
    public static void show(Context context, String content) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Builds the dialog without showing it: inflates the loading layout, fills in the tip text,
     * and stores a dialog whose content is the inner dialog_view layout in loadingDialog.
     */
    public static synchronized void createLoadingDialog(Context context, String content) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        ProgressBar progressBar1 = (ProgressBar) v.findViewById(R.id.progressBar1);
        progressBar1.setProgress(55);
        // 提示内容
        tipTextView.setText(content);

        loadingDialog = null;
        loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

        // Cancelling with the back key skips hideLoading, so stillShowLoading stays true until the
        // next show or hide call.
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
    }

    public static synchronized void showLoading(final Context context, final String content, final ICallback callback) {
        // A dialog already requested is dismissed before the new request, so two show calls in a
        // row leave one dialog.
        if (stillShowLoading) hideLoading();
        stillShowLoading = true;
        Util.RunOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                // The flag is checked again on the UI side: if hideLoading ran after this runnable
                // was queued, the flag is false and nothing is shown or called back.
                if (stillShowLoading) {
                    loadingDialog = null;
                    // 创建自定义样式dialog
                    createLoadingDialog(context, content);
                    loadingDialog.show();
                    // The callback runs only after the dialog is shown, and it gets a null
                    // argument.
                    if (callback != null) {
                        callback.execute(null);
                    }
                }
            }
        });
    }

    public static synchronized void showLoading(final Context context, final String content) {
        showLoading(context, content, null);
    }

    public static synchronized void hideLoading() {
        try {
            // The flag is cleared before any dismissal so a queued showLoading runnable sees it
            // and skips. With no dialog, clearing the flag is all this does. Exceptions from hide
            // or dismiss are printed and swallowed.
            stillShowLoading = false;
            if (loadingDialog != null) {
                loadingDialog.hide();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
