/*
 * Lets a tab fragment act as its own View.OnClickListener with a do-nothing default, overridden
 * only where views are wired.
 */
package com.example.bottomnavigation.extension;

import android.support.v4.app.Fragment;
import android.view.View;

/** Base of the tab fragments: they pass themselves as the click listener of their views. */
public class BaseFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
