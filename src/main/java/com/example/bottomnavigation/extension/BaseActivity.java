/*
 * Gives every screen a do-nothing click handler, a helper that wires one listener to several
 * possibly-null views, and EventBus registration that tolerates classes without subscribers.
 * Registration is opt-in through registerEventBus. onDestroy unregisters whenever the screen is
 * registered, so a subscriber never outlives its screen. getContext and getActivity return the
 * activity itself, matching the fragment calls of the same names.
 */
package com.example.bottomnavigation.extension;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the app's screens. A subclass sets its content view before calling super.onCreate; it
 * gets its clicks through onClick, and EventBus through registerEventBus and post.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Does nothing here, so a subclass can pass itself as the listener and handle only the ids it
     * cares about.
     */
    @Override
    public void onClick(View v) {
    }

    public void setOnclickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            // Null views are skipped, so optional views of a layout can be passed as they are.
            if (view != null) view.setOnClickListener(listener);
        }
    }

    /** Registers this screen with EventBus until it is destroyed. */
    public void registerEventBus() {
        try {
            // The isRegistered check makes repeated calls harmless, since EventBus throws when the
            // same object registers twice.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // a class without @Subscribe methods has nothing to receive, and EventBus refuses it
        }
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no event reaches a screen that is being torn
        // down.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
