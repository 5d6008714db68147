/*
 * Interpolates between two packed ARGB integers for Android property animations. Each channel is
 * unpacked by shifting and masking to a 0–1 float. The red, green and blue channels are raised to
 * the 2.2 power, blended by the fraction, then raised back and repacked. INSTANCE holds no state
 * and can be shared.
 */
package app.anim;

import android.animation.TypeEvaluator;

// Blends the color channels in linear space (gamma 2.2), alpha directly.
public class ArgbEvaluator implements TypeEvaluator<Integer> {
    public static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startColor = startValue.intValue();
        float startAlpha = ((startColor >> 24) & 255) / 255.0f;
        float startRed = (float) Math.pow(((startColor >> 16) & 255) / 255.0f, 2.2d);
        float startGreen = (float) Math.pow(((startColor >> 8) & 255) / 255.0f, 2.2d);
        float startBlue = (float) Math.pow((startColor & 255) / 255.0f, 2.2d);
        int endColor = endValue.intValue();
        // End alpha stays in the 0–255 range here and is divided by 255 only inside the blend on
        // the next line.
        float endAlpha = (endColor >> 24) & 255;
        float alpha = startAlpha + (fraction * ((endAlpha / 255.0f) - startAlpha));
        float deltaRed = ((float) Math.pow(((endColor >> 16) & 255) / 255.0f, 2.2d)) - startRed;
        float red = startRed + (deltaRed * fraction);
        float deltaGreen = ((float) Math.pow(((endColor >> 8) & 255) / 255.0f, 2.2d)) - startGreen;
        float green = startGreen + (deltaGreen * fraction);
        float deltaBlue = ((float) Math.pow((endColor & 255) / 255.0f, 2.2d)) - startBlue;
        float blue = startBlue + (fraction * deltaBlue);
        // 0.4545… is 1/2.2 and undoes the earlier power: from black to white at fraction 0.5, red
        // blends 0 and 1 to 0.5, and 0.5^(1/2.2) ≈ 0.73 × 255 rounds to 186 rather than 128.
        return Integer.valueOf((Math.round(((float) Math.pow(red, 0.45454545454545453d)) * 255.0f) << 16) | (Math.round(alpha * 255.0f) << 24) | (Math.round(((float) Math.pow(green, 0.45454545454545453d)) * 255.0f) << 8) | Math.round(((float) Math.pow(blue, 0.45454545454545453d)) * 255.0f));
    }
}
