/*
 * Loads an image URL through Glide at high priority, rotates the decoded bitmap, and shows it in
 * an ImageView with a 700 ms alpha fade from 0.2 to 1. The shared requestOptions are applied after
 * the per-call rotation. A custom target sets the drawable on the view itself, and the listener is
 * told before the view changes. Animated GIFs are also set to loop and are started before the
 * fade.
 */
package app.media;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eltezo.kooping.common.App;

public class ImageLoader {
    /**
     * Shared across calls. RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. DATA
     * caches only the fetched source bytes, so the rotation is redone on each decode.
     */
    public static final RequestOptions requestOptions =
            new RequestOptions()
                    .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                    .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);

    /**
     * The scale argument is used as the rotation angle in degrees. The application context ties
     * the request to the app's lifecycle, not to the view's.
     */
    public static void load(ImageView v, String url, int scale, final LoadListener listener) {
        RequestBuilder<Drawable> glide = Glide.with(App.getContext())
                .load(url)
                .priority(Priority.HIGH);

        // requestOptions is applied last but sets no transformation, so the rotation set earlier
        // is kept.
        RequestBuilder<Drawable> request = glide.apply(new RequestOptions().transform(new RotateTransformation(scale)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions);
        // The drawable goes to a SimpleTarget and not straight into the view, so the transition
        // argument is ignored and the manual fade below plays in its place.
        request.into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (listener != null)
                            listener.onImageShown();
                        // A GifDrawable only animates after start(); LOOP_FOREVER makes it repeat
                        // past the loop count stored in the file.
                        if (resource instanceof GifDrawable) {
                            final GifDrawable gifDrawable = (GifDrawable) resource;
                            gifDrawable.setLoopCount(GifDrawable.LOOP_FOREVER);
                            v.setImageDrawable(resource);
                            gifDrawable.start();
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 0.2f, 1);
                            objectAnimator.setDuration(700);
                            objectAnimator.setInterpolator(new DecelerateInterpolator());
                            objectAnimator.start();
                        } else {
                            v.setImageDrawable(resource);
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 0.2f, 1);
                            objectAnimator.setDuration(700);
                            objectAnimator.setInterpolator(new DecelerateInterpolator());
                            objectAnimator.start();
                        }
                    }
                });
    }

    public interface LoadListener {
        void onImageShown();
    }
}
