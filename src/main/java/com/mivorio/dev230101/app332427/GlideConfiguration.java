package com.mivorio.dev230101.app332427;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Custom configuration for Glide services.
 */
public class GlideConfiguration implements GlideModule
{
    /**
     * Prefers ARGB_8888: four bytes per pixel, twice RGB_565, so a 1000x1000 image takes about 4
     * MB but keeps alpha and full colour.
     */
    @Override
    public final void applyOptions(Context context, GlideBuilder builder)
    {
        // Explicitly decode images as ARGB_8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide)
    {
        // Glide's own components serve the app's assets.
    }
}
