/*
 * Adds title-bar handling to BaseActivity. onCreate finds the back button once the subclass's
 * layout is set. setTitle mirrors the title into the bar's text view, and setRightContent swaps a
 * layout into the bar's right-hand area. Every lookup tolerates a layout that lacks that view.
 */
package com.example.bottomnavigation.extension;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bottomnavigation.R;

/**
 * A screen whose layout includes the title bar (layout_toolbar: back button, title and a right
 * container). The subclass sets its content view before calling super.onCreate; this then wires
 * the back button to close the screen, and setTitle writes into the bar.
 */
public class ToolBarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View back = findViewById(R.id.id_back);
        // If the layout has no back button, nothing is wired. When it has one, a click closes the
        // screen through finish().
        if (back != null) back.setOnClickListener(v -> finish());
    }

    @Override
    public void setTitle(CharSequence title) {
        // super keeps the window title as well. The bar's text is updated only when the layout
        // contains it.
        super.setTitle(title);
        TextView titleView = findViewById(R.id.id_toolbar_title);
        if (titleView != null) titleView.setText(title);
    }

    public ViewGroup getRightContainer() {
        return findViewById(R.id.right_container);
    }

    public void setRightContent(@LayoutRes int layoutId) {
        ViewGroup container = getRightContainer();
        if (container != null) {
            // Clearing first means a second call replaces the right content instead of stacking
            // it.
            container.removeAllViews();
            // With attachToRoot set to true, the inflated views go straight into the container.
            LayoutInflater.from(this).inflate(layoutId, container, true);
        }
    }

    /**
     * T is inferred from the caller's variable type, so a mismatched type fails where the result
     * is assigned.
     */
    public <T extends View> T getView(@IdRes int id) {
        return findViewById(id);
    }
}
