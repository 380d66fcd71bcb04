// Stand-in for the maker's richedittext module (not published): a note's text as HTML and back.
// toHtml writes each run of equally styled text with <b> <i> <u> <strike> <font color> <big>
// <small> and each picture as <img src>, keeping the pictures' sources in mPicPathList;
// fromHtml reads it back through android.text.Html.
package richedittext.handle;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

public class CustomHtml {
    /** The sources (local paths or addresses) of the pictures of the last toHtml, in order. */
    public static List<String> mPicPathList = new ArrayList<>();

    public static Spanned fromHtml(String html, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        return Html.fromHtml(html == null ? "" : html, flags, imageGetter, tagHandler);
    }

    public static String toHtml(Spanned text, int flags) {
        mPicPathList.clear();
        StringBuilder out = new StringBuilder();
        int length = text.length();
        for (int start = 0, end; start < length; start = end) {
            end = text.nextSpanTransition(start, length, CharacterStyle.class);
            ImageSpan[] images = text.getSpans(start, end, ImageSpan.class);
            if (images.length > 0) {
                for (ImageSpan image : images) {
                    if (text.getSpanStart(image) < start) continue;
                    mPicPathList.add(image.getSource());
                    out.append("<img src=\"").append(escape(image.getSource())).append("\">");
                }
                String rest = text.subSequence(start, end).toString().replace("\uFFFC", "");
                out.append(escape(rest));
                continue;
            }
            run(out, text, start, end);
        }
        return out.toString();
    }

    private static void run(StringBuilder out, Spanned text, int start, int end) {
        boolean bold = false, italic = false, underline = false, strike = false;
        Integer color = null;
        float size = 1f;
        for (CharacterStyle span : text.getSpans(start, end, CharacterStyle.class)) {
            if (span instanceof StyleSpan) {
                int style = ((StyleSpan) span).getStyle();
                bold |= (style & Typeface.BOLD) != 0;
                italic |= (style & Typeface.ITALIC) != 0;
            } else if (span instanceof UnderlineSpan) underline = true;
            else if (span instanceof StrikethroughSpan) strike = true;
            else if (span instanceof ForegroundColorSpan) color = ((ForegroundColorSpan) span).getForegroundColor();
            else if (span instanceof RelativeSizeSpan) size = ((RelativeSizeSpan) span).getSizeChange();
        }
        StringBuilder close = new StringBuilder();
        if (bold) tag(out, close, "b", "");
        if (italic) tag(out, close, "i", "");
        if (underline) tag(out, close, "u", "");
        if (strike) tag(out, close, "strike", "");
        if (color != null) tag(out, close, "font", String.format(" color=\"#%06X\"", color & 0xFFFFFF));
        if (size > 1f) tag(out, close, "big", "");
        if (size < 1f) tag(out, close, "small", "");
        out.append(escape(text.subSequence(start, end).toString())).append(close);
    }

    private static void tag(StringBuilder open, StringBuilder close, String name, String attributes) {
        open.append('<').append(name).append(attributes).append('>');
        close.insert(0, "</" + name + ">");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "<br>");
    }
}
