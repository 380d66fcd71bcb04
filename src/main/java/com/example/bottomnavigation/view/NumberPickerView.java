/*
 * Lets a NumberPicker be refilled with a new set of texts and read back the text now chosen.
 */
package com.example.bottomnavigation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** A wheel picker over a list of texts that can be replaced while it is shown. */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows values instead of the current texts and selects the first one. */
    public void refreshByNewDisplayedValues(String[] values) {
        // Clearing the old texts first keeps the picker from pairing them with a new range that
        // may be larger than they are.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(values.length - 1, 0));
        // An empty list gives the range 0..0 with no texts, so the getter below returns "".
        setDisplayedValues(values.length == 0 ? null : values);
        setValue(0);
    }

    /** The text selected now, or "" when there is none. */
    public String getContentByCurrValue() {
        String[] values = getDisplayedValues();
        // Indexes from the minimum: with min 0 and value 2 over a, b, c, it returns c.
        return values == null ? "" : values[getValue() - getMinValue()];
    }
}
