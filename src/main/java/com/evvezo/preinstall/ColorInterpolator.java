/*
 * Blends two colours packed as 32-bit ARGB ints by a fraction, working on each byte separately so
 * that one channel never borrows from or carries into another.
 */
package com.evvezo.preinstall;

public final class ColorInterpolator {
    // Interpolates each ARGB channel linearly between the two packed colours.
    public static Object interpolateColor(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0x000000FF;
        int startR = (startInt >> 16) & 0x000000FF;
        int startG = (startInt >> 8) & 0x000000FF;
        int startB = startInt & 0x000000FF;
        int endInt = (Integer) endValue;

        // The product is cast to int, which truncates toward zero. For example, start alpha 0, end
        // alpha 255 and fraction 0.5 gives 0 + (int) 127.5 = 127.
        int alpha = startA + (int) (fraction * (((endInt >> 24) & 0x000000FF) - startA));

        int red = startR + (int) (fraction * (((endInt >> 16) & 0x000000FF) - startR));

        int green = startG + (int) (fraction * (((endInt >> 8) & 0x000000FF) - startG));

        int blue = startB + (int) (fraction * (((endInt >> 0) & 0x000000FF) - startB));

        // Each channel is shifted back to its byte position and OR-ed together to rebuild the
        // packed ARGB int.
        return blue | (alpha << 24) | (red << 16) | (green << 8);
    }
}
