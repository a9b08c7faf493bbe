package com.raltarel.civetphone.view.widget;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide模块
 */
public class MyGlideModule implements GlideModule {

    /**
     * 构造
     */
    public MyGlideModule() {
    }

    /**
     * 应用配置参数
     * @param context   上下文
     * @param builder   构造对象
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide calls applyOptions before building its singleton, so this disk cache is used for
        // every load.
        CacheDirFactory cacheDirFactory = new CacheDirFactory(this);
        builder.setDiskCache(cacheDirFactory);
    }

    /**
     * 注册组件
     * @param context   上下文
     * @param glide glide对象
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
