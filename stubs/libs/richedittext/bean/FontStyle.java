// Stand-in for the maker's richedittext module (not published): the style of the text at the
// cursor or of the text about to be typed.
package richedittext.bean;

import android.graphics.Color;

public class FontStyle {
    /** The normal size (sp); 13 is small, 20 large. */
    public static final int NORMAL_SIZE = 16;

    public boolean isBold;
    public boolean isItalic;
    public boolean isUnderline;
    public boolean isStreak;
    public int fontSize = NORMAL_SIZE;
    public int color = Color.BLACK;

    public FontStyle copy() {
        FontStyle style = new FontStyle();
        style.isBold = isBold;
        style.isItalic = isItalic;
        style.isUnderline = isUnderline;
        style.isStreak = isStreak;
        style.fontSize = fontSize;
        style.color = color;
        return style;
    }
}
