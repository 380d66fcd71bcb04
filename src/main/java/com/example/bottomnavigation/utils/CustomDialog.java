package com.example.bottomnavigation.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bottomnavigation.R;

/**
 * Description: 自定义Dialog
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String message;
        private View contentView;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // The cast fails if the resource text is styled, because getText then returns a
            // non-String CharSequence.
            this.message = (String) context.getText(message);
            return this;
        }


        /**
         * Set the content View
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            // The stored content view is never used by create().
            this.contentView = v;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            CustomDialog dialog = new CustomDialog(context, R.style.dialog);
            // 加载指定的布局
            View layout = inflater.inflate(R.layout.warm_dialog, null);
            //这一步的内容是加载我们的对话框的操作步骤中做的自定义的布局
            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // set the dialog message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.tv_warmdialog)).setText(message);
            }
                // Replaces the view added just above, so the WRAP_CONTENT params passed to
                // addContentView do not apply.
                dialog.setContentView(layout);
            return dialog;
        }
    }
}
