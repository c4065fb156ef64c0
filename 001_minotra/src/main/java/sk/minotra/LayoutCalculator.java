/*
 * Turns a screen width and height into one content rectangle by reserving a top padding and a
 * bottom margin taken from fixed height bands. Only the 320 and 640 bands also check the width.
 * Heights above 960 match no band, so both margins stay 0 and the whole height is used.
 */
package sk.minotra;

import sk.minotra.core.Rect;

public final class LayoutCalculator {
    public static Rect computeLayout(int w, int h) {
        Rect result = null;
        int pad = 0;
        int bot = 0;

        // Bands are tested from the smallest bound up, so h falls into the first band it does not
        // exceed; for example h 200 passes 176 and lands in the 208 band, giving padding 65 and
        // bottom 20.
        if (h <= 130) {
            pad = 30;
            bot = 5;
        } else if (h <= 149) {
            pad = 45;
            bot = 10;
        } else if (h <= 160) {
            pad = 50;
            bot = 25;
        } else if (h <= 176) {
            pad = 65;
            bot = 15;
        } else if (h <= 208) {
            pad = 65;
            bot = 20;
        } else if (h <= 220) {
            pad = 70;
            bot = 20;
        } else if (h <= 240) {
            pad = 80;
            bot = 27;
        } else if (h <= 260) {
            pad = 85;
            bot = 20;
        } else if (h <= 287) {
            pad = 85;
            bot = 20;
        } else if (h <= 320) {
            if (w == 480) {
                pad = 120;
                bot = 5;
            } else {
                pad = 100;
                bot = 20;
            }
        } else if (h <= 348) {
            pad = 100;
            bot = 25;
        } else if (h <= 360) {
            pad = 120;
            bot = 40;
        } else if (h <= 416) {
            pad = 125;
            bot = 75;
        } else if (h <= 432) {
            pad = 100;
            bot = 132;
        } else if (h <= 480) {
            pad = 140;
            bot = 25;
        } else if (h <= 640) {
            if (w == 480) {
                pad = 180;
                bot = 40;
            } else {
                pad = 200;
                bot = 140;
            }
        } else if (h <= 696) {
            pad = 240;
            bot = 70;
        } else if (h <= 854) {
            pad = 260;
            bot = 140;
        } else if (h <= 960) {
            pad = 260;
            bot = 170;
        }

        // The last argument is the height left after both margins; with h 240 it is 240 - 80 - 27
        // = 133.
        result = new Rect(0, pad, w, h - pad - bot);

        return result;
    }
}
