/*
 * Paints the chat background in three layers: the first corner colour as a solid fill, a small
 * gradient bitmap stretched over the bounds, and a repeating alpha-only pattern tile tinted with
 * the palette's pattern colour. Gradient bitmaps are built once per Palette instance and kept in a
 * static map, and the pattern tile is decoded once and shared by all instances, with both statics
 * guarded by the class lock. setPalette rebinds the gradient and shader, and draw reads only that
 * state.
 */
package com.tencent.qcloud.tuikit.timcommon.telegram;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qcloud.tuikit.timcommon.R;

/**
 * Renderer for the chat surface: a small cached per-palette gradient bitmap
 * stretched over the bounds, plus the shared pattern tile drawn in the
 * palette's pattern colour.
 */
public class WQChatWallpaperDrawable extends Drawable {

    /**
     * Deliberately small; gradientPaint's bitmap filtering smooths the stretch to full bounds.
     */
    private static final int GRADIENT_WIDTH = 120;
    private static final int GRADIENT_HEIGHT = 200;
    /** Relative (x, y) position of each corner colour's radial bloom. */
    private static final float[][] ANCHORS = {{0.12f, 0.18f}, {0.88f, 0.12f}, {0.85f, 0.88f}, {0.15f, 0.85f}};

    /**
     * Keyed by the Palette's identity hash, so distinct instances get separate bitmaps;
     * WQChatStyle's palettes are static, so repeated lookups hit the same entries.
     */
    private static final SparseArray<Bitmap> GRADIENTS = new SparseArray<>();
    /**
     * Stays null when decoding fails, and patternTile then retries on its next call.
     */
    private static Bitmap patternAlpha;

    private final Paint gradientPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Resources resources;
    private final Rect gradientSource = new Rect(0, 0, GRADIENT_WIDTH, GRADIENT_HEIGHT);

    private WQChatStyle.Palette palette;
    private Bitmap gradient;

    public WQChatWallpaperDrawable(final Resources resources, final WQChatStyle.Palette palette) {
        this.resources = resources;
        setPalette(palette);
    }

    /**
     * Builds a base vertical gradient from corner 0 at the top to corner 2 at the bottom, then
     * overlays one radial bloom per corner at its ANCHORS position.
     */
    private static synchronized Bitmap gradientFor(final WQChatStyle.Palette palette) {
        int key = System.identityHashCode(palette);
        Bitmap cached = GRADIENTS.get(key);
        if (cached != null) {
            return cached;
        }
        Bitmap bitmap = Bitmap.createBitmap(GRADIENT_WIDTH, GRADIENT_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = palette.corners;
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Vertical base gradient, then four radial blooms, one per corner colour.
        fill.setShader(new LinearGradient(0, 0, 0, GRADIENT_HEIGHT,
                colors[0], colors[2], Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, GRADIENT_WIDTH, GRADIENT_HEIGHT, fill);
        // Radius is 0.58 times the distance to the farthest edge point. For anchor 0: x = 14.4 and
        // y = 36, so hypot(105.6, 164) ≈ 195.1 and the radius ≈ 113.1. Each bloom fades to the
        // same RGB at alpha 0, blending into what is beneath.
        for (int i = 0; i < 4; i++) {
            float x = GRADIENT_WIDTH * ANCHORS[i][0];
            float y = GRADIENT_HEIGHT * ANCHORS[i][1];
            float radius = (float) (Math.hypot(
                    Math.max(x, GRADIENT_WIDTH - x),
                    Math.max(y, GRADIENT_HEIGHT - y)) * 0.58d);
            fill.setShader(new RadialGradient(x, y, radius,
                    colors[i], colors[i] & 0xFFFFFF, Shader.TileMode.CLAMP));
            canvas.drawCircle(x, y, radius, fill);
        }
        GRADIENTS.put(key, bitmap);
        return bitmap;
    }

    /**
     * extractAlpha keeps only coverage, so patternPaint's colour decides the tint; the decoded
     * source is recycled once copied. On OutOfMemoryError the tile stays null and no pattern is
     * drawn.
     */
    private static synchronized Bitmap patternTile(final Resources resources) {
        if (patternAlpha == null) {
            try {
                Bitmap source = BitmapFactory.decodeResource(resources, R.drawable.chat_wallpaper_pattern);
                if (source != null) {
                    patternAlpha = source.extractAlpha();
                    source.recycle();
                }
            } catch (OutOfMemoryError ignored) {
                // Render without the pattern tile.
                patternAlpha = null;
            }
        }
        return patternAlpha;
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        // Solid palettes show only this fill, because their gradient is null.
        canvas.drawColor(palette.corners[0]);
        if (gradient != null) {
            canvas.drawBitmap(gradient, gradientSource, bounds, gradientPaint);
        }
        // Plain palettes have pattern 0, so this alpha check skips the pattern layer even when a
        // shader exists.
        if (patternPaint.getShader() != null && Color.alpha(palette.pattern) != 0) {
            canvas.drawRect(bounds, patternPaint);
        }
    }

    /** Re-bind the gradient and pattern shader to a new palette without rebuilding the Drawable. */
    public void setPalette(final WQChatStyle.Palette palette) {
        // A null argument falls back to the current day palette.
        this.palette = palette == null ? WQChatStyle.currentPalette() : palette;
        gradient = this.palette.isSolid() ? null : gradientFor(this.palette);
        Bitmap tile = patternTile(resources);
        if (tile != null) {
            patternPaint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        // Pattern alpha and colour tint the alpha-only tile.
        patternPaint.setColor(this.palette.pattern);
        invalidateSelf();
    }

    public WQChatStyle.Palette getPalette() {
        return palette;
    }

    @Override
    public void setAlpha(final int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable final ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported opaque because draw starts with a full corner-colour fill, and every shown
        // corner colour has full alpha.
        return PixelFormat.OPAQUE;
    }
}
