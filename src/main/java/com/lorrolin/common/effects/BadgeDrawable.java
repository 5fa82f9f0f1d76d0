/*
 * Draws a red disc holding a white, centred count in the top-right corner of its bounds, and sits
 * as one layer of an icon's LayerDrawable. setBadgeCount reuses a badge already in that layer, so
 * only the text changes; draw shows nothing for an empty or "0" count.
 */
package com.lorrolin.common.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.lorrolin.common.R;

/**
 * A count in a red circle at the top right of an icon; "0" draws nothing.
 */
public class BadgeDrawable extends Drawable {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String count = "";

    public BadgeDrawable(Context context) {
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 10 dp in pixels, e.g. 20 px text at density 2.0.
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Puts the count on the icon's badge layer (id ic_badge), reusing the badge already there.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        Drawable layer = icon.findDrawableByLayerId(R.id.ic_badge);
        // Any other drawable in the badge slot is replaced by a new badge.
        BadgeDrawable badge = layer instanceof BadgeDrawable ? (BadgeDrawable) layer : new BadgeDrawable(context);
        badge.count = count;
        // mutate keeps the change from spreading to other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
        icon.invalidateSelf();
    }

    public String getCount() {
        return count;
    }

    @Override
    public void draw(Canvas canvas) {
        if (count.isEmpty() || "0".equals(count)) {
            return;
        }
        Rect bounds = getBounds();
        // A quarter of the shorter side, so the disc spans half of it: for 48x48 bounds, radius 12
        // and centre (right - 12, top + 12), touching the top and right edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        Rect text = new Rect();
        textPaint.getTextBounds(count, 0, count.length(), text);
        // drawText places the baseline at y, so adding half the text height moves the glyphs
        // roughly to the disc's centre.
        canvas.drawText(count, centerX, centerY + text.height() / 2f, textPaint);
    }

    /**
     * Alpha and colour filters are ignored; the paints keep their own colours.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
