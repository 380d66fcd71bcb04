// Stand-in for the maker's richedittext module (not published): a text field whose selection
// (or, with no selection, the text typed next) takes bold, italic, underline, strike-through,
// size and colour, and which takes pictures at the cursor. It reports the style at the cursor.
package richedittext.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import richedittext.bean.FontStyle;
import richedittext.handle.RichEditImageGetter;

public class RichEditText extends EditText {
    public interface OnSelectChangeListener {
        void onFontStyleChang(FontStyle fontStyle);

        void onSelect(int start, int end);
    }

    private static final int BOLD = 0, ITALIC = 1, UNDERLINE = 2, STREAK = 3, SIZE = 4, COLOR = 5;

    private OnSelectChangeListener listener;
    /** The style the next typed text takes. */
    private FontStyle typing = new FontStyle();
    private boolean styling;

    public RichEditText(Context context) {
        this(context, null);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0 && !styling) styleTyped(start, start + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    public void setBold(boolean on) {
        typing.isBold = on;
        apply(BOLD, on ? 1 : 0);
    }

    public void setItalic(boolean on) {
        typing.isItalic = on;
        apply(ITALIC, on ? 1 : 0);
    }

    public void setUnderline(boolean on) {
        typing.isUnderline = on;
        apply(UNDERLINE, on ? 1 : 0);
    }

    public void setStreak(boolean on) {
        typing.isStreak = on;
        apply(STREAK, on ? 1 : 0);
    }

    public void setFontSize(int size) {
        typing.fontSize = size;
        apply(SIZE, size);
    }

    public void setFontColor(int color) {
        typing.color = color;
        apply(COLOR, color);
    }

    /** Puts the picture of that file at the cursor, on a line of its own. */
    public void setImg(String path) {
        if (path == null || path.isEmpty()) return;
        Editable text = getText();
        int at = Math.max(0, getSelectionStart());
        SpannableStringBuilder picture = new SpannableStringBuilder();
        if (at > 0 && text.charAt(at - 1) != '\n') picture.append('\n');
        int image = picture.length();
        picture.append('\uFFFC');
        picture.setSpan(new ImageSpan(RichEditImageGetter.fromFile(getContext(), this, path), path), image, image + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        picture.append('\n');
        styling = true;
        text.replace(at, Math.max(at, getSelectionEnd()), picture);
        styling = false;
        setSelection(Math.min(text.length(), at + picture.length()));
    }

    /** The style of the character at that index (none past the end). */
    public FontStyle styleAt(int index) {
        FontStyle style = new FontStyle();
        Editable text = getText();
        if (index < 0 || index >= text.length()) return style;
        for (CharacterStyle span : text.getSpans(index, index + 1, CharacterStyle.class)) {
            if (text.getSpanStart(span) > index || text.getSpanEnd(span) <= index) continue;
            if (is(span, BOLD)) style.isBold = true;
            if (is(span, ITALIC)) style.isItalic = true;
            if (is(span, UNDERLINE)) style.isUnderline = true;
            if (is(span, STREAK)) style.isStreak = true;
            if (is(span, SIZE)) style.fontSize = Math.round(FontStyle.NORMAL_SIZE * ((RelativeSizeSpan) span).getSizeChange());
            if (is(span, COLOR)) style.color = ((ForegroundColorSpan) span).getForegroundColor();
        }
        return style;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        styling = true; // a text set whole keeps its own styles
        super.setText(text, type);
        styling = false;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (listener == null || styling) return;
        // a selection shows its first character's style, a cursor the style of the text before it
        typing = styleAt(selEnd > selStart ? selStart : selStart - 1);
        listener.onSelect(selStart, selEnd);
        listener.onFontStyleChang(typing.copy());
    }

    private void styleTyped(int start, int end) {
        FontStyle normal = new FontStyle();
        Editable text = getText();
        // the typed text takes the typing style, not the style of the spans it was typed into
        for (int kind = BOLD; kind <= COLOR; kind++) clear(text, kind, start, end);
        if (typing.isBold) set(text, BOLD, 1, start, end);
        if (typing.isItalic) set(text, ITALIC, 1, start, end);
        if (typing.isUnderline) set(text, UNDERLINE, 1, start, end);
        if (typing.isStreak) set(text, STREAK, 1, start, end);
        if (typing.fontSize != normal.fontSize) set(text, SIZE, typing.fontSize, start, end);
        if (typing.color != normal.color) set(text, COLOR, typing.color, start, end);
    }

    /** Sets (value 0 or the normal one: takes off) the style over the selection. */
    private void apply(int kind, int value) {
        int start = getSelectionStart(), end = getSelectionEnd();
        if (start < 0 || start == end) return;
        if (start > end) {
            int t = start;
            start = end;
            end = t;
        }
        Editable text = getText();
        styling = true;
        clear(text, kind, start, end);
        boolean normal = kind == SIZE ? value == FontStyle.NORMAL_SIZE : kind == COLOR ? value == Color.BLACK : value == 0;
        if (!normal) set(text, kind, value, start, end);
        styling = false;
    }

    private static void set(Editable text, int kind, int value, int start, int end) {
        text.setSpan(span(kind, value), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Takes the style off [start, end), keeping it on either side. */
    private static void clear(Editable text, int kind, int start, int end) {
        for (CharacterStyle span : text.getSpans(start, end, CharacterStyle.class)) {
            if (!is(span, kind)) continue;
            int s = text.getSpanStart(span), e = text.getSpanEnd(span);
            if (e <= start && s < start || s >= end && e > end) continue;
            text.removeSpan(span);
            if (s < start) text.setSpan(copy(span), s, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (e > end) text.setSpan(copy(span), end, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static boolean is(CharacterStyle span, int kind) {
        switch (kind) {
            case BOLD: return span instanceof StyleSpan && (((StyleSpan) span).getStyle() & Typeface.BOLD) != 0;
            case ITALIC: return span instanceof StyleSpan && (((StyleSpan) span).getStyle() & Typeface.ITALIC) != 0;
            case UNDERLINE: return span instanceof UnderlineSpan;
            case STREAK: return span instanceof StrikethroughSpan;
            case SIZE: return span instanceof RelativeSizeSpan;
            default: return span instanceof ForegroundColorSpan;
        }
    }

    private static CharacterStyle copy(CharacterStyle span) {
        if (span instanceof StyleSpan) return new StyleSpan(((StyleSpan) span).getStyle());
        if (span instanceof RelativeSizeSpan) return new RelativeSizeSpan(((RelativeSizeSpan) span).getSizeChange());
        if (span instanceof ForegroundColorSpan) return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
        return span instanceof UnderlineSpan ? new UnderlineSpan() : new StrikethroughSpan();
    }

    private static CharacterStyle span(int kind, int value) {
        switch (kind) {
            case BOLD: return new StyleSpan(Typeface.BOLD);
            case ITALIC: return new StyleSpan(Typeface.ITALIC);
            case UNDERLINE: return new UnderlineSpan();
            case STREAK: return new StrikethroughSpan();
            case SIZE: return new RelativeSizeSpan(value < FontStyle.NORMAL_SIZE ? 0.8f : 1.25f);
            default: return new ForegroundColorSpan(value);
        }
    }
}
