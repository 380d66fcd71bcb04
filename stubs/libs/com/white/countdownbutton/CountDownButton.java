// Stand-in for the CountDownButton library (not served): a button that, once its count-down is
// enabled, shows the seconds left before a new SMS code may be asked for and stays disabled until
// then; disabling or removing the count-down gives the button back at once.
package com.white.countdownbutton;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

public class CountDownButton extends Button {
    private static final long SECONDS = 60;
    private CharSequence idleText;
    private CountDownTimer timer;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** true starts the count-down (the button waits, showing the seconds left); false ends it. */
    public void setEnableCountDown(boolean enable) {
        if (!enable) {
            removeCountDown();
            return;
        }
        if (timer != null) return;
        idleText = getText();
        setEnabled(false);
        timer = new CountDownTimer(SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                removeCountDown();
            }
        };
        setText(SECONDS + "s");
        timer.start();
    }

    /** Stops a running count-down and shows the button as before it. */
    public void removeCountDown() {
        if (timer == null) return;
        timer.cancel();
        timer = null;
        setText(idleText);
        setEnabled(true);
    }
}
