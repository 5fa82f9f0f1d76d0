package com.lorrolin.makeupmodule.algorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Draws makeup parts onto the result image, placed from 29 face landmarks in image pixel
 * coordinates ("left" = smaller x):
 * 0-3 left eyebrow (outer to inner), 4-7 right eyebrow (inner to outer),
 * 8-11 left eye (outer corner, top, inner corner, bottom),
 * 12-15 right eye (inner corner, top, outer corner, bottom),
 * 16 left iris centre, 17 right iris centre, 18 nose bridge, 19 nose tip,
 * 20 left cheek centre, 21 right cheek centre, 22 mouth left corner, 23 upper lip top,
 * 24 mouth right corner, 25 lower lip bottom, 26 mouth centre, 27 chin, 28 forehead centre.
 * Masks are drawn as they are on the left side of the face and mirrored on the right side.
 */
public class Makeup extends BitmapBuffer {
    private static final int[] LEFT_BROW = {0, 1, 2, 3};
    private static final int[] RIGHT_BROW = {4, 5, 6, 7};
    // corner, top, corner, bottom
    private static final int[] LEFT_EYE = {8, 9, 10, 11};
    private static final int[] RIGHT_EYE = {12, 13, 14, 15};
    private static final int LEFT_IRIS = 16;
    private static final int RIGHT_IRIS = 17;
    private static final int LEFT_CHEEK = 20;
    private static final int RIGHT_CHEEK = 21;
    // left corner, top, right corner, bottom
    private static final int[] LIP = {22, 23, 24, 25};

    /**
     * Cheek blush shapes: half width and half height of the oval, relative to the distance
     * between the iris centres.
     */
    public enum BlushTexture {
        ROUND(0.18f, 0.18f), OVAL(0.22f, 0.15f), WIDE(0.25f, 0.12f);

        private final float halfWidth;
        private final float halfHeight;

        BlushTexture(float halfWidth, float halfHeight) {
            this.halfWidth = halfWidth;
            this.halfHeight = halfHeight;
        }
    }

    private final Feature feature;

    public Makeup(Bitmap photo, PointF[] points) {
        super(photo);
        feature = new Feature(photo, points);
    }

    public void applyEyeBrow(Bitmap mask, int color, float rate) {
        drawBothSides(mask, color, rate, FacePart.EYE_BROW);
    }

    public void applyEyeLash(Bitmap mask, int color, float rate) {
        drawBothSides(mask, color, rate, FacePart.EYE_LASH);
    }

    /**
     * Layers masks[i] tinted with colors[i], in order.
     */
    public void applyEyeShadow(Bitmap[] masks, int[] colors, float rate) {
        for (int i = 0; i < masks.length && i < colors.length; i++) {
            drawBothSides(masks[i], colors[i], rate, FacePart.EYE_SHADOW);
        }
    }

