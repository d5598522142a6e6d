/*
 * Fills a GradientDrawable with a color chosen from an integer category. A few categories map to
 * fixed color resources read through Utils.getColor, and every other value falls back to the
 * caller's itemColor.
 */
package com.syvelix.filemanager.ui.colors;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.syvelix.filemanager.R;
import com.syvelix.filemanager.utils.Utils;

public class ColorUtils {

    // Colorize icons using categories colors; other categories use the item's own color
    public static void colorizeIcons(Context applicationContext, int category, GradientDrawable gradientDrawable, int itemColor) {
        // Categories 8 and 14 share the video color, while unlisted values such as 2, 5 or 12
        // reach the default branch.
        switch (category) {
            case -1:
                gradientDrawable.setColor(Utils.getColor(applicationContext, R.color.generic_item));
                break;
            case 0:
                gradientDrawable.setColor(Utils.getColor(applicationContext, R.color.apk_item));
                break;
            case 1:
                gradientDrawable.setColor(Utils.getColor(applicationContext, R.color.audio_item));
                break;
            case 3:
                gradientDrawable.setColor(Utils.getColor(applicationContext, R.color.code_item));
                break;
            case 4:
                gradientDrawable.setColor(Utils.getColor(applicationContext, R.color.archive_item));
                break;
            case 8:
            case 14:
                gradientDrawable.setColor(Utils.getColor(applicationContext, R.color.video_item));
                break;
            case 9:
                gradientDrawable.setColor(Utils.getColor(applicationContext, R.color.pdf_item));
                break;
            case 13:
                gradientDrawable.setColor(Utils.getColor(applicationContext, R.color.text_item));
                break;
            // For example, category 7 with itemColor 0xFF00FF00 sets exactly that color, so
            // itemColor only takes effect for categories without a case of their own.
            default:
                gradientDrawable.setColor(itemColor);
                break;
        }
    }
}
