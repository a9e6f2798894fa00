/*
 * Lowers image memory use app-wide. Default requests decode as RGB_565, which takes 2 bytes per
 * pixel instead of 4 for ARGB_8888, and the memory cache is an LruResourceCache sized from a
 * MemorySizeCalculator built for this context.
 */
package com.norvotix.activities;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class FelGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        // sizeMultiplier 0.6 scales each side of the target, so a 1000x500 target loads at
        // 600x300.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565).sizeMultiplier(0.6f));

        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .c(0.65f)
                .b(0.6f)
                .a();

        builder.setMemoryCache(new LruResourceCache(calculator.d()));
    }
}
