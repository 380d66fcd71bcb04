// Stand-in for the maker's richedittext module (not published): the pictures of a note's HTML,
// from a local file at once, from an address (the storage) when Glide has loaded it, sized to the
// text view's width.
package richedittext.handle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class RichEditImageGetter implements Html.ImageGetter {
    private final Context context;
    private final TextView textView;

    public RichEditImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        if (source == null) return placeholder(textView);
        if (!source.startsWith("http")) return fromFile(context, textView, source);
        final Holder holder = new Holder(placeholder(textView));
        holder.setBounds(holder.inner.getBounds());
        Glide.with(context).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                holder.inner = fit(new BitmapDrawable(context.getResources(), bitmap), textView);
                holder.setBounds(holder.inner.getBounds());
                textView.setText(textView.getText()); // lays the text out again around the picture
            }
        });
        return holder;
    }

    /** A picture of the phone, sized to the view. */
    public static Drawable fromFile(Context context, TextView view, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? placeholder(view) : fit(new BitmapDrawable(context.getResources(), bitmap), view);
    }

    static Drawable fit(Drawable drawable, TextView view) {
        int max = width(view);
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        if (w > max) {
            h = h * max / w;
            w = max;
        }
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    static Drawable placeholder(TextView view) {
        Drawable drawable = new ColorDrawable(Color.LTGRAY);
        drawable.setBounds(0, 0, width(view), width(view) / 2);
        return drawable;
    }

    private static int width(TextView view) {
        int width = view == null ? 0 : view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        return width > 0 ? width : (view == null ? 600 : view.getResources().getDisplayMetrics().widthPixels * 9 / 10);
    }

    /** Shows the placeholder until the picture has come. */
    private static class Holder extends Drawable {
        Drawable inner;

        Holder(Drawable inner) {
            this.inner = inner;
        }

        @Override
        public void draw(Canvas canvas) {
            inner.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            inner.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            inner.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
