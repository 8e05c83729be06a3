/*
 * Loads images for views from the network, from local files or from assets. Decoded bitmaps are
 * kept in a shared memory cache, and network responses go to a disk cache sized from client
 * config. Network loads go through one Volley request queue that the constructor creates and
 * starts. Each load builds a new ImageLoader over that queue and the shared memory cache, so all
 * loaders share cached bitmaps. Local paths are resolved through ResourceManager, falling back to
 * an asset path when no file exists. Bitmaps are then optionally resized and rounded, and wrapped
 * as nine-patch or plain drawables for view backgrounds.
 */
package com.peldelia.emp.client.core.component.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.config.BitmapCache;
import com.android.volley.config.VolleyCacheConfig;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.pmkehu.fan.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.WeakHashMap;

public class IImageCacheImpl implements IImageCache
{

    /**
     * Created and started in the constructor; every ImageLoader built here shares it, and clear
     * and removeImage reach its disk cache through getCache.
     */
    private RequestQueue requestQueue;
    
    //图片内存缓存
    private BitmapCache memoryCache = new BitmapCache();
    
    //图片磁盘缓存配置
    private VolleyCacheConfig fileCacheConfig = new VolleyCacheConfig();

    // 每个视图当前的网络背景请求
    private final Map<View, ImageLoader.ImageContainer> mImageContainers = new WeakHashMap<View, ImageLoader.ImageContainer>();

    private Context context;

    public IImageCacheImpl(Context context)
    {

        // The configured value is read as megabytes; a null or non-numeric value makes parseInt
        // throw NumberFormatException, which is swallowed so the default of 50 stays.
        String maxCache = ConfigManager.getClientConfig().getMaxImageCache();
        this.context = context;
        int size = 50;
        try {
            size = Integer.parseInt(maxCache);
            
        } catch (NumberFormatException e) {
            //do nothing.
        }
        // Example: a config value of "20" gives 20 * 1024 * 1024 = 20971520 bytes. The size is set
        // before the queue is built from this config.
        fileCacheConfig.setCacheSize(size * 1024 * 1024);
        requestQueue = Volley.newRequestQueue(context, fileCacheConfig);
        requestQueue.start();
        
    }

