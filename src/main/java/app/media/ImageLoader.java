package app.media;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.h_2;
import com.eltezo.kooping.common.App;

import e2.f_2;

import i2.e_2;

import o1.k_2;

import v1.l_2;

import z1.g_2;

public class ImageLoader {
    /**
     * Both decode options ask for RGB_565 to halve pixel memory against ARGB_8888. The trade-off
     * is the loss of alpha and some colour depth.
     */
    public static final f_2 requestOptions =
            new f_2()
                    .k(l_2.f, com.bumptech.glide.load.b_2.PREFER_RGB_565)
                    .k(g_2.a, com.bumptech.glide.load.b_2.PREFER_RGB_565)
                    .m(false)
                    .d(k_2.c);

    /**
     * The scale argument is passed to RotateTransformation as a rotation in degrees. The listener
     * may be null and is called once the drawable is ready, before the fade starts.
     */
    public static void load(ImageView v, String url, int scale, final LoadListener listener) {
        h_2<Drawable> glide = com.bumptech.glide.b_2.d(App.getContext())
                .m(url)
                .i(com.bumptech.glide.f_2.HIGH);

        // The rotation is applied before the shared options are added, and it uses its own options
        // object, so requestOptions itself is never changed.
        h_2 request = glide.a(new f_2().p(new RotateTransformation(scale), true))
                .B(x1.c_2.b())
                .a(requestOptions);
        request.x(new f2.f_2() {
                    @Override
                    public void d(Object resource, g2.d_2 transition) {
                        final Drawable drawable = (Drawable) resource;
                        if (listener != null)
                            listener.onImageShown();
                        // Animated drawables have to be started by hand once they are set on the
                        // view. Both branches run the same 700 ms fade from 0.2 to full alpha.
                        if (drawable instanceof z1.c_2) {
                            final z1.c_2 gifDrawable = (z1.c_2) drawable;
                            // set the loop count to -1 (loop forever)
                            gifDrawable.g = -1;
                            v.setImageDrawable(drawable);
                            gifDrawable.start();
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 0.2f, 1);
                            objectAnimator.setDuration(700);
                            objectAnimator.setInterpolator(new DecelerateInterpolator());
                            objectAnimator.start();
                        } else {
                            v.setImageDrawable(drawable);
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 0.2f, 1);
                            objectAnimator.setDuration(700);
                            objectAnimator.setInterpolator(new DecelerateInterpolator());
                            objectAnimator.start();
                        }
                    }
                }, null, request, e_2.a);
    }

    public interface LoadListener {
        void onImageShown();
    }
}
