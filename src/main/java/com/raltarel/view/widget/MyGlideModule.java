/*
 * Configures the app-wide Glide instance through its annotated AppGlideModule. Every request
 * defaults to preferring RGB_565 decoding, which uses 2 bytes per pixel instead of the 4 of
 * ARGB_8888, and the disk cache is placed in a folder under AppConstant.rootPath with a fixed size
 * limit.
 */
package com.raltarel.view.widget;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import selrano.config.AppConstant;

import java.io.File;

/**
 * <h3>GlideModule实现类</h3>
 * <p>默认解码格式改为RGB_565，并自定义磁盘缓存目录和缓存大小</p>
 */
@GlideModule
public class MyGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //修改默认解码格式为RGB_565。
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
        //自定义源路径
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // The factory's build runs when Glide creates its disk cache, so the folder is
                // made then; mkdirs also creates missing parents and leaves an existing folder as
                // it is.
                File cacheDir = new File(AppConstant.rootPath + File.separator + ".SELRANO" + File.separator + "cacheImg");
                cacheDir.mkdirs();
                //这里设置400MB为缓存图片的缓存上限。
                return DiskLruCacheWrapper.get(cacheDir, 400 * 1024 * 1024);
            }
        });
    }

    /**
     * Left empty, so Glide's default registry is kept.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
