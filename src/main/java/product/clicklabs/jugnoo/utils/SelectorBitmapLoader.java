package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Builds a pressed/selected state drawable from two image URLs (normal and selected icon),
 * downloaded in the background.
 */
public class SelectorBitmapLoader {

    public interface Callback {
        void onLoaded(Drawable drawable);
    }

    private final Context context;

    public SelectorBitmapLoader(Context context) {
        this.context = context;
    }

    /** applyToView also sets the drawable on the view; the callback gets it either way. */
    public void loadSelector(final ImageView view, final String normalUrl, final String selectedUrl,
                             final Callback callback, final boolean applyToView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap normal = Picasso.with(context).load(normalUrl).get();
                    Bitmap selected = Picasso.with(context).load(selectedUrl).get();
                    final StateListDrawable selector = new StateListDrawable();
                    Drawable selectedDrawable = new BitmapDrawable(context.getResources(), selected);
                    selector.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
                    selector.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
                    selector.addState(new int[]{}, new BitmapDrawable(context.getResources(), normal));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (applyToView && view != null) view.setImageDrawable(selector);
                            if (callback != null) callback.onLoaded(selector);
                        }
                    });
                } catch (Exception e) {
                    Log.e("SelectorBitmapLoader", "loadSelector: " + e);
                }
            }
        }).start();
    }
}
