package com.peldelia.emp.client.core.component.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 图片缓存：内存缓存 + 磁盘缓存，本地图片和网络图片的加载
 * cacheType: 1 磁盘，2 磁盘和内存，其它 内存
 */
public interface IImageCache
{
    Bitmap getImage(String url);

    void clear(int cacheType, String url);

    void setMemoryCacheSize(int size);

    void setFileCacheSize(int size);

    Bitmap getBitmapFromLocal(String url, Context context, boolean useCache);

    void setViewsBackGround(View view, String path, int screenWidth, int screenHeight, int corner, int padding);

    void loadImage(NetworkImageView view, String url, int cacheType, boolean useCache);

    void loadImage(NetworkImageView view, String url, int cacheType);

    void removeImage(String path, int cache);

    void setViewsBackGround(View view, String normalUrl, String pressedUrl, String selectedUrl);

    void setViewsBackGround(View view, String path, boolean netImage);

    void setViewsBackGround(View view, String path);
}
