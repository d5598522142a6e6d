/*
 * Checks ColorUtils.colorizeIcons for categories -2 to 15: the nine listed categories must get
 * their fixed colour resource, and every other category the colour passed in.
 */
package com.syvelix.filemanager.ui.colors;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.syvelix.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void fixedCategoriesGetTheirColourAndOthersTheCallersColour() {
        Context context = RuntimeEnvironment.getApplication();
        Map<Integer, Integer> fixed = new HashMap<>();
        fixed.put(-1, R.color.generic_item);
        fixed.put(0, R.color.apk_item);
        fixed.put(1, R.color.audio_item);
        fixed.put(3, R.color.code_item);
        fixed.put(4, R.color.archive_item);
        fixed.put(8, R.color.video_item);
        fixed.put(9, R.color.pdf_item);
        fixed.put(13, R.color.text_item);
        // Category 14 shares the video colour with category 8.
        fixed.put(14, R.color.video_item);
        int itemColor = Color.rgb(1, 2, 3);
        // The range reaches one past each end of the listed keys, -2 and 15, so values outside
        // them must also take the caller's colour.
        for (int category = -2; category <= 15; category++) {
            GradientDrawable drawable = new GradientDrawable();
            ColorUtils.colorizeIcons(context, category, drawable, itemColor);
            int expected = fixed.containsKey(category) ? ContextCompat.getColor(context, fixed.get(category)) : itemColor;
            // getColor returns the fill as a ColorStateList, whose default colour is the one that
            // was set.
            assertEquals("category " + category, expected, drawable.getColor().getDefaultColor());
        }
    }
}