    /**
     * Draws the tinted texture as a disc around each iris centre, clipped to the eye opening.
     */
    public void applyIris(Bitmap texture, int color, float rate) {
        Paint paint = makePaint(color, rate);
        if (paint == null) {
            return;
        }
        Bitmap tinted = Effect.applyColor(texture, color | 0xff000000);
        Canvas canvas = new Canvas(resultBitmap);
        for (int side = 0; side < 2; side++) {
            boolean right = side == 1;
            RectF rect = region(FacePart.IRIS, right);
            Path disc = new Path();
            disc.addOval(rect, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(eyePath(right ? RIGHT_EYE : LEFT_EYE));
            canvas.clipPath(disc);
            drawMask(canvas, tinted, paint, rect, right);
            canvas.restore();
        }
    }

    public void applyBlush(BlushTexture texture, int color, float rate) {
        Paint paint = makePaint(color, rate);
        if (paint == null) {
            return;
        }
        PointF leftIris = point(LEFT_IRIS);
        PointF rightIris = point(RIGHT_IRIS);
        float distance = (float) Math.hypot(rightIris.x - leftIris.x, rightIris.y - leftIris.y);
        float rx = texture.halfWidth * distance;
        float ry = texture.halfHeight * distance;
        Canvas canvas = new Canvas(resultBitmap);
        for (int cheek : new int[]{LEFT_CHEEK, RIGHT_CHEEK}) {
            PointF c = point(cheek);
            canvas.drawOval(new RectF(c.x - rx, c.y - ry, c.x + rx, c.y + ry), paint);
        }
    }

    /**
     * Fills a closed curve through the mouth corners, the upper lip top and the lower lip bottom.
     * Each curve stays inside the box of its end points, so the fill stays inside the lip box.
     */
    public void applyLip(int color, float rate) {
        Paint paint = makePaint(color, rate);
        if (paint == null) {
            return;
        }
        PointF l = point(LIP[0]), t = point(LIP[1]), r = point(LIP[2]), b = point(LIP[3]);
        Path path = new Path();
        path.moveTo(l.x, l.y);
        path.quadTo((l.x + t.x) / 2, t.y, t.x, t.y);
        path.quadTo((t.x + r.x) / 2, t.y, r.x, r.y);
        path.quadTo((r.x + b.x) / 2, b.y, b.x, b.y);
        path.quadTo((b.x + l.x) / 2, b.y, l.x, l.y);
        path.close();
        Canvas canvas = new Canvas(resultBitmap);
        canvas.save();
        canvas.clipRect(bounds(LIP));
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    private void drawBothSides(Bitmap mask, int color, float rate, FacePart part) {
        Paint paint = makePaint(color, rate);
        if (paint == null) {
            return;
        }
        // the mask is decoded unpremultiplied, which a Canvas cannot draw: only its alpha is used
        Bitmap tinted = Effect.applyColor(mask.extractAlpha(), color | 0xff000000);
        Canvas canvas = new Canvas(resultBitmap);
        drawMask(canvas, tinted, paint, region(part, false), false);
        drawMask(canvas, tinted, paint, region(part, true), true);
    }

    /**
     * Scales mask into rect, mirrored horizontally when asked, and never draws outside rect.
     */
    private static void drawMask(Canvas canvas, Bitmap mask, Paint paint, RectF rect, boolean mirror) {
        if (rect.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.clipRect(rect);
        if (mirror) {
            canvas.scale(-1f, 1f, rect.centerX(), rect.centerY());
        }
        canvas.drawBitmap(mask, null, rect, paint);
        canvas.restore();
    }

    /**
     * Paint with alpha rate * alpha(color), clamped to [0, 1]; null when nothing would show.
     */
    private static Paint makePaint(int color, float rate) {
        float weight = Math.max(0f, Math.min(1f, rate * Color.alpha(color) / 255f));
        int alpha = Math.round(weight * 255);
        if (alpha <= 0) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(color | 0xff000000);
        paint.setAlpha(alpha);
        return paint;
    }

    /**
     * The rectangle a part is drawn in on one side, from that side's eye box (width w, height h)
     * and eyebrow box.
     */
    private RectF region(FacePart part, boolean right) {
        int[] eyeIndices = right ? RIGHT_EYE : LEFT_EYE;
        RectF eye = bounds(eyeIndices);
        RectF brow = bounds(right ? RIGHT_BROW : LEFT_BROW);
        float w = eye.width();
        float h = eye.height();
        switch (part) {
            case EYE_BROW:
                // never lower than halfway between the brow and the eye
                return new RectF(brow.left - 0.1f * w, brow.top - 0.3f * h, brow.right + 0.1f * w,
                        Math.min(brow.bottom + 0.3f * h, (brow.bottom + eye.top) / 2));
            case EYE_SHADOW:
                // the lid between the lowest brow point and the top of the eye
                return new RectF(eye.left - 0.1f * w, brow.bottom, eye.right + 0.1f * w, eye.top);
            case EYE_LASH:
                // from above the upper lid down to the line through the eye corners
                float cornerY = (point(eyeIndices[0]).y + point(eyeIndices[2]).y) / 2;
                return new RectF(eye.left - 0.1f * w, eye.top - 0.5f * h, eye.right + 0.1f * w, cornerY);
            default:
                PointF c = point(right ? RIGHT_IRIS : LEFT_IRIS);
                float radius = Math.min(h / 2, w / 4);
                return new RectF(c.x - radius, c.y - radius, c.x + radius, c.y + radius);
        }
    }

    /**
     * Almond through both corners, the top point and the bottom point.
     */
    private Path eyePath(int[] eye) {
        PointF a = point(eye[0]), top = point(eye[1]), b = point(eye[2]), bottom = point(eye[3]);
        float midX = (a.x + b.x) / 2;
        float midY = (a.y + b.y) / 2;
        // control points chosen so each curve passes through top and bottom
        Path path = new Path();
        path.moveTo(a.x, a.y);
        path.quadTo(2 * top.x - midX, 2 * top.y - midY, b.x, b.y);
        path.quadTo(2 * bottom.x - midX, 2 * bottom.y - midY, a.x, a.y);
        path.close();
        return path;
    }

    private RectF bounds(int[] indices) {
        PointF first = point(indices[0]);
        RectF rect = new RectF(first.x, first.y, first.x, first.y);
        for (int i : indices) {
            rect.union(point(i).x, point(i).y);
        }
        return rect;
    }

    private PointF point(int index) {
        return feature.getFacePoints()[index];
    }
}
