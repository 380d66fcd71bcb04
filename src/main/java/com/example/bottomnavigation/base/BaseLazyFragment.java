/*
 * Runs onLazyLoad at most once for each view. Both onActivityCreated and setUserVisibleHint call
 * lazyLoad, and lazyLoad fires only when the view is ready and the fragment is marked visible,
 * whichever of the two arrives last. onDestroyView clears both flags, so a rebuilt view loads
 * again. It also carries the same click-wiring and EventBus helpers as BaseActivity, and
 * unregisters in onDestroy.
 */
package com.example.bottomnavigation.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * A fragment that loads its data once, the first time it is both created and visible to the
 * user (a pager's page that is not shown yet waits until it is).
 */
public abstract class BaseLazyFragment extends Fragment {
    /**
     * True only between onActivityCreated and onDestroyView, so onLazyLoad never runs before the
     * subclass can reach its views.
     */
    private boolean viewReady;
    /**
     * Stops a second load while the same view lives, e.g. when a pager page is swiped away and
     * back and setUserVisibleHint(true) arrives again.
     */
    private boolean loaded;

    public abstract void onLazyLoad();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    private void lazyLoad() {
        if (viewReady && getUserVisibleHint() && !loaded) {
            // Set before the call, so a visibility change triggered from inside onLazyLoad does
            // not start it a second time.
            loaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
        loaded = false;
    }

    public void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            // Null entries are skipped, so views that a layout lacks can still be passed.
            if (view != null) view.setOnClickListener(listener);
        }
    }

    public void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // a class without @Subscribe methods has nothing to receive, and EventBus refuses it
        }
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
