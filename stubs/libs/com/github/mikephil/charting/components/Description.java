// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    /**
     * Empty by default, unlike MPAndroidChart's "Description Label".
     */
    private String text = "";
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
