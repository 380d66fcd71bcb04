// Stand-in for the maker's richedittext module (not published): the style bar of the note editor:
// bold, italic, underline, strike-through (each on or off), a picture, three sizes and four
// colours. It tells its listener each choice and shows the style of the text at the cursor.
package richedittext.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import richedittext.bean.FontStyle;

public class FontStylePanel extends HorizontalScrollView {
    public interface OnFontPanelListener {
        void setBold(boolean isBold);

        void setItalic(boolean isItalic);

        void setUnderline(boolean isUnderline);

        void setStreak(boolean isStreak);

        void insertImg();

        void setFontSize(int size);

        void setFontColor(int color);
    }

    private static final int[] SIZES = {13, FontStyle.NORMAL_SIZE, 20};
    private static final String[] SIZE_NAMES = {"小", "中", "大"};
    private static final int[] COLORS = {Color.BLACK, 0xFFE53935, 0xFF43A047, 0xFF1E88E5};
    private static final String[] COLOR_NAMES = {"黑", "红", "绿", "蓝"};
    private static final int ON = 0xFF81C784, OFF = 0xFFEEEEEE;

    private OnFontPanelListener listener;
    private final TextView bold, italic, underline, streak;
    private final TextView[] sizes = new TextView[SIZES.length], colors = new TextView[COLORS.length];

    public FontStylePanel(Context context) {
        this(context, null);
    }

    public FontStylePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        addView(row);
        bold = button(row, "B");
        italic = button(row, "I");
        underline = button(row, "U");
        streak = button(row, "S");
        bold.setOnClickListener(v -> { toggle(bold); if (listener != null) listener.setBold(bold.isSelected()); });
        italic.setOnClickListener(v -> { toggle(italic); if (listener != null) listener.setItalic(italic.isSelected()); });
        underline.setOnClickListener(v -> { toggle(underline); if (listener != null) listener.setUnderline(underline.isSelected()); });
        streak.setOnClickListener(v -> { toggle(streak); if (listener != null) listener.setStreak(streak.isSelected()); });
        button(row, "图片").setOnClickListener(v -> { if (listener != null) listener.insertImg(); });
        for (int i = 0; i < SIZES.length; i++) {
            final int size = SIZES[i];
            sizes[i] = button(row, SIZE_NAMES[i]);
            sizes[i].setOnClickListener(v -> { showSize(size); if (listener != null) listener.setFontSize(size); });
        }
        for (int i = 0; i < COLORS.length; i++) {
            final int color = COLORS[i];
            colors[i] = button(row, COLOR_NAMES[i]);
            colors[i].setTextColor(color);
            colors[i].setOnClickListener(v -> { showColor(color); if (listener != null) listener.setFontColor(color); });
        }
        initFontStyle(null);
    }

    public void setOnFontPanelListener(OnFontPanelListener listener) {
        this.listener = listener;
    }

    /** Shows that style (null: the normal one). */
    public void initFontStyle(FontStyle style) {
        if (style == null) style = new FontStyle();
        show(bold, style.isBold);
        show(italic, style.isItalic);
        show(underline, style.isUnderline);
        show(streak, style.isStreak);
        showSize(style.fontSize);
        showColor(style.color);
    }

    private void showSize(int size) {
        for (int i = 0; i < SIZES.length; i++) show(sizes[i], SIZES[i] == size);
    }

    private void showColor(int color) {
        for (int i = 0; i < COLORS.length; i++) show(colors[i], COLORS[i] == color);
    }

    private TextView button(LinearLayout row, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = pad / 3;
        row.addView(button, params);
        return button;
    }

    private static void toggle(TextView button) {
        show(button, !button.isSelected());
    }

    private static void show(TextView button, boolean on) {
        button.setSelected(on);
        button.setBackgroundColor(on ? ON : OFF);
    }
}
