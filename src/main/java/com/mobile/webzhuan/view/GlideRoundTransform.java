/*
 * A Glide bitmap transformation that center-crops the input to the requested output size, then
 * paints it through a shader into a pooled ARGB bitmap as one rounded rectangle, so the corners
 * are left transparent. The radius is converted from dp to pixels once, at construction. equals,
 * hashCode and updateDiskCacheKey all depend only on that pixel radius, so two instances with the
 * same radius produce the same memory and disk cache keys.
 */
package com.mobile.webzhuan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;
import com.mobile.webzhuan.util.DisplayUtil;

import java.security.MessageDigest;

/**
 * Center-crops the image and rounds its corners; the radius is given in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.mobile.webzhuan.view.GlideRoundTransform";

    private final int radius;

    public GlideRoundTransform(Context context, int dp) {
        radius = DisplayUtil.dip2px(context, dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // The bitmap is taken at the cropped size rather than outWidth/outHeight, so the shader
        // maps one to one onto the canvas. setHasAlpha is needed because a reused pool bitmap can
        // carry an opaque flag, and the corners must stay transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Detaches the result from the canvas before it is returned.
        canvas.setBitmap(null);

        // The cropped copy is ours (Glide recycles toTransform itself), so it goes back to the pool.
        if (source != toTransform) {
            pool.put(source);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key holds the pixel radius, not the dp value, so the same dp on screens of different
        // density gives distinct disk cache entries.
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
