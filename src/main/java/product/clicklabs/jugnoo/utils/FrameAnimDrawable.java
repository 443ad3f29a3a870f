/*
 * Downloads each frame URL on a new background thread with Picasso's blocking get. On the main
 * thread it then packs the bitmaps into a looping AnimationDrawable and starts it in the image
 * view. Work begins as soon as the constructor runs.
 */
package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a frame animation whose frames are image URLs: they are downloaded in the background,
 * then shown one after another in the image view, looping.
 */
public class FrameAnimDrawable {

    /**
     * Each frame shows for 100 ms, so 12 frames loop every 1.2 s.
     */
    private static final int FRAME_MILLIS = 100;

    public FrameAnimDrawable(final Context context, final ArrayList<String> frameUrls, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> frames = new ArrayList<>();
                for (String url : frameUrls) {
                    try {
                        // get() blocks until the bitmap is loaded, which is why this runs off the
                        // main thread.
                        frames.add(Picasso.with(context).load(url).get());
                    } catch (Exception e) {
                        // A failed frame is logged and left out; the remaining frames still play
                        // in order.
                        Log.e("FrameAnimDrawable", "frame " + url + ": " + e);
                    }
                }
                // With no frame loaded, the image view keeps whatever it showed before.
                if (frames.isEmpty()) return;
                // Views may only be changed on the main thread, so the drawable is built and
                // started there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AnimationDrawable animation = new AnimationDrawable();
                        for (Bitmap frame : frames) {
                            animation.addFrame(new BitmapDrawable(context.getResources(), frame), FRAME_MILLIS);
                        }
                        animation.setOneShot(false);
                        imageView.setImageDrawable(animation);
                        animation.start();
                    }
                });
            }
        }).start();
    }
}
