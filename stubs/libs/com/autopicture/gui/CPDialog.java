// Stand-in for the maker's com.autopicture module (not published): a confirm dialog with a title,
// a message, a name field the caller may show (id et_create_plant_name of the app), and two
// buttons; either button runs its listener, if any, and closes the dialog.
package com.autopicture.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CPDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final Button positive;
    private final Button negative;

    public CPDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setVisibility(View.GONE);
        message = new TextView(context);
        EditText name = new EditText(context);
        name.setId(context.getResources().getIdentifier("et_create_plant_name", "id", context.getPackageName()));
        name.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(context);
        positive = new Button(context);
        negative = new Button(context);
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(title);
        root.addView(message);
        root.addView(name);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public CPDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public CPDialog setPositiveButton(String text, View.OnClickListener listener) {
        return button(positive, text, listener);
    }

    public CPDialog setNegativeButton(String text, View.OnClickListener listener) {
        return button(negative, text, listener);
    }

    private CPDialog button(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            dismiss();
        });
        return this;
    }
}
