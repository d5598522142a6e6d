/*
 * Turns a colour resource id into its ARGB value through ContextCompat, on any API level.
 */
package com.syvelix.filemanager.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class Utils {

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