    /**
     * 对从本地加载的图片数据进行解码
     * @param data 图片的字节数据
     * @return 处理好的Bitmap
     */
    public static Bitmap Bitmap_process(byte[] data) {
        // Decodes at full resolution (sample size 1) with a 32 KB scratch buffer; data must be
        // non-null since its length is read directly, and a null result means the bytes could not
        // be decoded.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024];
        opts.inSampleSize = 1;

        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * 从本地加载图片
     * @param fileName 要加载的图片的本地路径或assets路径
     * @return 从本地加载之后的Bitmap对象
     * @throws IOException 
     */
    public static Bitmap getImageBitmap(String fileName) throws IOException {
        Bitmap bitmap = null;
        if (fileName.startsWith("assets://")) {
            InputStream is = null;
            try {
                is = FileUtil.getFileInputStream(fileName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (OutOfMemoryError e){
                Log.d("image", "图片加载异常");
            } finally{
                // The stream is closed even when decoding failed; when no stream was opened the
                // path is printed instead.
                if( is != null){
                    is.close();
                } else {
                    System.out.println(fileName);
                }
            }
        } else {
            File file = new File(fileName);
            // Reads the whole file in one pass: the channel size sets the buffer length, and data
            // is the ByteBuffer's backing array, so after the read it holds the file bytes that
            // get decoded. A missing file throws an IOException out of this method.
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                FileChannel channel = raf.getChannel();
                int size = (int) channel.size();
                byte[] buffer = new byte[size];
                ByteBuffer bb = ByteBuffer.allocate(size);
                byte[] data = bb.array();
                channel.position(0);
                channel.read(bb);
                bb.flip();
                bb.get(buffer);
                bitmap = Bitmap_process(data);
            }
        }

        return bitmap;
    }
    
    /**
     * The url check below compares against the last request made for this view.
     */
    private void loadImageIfNecessary(final boolean isInLayoutPass,
            final boolean useCache, final View view, final String url) {
        // A fresh ImageLoader per call still shares the queue and memoryCache, so cache hits carry
        // across calls.
        ImageLoader imageLoader = new ImageLoader(requestQueue, memoryCache);
        // Looks up the last request made for this view; the map holds views weakly, so entries
        // vanish once a view is collected.
        ImageLoader.ImageContainer container = mImageContainers.get(view);
        // An empty url cancels any pending request, forgets it and clears the background.
        if (TextUtils.isEmpty(url)) {
            if (container != null) {
                container.cancelRequest();
                mImageContainers.remove(view);
            }
            
            view.setBackgroundDrawable(null);
            return;
        }

        // if there was a pending request for a different url, cancel it.
        if (container != null && container.getRequestUrl() != null) {
            // The same url was already requested for this view, so nothing is done and repeated
            // calls do not start duplicate requests.
            if (container.getRequestUrl().equals(url)) {
                return;
            } else {
                // For a different url the old request is cancelled and the stale background
                // cleared before the new request is stored.
                container.cancelRequest();
                view.setBackgroundDrawable(null);
            }
        }

        // The pre-existing content of this view didn't match the current URL.
        // Load the new image from the network.
        mImageContainers.put(view, imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // a failed url is requested again next time
                mImageContainers.remove(view);
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // If this was an immediate response that was delivered inside of a layout
                // pass do not set the image immediately as it will trigger a requestLayout
                // inside of a layout. Instead, defer setting the image by posting back to
                // the main thread.
                if (isImmediate && isInLayoutPass) {
                    // Re-enters onResponse with isImmediate false on a later main-thread turn,
                    // which then falls through to the bitmap handling below.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(imageContainer, false);
                        }
                    });
                    return;
                }

                if (imageContainer.getBitmap() != null) {
                    Log4j.debug("背景图片加载成功：" + "image height:" + imageContainer.getBitmap().getHeight() + " width:" + imageContainer.getBitmap().getWidth());
                    
                    // Storing under the raw url lets setViewsBackGround find the bitmap in
                    // memoryCache on later calls and skip the request.
                    memoryCache.putBitmap(url, imageContainer.getBitmap());
                    view.setBackgroundDrawable(getDrawable(imageContainer.getBitmap()));
                } else {
                    view.setBackgroundDrawable(null);
                }
            }
        }, useCache));
    }
    
    /**
     * The NetworkImageView issues the request itself, using the same queue and memory cache as the
     * other loaders here.
     */
    private void loadNetImage(String url, NetworkImageView iv, boolean useCache){
        //使用自定义的BitmapCache作为ImageLoader的内存缓存
        ImageLoader imageLoader = new ImageLoader(requestQueue, memoryCache);
        iv.setImageUrl(url, imageLoader, useCache);
    }

    /**
     * 从本地加载的图片进行缩放
     * @param b 要缩放的图片
     * @param screenWidth
     * @param screenHeight
     * @return 缩放到指定长度和宽度的图片
     */
    private Bitmap resizeImage(Bitmap b, int screenWidth, int screenHeight, String keyUrl) {
        int w = b.getWidth();
        int h = b.getHeight();
      
        Matrix matrix = new Matrix();
        // Each axis is scaled independently, so aspect ratio is not kept: a 200x100 bitmap sized
        // to 400x50 uses factors 2.0 and 0.5.
        matrix.postScale(((float) screenWidth) / ((float) w), ((float) screenHeight) / ((float) h));
        // The key is built from the target size, e.g. "a.png" scaled to 400x50 gives "a.png@400x50",
        // so each target size of one source has its own entry.
        String key = keyUrl + "@" + screenWidth + "x" + screenHeight;
        Bitmap scaleImage = memoryCache.getBitmap(key);
        // The scaled copy is made only on a cache miss; the source bitmap b is left unchanged.
        if (null == scaleImage) {
            scaleImage = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
            memoryCache.putBitmap(key, scaleImage);
        }        
        return scaleImage;
    }
    /**
     * 设置bitmap的圆角
     * @param bitmap
     * @param pixels
     * @return
     */
    private Bitmap setBackgroundCorner(Bitmap bitmap, float pixels,int inset) {
        // A radius of zero or less returns the input as is, even when it is null.
        if(pixels<=0){
            return bitmap;
        }
        if(bitmap==null){
            return null;
        }
        try{
            // The output is a new ARGB_8888 bitmap of the same size whose pixels start
            // transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
    
            final int color = 0xff424242;
            final Paint paint = new Paint();
            //注意此处设置矩阵大小
            final Rect rect = new Rect(inset, inset, bitmap.getWidth()- inset, bitmap
                    .getHeight()- inset);
            final RectF rectF = new RectF(rect);
            final float roundPx = pixels;
    
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // The rounded rectangle drawn first acts as a mask, and SRC_IN keeps the bitmap's
            // pixels only where that mask is opaque, so corners and the inset border stay
            // transparent. Example: a 100x100 bitmap with inset 5 keeps only a rounded region
            // spanning 5 to 95 on both axes.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            //注意此处设置小图大小  保证小图覆盖大图
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }catch (OutOfMemoryError e){
            Log.d("iamge","图片加载异常");
        }
       return null;
    }
    

    // ============================接口实现部分===========================
    @Override
    public Bitmap getImage(final String url)
    {
       return null;
    }

    public RequestQueue getRequestQueue()
    {
        return requestQueue;
    }

    @Override
    public void clear(int cacheType, String url)
    {
        // An empty url clears the whole chosen cache; otherwise only that url's entry is removed.
        // Type 1 means the disk cache only, 2 means both caches, and any other value means the
        // memory cache only.
        if (Tools.isStrEmpty(url))
        {
            if (cacheType == 1)
            {
                requestQueue.getCache().clear();
            } else if (cacheType == 2)
            {
                requestQueue.getCache().clear();
                memoryCache.clear();
            } else
            {
                memoryCache.clear();
            }
        } else
        {
            if (cacheType == 1)
            {
                requestQueue.getCache().remove(url);
            } else if (cacheType == 2)
            {
                requestQueue.getCache().remove(url);
                memoryCache.remove(url);
            } else
            {
                memoryCache.remove(url);
            }
        }

    }

    @Override
    public void setMemoryCacheSize(int size)
    {
        memoryCache.setMaxSize(size);
    }

    @Override
    public void setFileCacheSize(int size)
    {
        fileCacheConfig.setCacheSize(size);
    }
    
    @Override
    public Bitmap getBitmapFromLocal(String url, Context context, boolean useCache){
        Bitmap bitmap = null;
        // The url is first mapped to a resource path; when no file exists there, the asset form of
        // the path is used instead, and that resolved path becomes the cache key.
        String localPath = ResourceManager.getResourcePathFormRes(url);
        //试验是否能读取为文件，如果不能，加载asset目录
        if(!FileUtil.isFileExist(localPath)){
            localPath = ResourceManager.convertToAssetPath(localPath);
        }
        //先从内存缓存获取
        bitmap = memoryCache.getBitmap(localPath);
        if(bitmap == null){
            try {
                // getImageBitmap can also return null without throwing, for example after an
                // out-of-memory error on an asset, and that null is returned as is.
                bitmap = getImageBitmap(localPath);
                //putBitmap前判空
                if(useCache && memoryCache != null && localPath != null && bitmap != null){
                    memoryCache.putBitmap(localPath, bitmap);
                }
                
            } catch (IOException e) {//如果加载异常，从内存中读取一个默认的缓存图片
                // On an IOException, such as a missing file, a shared placeholder decoded from
                // R.drawable.nofound is used. It is cached under its own key whatever useCache
                // says, so it is decoded only once.
                bitmap = memoryCache.getBitmap("wutupian");
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nofound);
                    memoryCache.putBitmap("wutupian", bitmap);
                }
            }
        }
        
        return bitmap;
    }
    /**
     * 根据bitmap创建drawable，形成nine-patch图片
     * 
     * @param bitmap
     * @return
     */
    public Drawable getDrawable(Bitmap bitmap) {
        Drawable drawable = null;
        // A bitmap carrying a valid nine-patch chunk becomes a stretchable NinePatchDrawable; any
        // other bitmap is converted by ImageUtil.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            NinePatch np = new NinePatch(bitmap, chunk, bitmap.toString());
            drawable = new NinePatchDrawable(np);
        } else {
            drawable = ImageUtil.bitmap2Drawable(bitmap);
        }
        return drawable;
    }
      
    public StateListDrawable getDrawableByState(Context context, Drawable normalDraw, Drawable pressedDraw,
            Drawable selectedDraw){
        // StateListDrawable picks the first added state set that the view's state matches, so
        // order matters. A view that is enabled, focused and pressed shows selectedDraw, because
        // the focused entries come first. The empty set added last matches every state and acts as
        // the fallback.
        StateListDrawable d = new StateListDrawable();
        //处于选中状态（获得焦点）
        d.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, selectedDraw);
        //处于点击状态
        d.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDraw);
        //控件可选中（处于焦点）
        d.addState(new int[]{android.R.attr.state_focused}, selectedDraw);
        //控件处于点击状态
        d.addState(new int[]{android.R.attr.state_pressed}, pressedDraw);
        //可用
        d.addState(new int[]{android.R.attr.state_enabled}, normalDraw);
        //默认
        d.addState(new int[]{}, normalDraw);       
        
        return d;
    }
    
    public StateListDrawable getDrawableByState(Context context, String normalUrl, String pressedUrl, String selectedUrl){
        // The normal image is always loaded; pressed and selected stay null when their url is
        // null. None of the three is stored into the memory cache.
        Drawable normalDraw = ImageUtil.bitmap2Drawable(getBitmapFromLocal(normalUrl, context, false));
        Drawable pressedDraw = null;
        if(pressedUrl != null){
            pressedDraw = ImageUtil.bitmap2Drawable(getBitmapFromLocal(pressedUrl, context, false));
        }        
        Drawable selectedDraw = null;
        if(selectedUrl != null){
            selectedDraw = ImageUtil.bitmap2Drawable(getBitmapFromLocal(selectedUrl, context, false));
        }
        return getDrawableByState(context, normalDraw, pressedDraw, selectedDraw);
    }
    
    @Override
    public void setViewsBackGround(View view, String path, int screenWidth, int screenHeight, int corner, int padding){
        // Delegates with useCache true.
        setViewsBackGround(view, path, true, screenWidth, screenHeight, corner, padding);
    }
    
    public void setViewsBackGround(View view, String path, boolean useCache, int screenWidth, int screenHeight, int corner, int padding){
        Bitmap finalBitmap = null;
        // An empty path decodes the nofound placeholder straight from resources, bypassing the
        // cache.
        if(Tools.isStrEmpty(path)){
            finalBitmap = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.nofound);
        } else if (path.startsWith("http:") || path.startsWith("https:")) {
            // Network paths show a cached bitmap at once. On a miss the request is tracked per
            // view, and the background is set when the response arrives.
            Bitmap netBitmap = memoryCache.getBitmap(path);
            if (netBitmap != null) {
                view.setBackgroundDrawable(getDrawable(netBitmap));
            } else {
                loadImageIfNecessary(true, useCache, view, path);
            }
        } else {
            finalBitmap = getBitmapFromLocal(path, view.getContext(), useCache);
        }
        // finalBitmap is set only on the local and empty-path branches. Network images skip the
        // rounding and resizing.
        if (finalBitmap != null) {
            // With no positive corner the bitmap passes through unchanged, since
            // setBackgroundCorner returns it as is. Only a positive corner resizes to screenWidth
            // by screenHeight and then rounds, using half the padding as inset; for example,
            // padding 10 gives a 5 pixel transparent border.
            if(corner <= 0){
                finalBitmap = setBackgroundCorner(finalBitmap, corner, padding/2);
            }else{
                finalBitmap = setBackgroundCorner(resizeImage(finalBitmap, screenWidth, screenHeight, path), corner, padding/2);
            }
            view.setBackgroundDrawable(getDrawable(finalBitmap));
        } 
    }

    @Override
    public void loadImage(NetworkImageView view, String url, int cacheType, boolean useCache)
    {
        int type = 0;
        // Any url whose first four characters are "http", which also covers https, goes to the
        // network; shorter or other urls are loaded as local images. The url must be non-null
        // since its length is read.
        if("http".equals(url.length()>=4?url.substring(0, 4):""))
            type = 1;
        else
            type = 3;
        switch (type)
        {
            case 0:
                // do nothing
                return;
            case 1:
                // The view is marked as a network image and its previous container cleared before
                // the new load starts.
                view.setNetImage(true);
                view.setmImageContainer(null);
                loadNetImage(url, view, useCache);
                break;
            case 2:
                break;
            case 3:
                // Local images are decoded synchronously on the calling thread and set directly;
                // the bitmap can be the nofound placeholder or null.
                Bitmap bitmap = getBitmapFromLocal(url, view.getContext(), useCache);
                view.setNetImage(false);
                view.setImageBitmap(bitmap);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadImage(NetworkImageView view, String url, int cacheType)
    {
        // Delegates with useCache true.
        loadImage(view, url, cacheType, true);
    }

    @Override
    public void removeImage(String path, int cache)
    {
        // Uses the same type mapping as clear: 1 removes the disk entry, 2 removes both, and
        // anything else removes only the memory entry. Only the single path is ever removed, never
        // a whole cache.
        if (cache == 1)
        {
            requestQueue.getCache().remove(path);
        } else if (cache == 2)
        {
            requestQueue.getCache().remove(path);
            memoryCache.remove(path);
        } else
        {
            memoryCache.remove(path);
        }
        
    }

    @Override
    public void setViewsBackGround(View view, String normalUrl, String pressedUrl, String selectedUrl)
    {
        // All three images are loaded from local paths only, never from the network.
        StateListDrawable d = getDrawableByState(view.getContext(), normalUrl, pressedUrl, selectedUrl);
        view.setBackgroundDrawable(d);
    }

    @Override
    public void setViewsBackGround(View view, String path, boolean netImage)
    {
        // netImage is passed as useCache. Width and height 0 with corner -1 mean a local bitmap is
        // set without resizing or rounding.
        setViewsBackGround(view, path, netImage, 0, 0, -1, 0);
    }

    @Override
    public void setViewsBackGround(View view, String path)
    {
        // Defaults to using the cache.
        setViewsBackGround(view, path, true);
    }
}
