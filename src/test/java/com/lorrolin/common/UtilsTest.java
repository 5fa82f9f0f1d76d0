/*
 * Checks the bitmap sizing helpers in Utils under Robolectric. scaleDown2 is checked against a
 * bound on the longer side and calculateInSampleSize against fixed source sizes.
 * decodeSampledBitmapFromResource is checked on a PNG written to the cache directory.
 */
package com.lorrolin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void scaleDown2KeepsProportionsAndLeavesFittingBitmaps() {
        Bitmap fits = Photos.plain(1200, 800);
        // A 1200x800 bitmap already fits within 1200, so the same instance is expected back;
        // 900x3000 scales by 1200/3000 to 360x1200.
        assertSame(fits, Utils.scaleDown2(fits, 1200, true));
        Bitmap tall = Utils.scaleDown2(Photos.plain(900, 3000), 1200, true);
        assertEquals(360, tall.getWidth());
        assertEquals(1200, tall.getHeight());
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingBothSidesBigEnough() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // From 4000x3000, factor 2 leaves 2000x1500, both at least 1200, while factor 4 leaves
        // 1000x750. A required width of 2001 already fails at factor 2. For 100x100, factor 16
        // gives 250x187, and 32 would leave only 93 rows.
        assertEquals(2, Utils.calculateInSampleSize(options, 1200, 1200));
        assertEquals(1, Utils.calculateInSampleSize(options, 2001, 100));
        assertEquals(16, Utils.calculateInSampleSize(options, 100, 100));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Photos.png(Photos.plain(1600, 1200)));
        }
        Bitmap sampled = Utils.decodeSampledBitmapFromResource(file, 300, 300);
        // Decoding 1600x1200 for 300x300: factor 4 gives 400x300, while factor 8 would give
        // 200x150, below the request.
        assertEquals(400, sampled.getWidth());
        assertEquals(300, sampled.getHeight());
    }
}
