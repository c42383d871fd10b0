/*
 * Two-level image cache for Volley's ImageLoader. The first level is an in-memory LruCache,
 * measured in bytes and capped at one eighth of the maximum heap. The second level is PNG files at
 * paths from PathManager.getLocalPathByUrl. getBitmap looks in memory first and then on disk.
 * putBitmap stores in memory at once and, when no file exists yet, queues a disk write on a
 * single-thread executor, so writes run one at a time off the caller's thread. Only the eagerly
 * created singleton exists.
 */
package com.torsarel.android.ecar.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.torsarel.android.ecar.common.FileUtil;
import com.torsarel.android.ecar.common.PathManager;
import com.torsarel.android.ecar.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiskBitmapCache implements ImageLoader.ImageCache {
    private final int memClass;
    private final int cacheSize;
    /**
     * The field is static but assigned in the constructor; the constructor is private and runs
     * once, for mInstance, so the field is set once.
     */
    private static LruCache<String, Bitmap> mCache;

    private static final DiskBitmapCache mInstance = new DiskBitmapCache();

    private DiskBitmapCache() {
        memClass = (int) Runtime.getRuntime().maxMemory();
        // The cap is in bytes, to match sizeOf. For example, a maximum heap of 256 MB gives a 32
        // MB cache.
        cacheSize = memClass / 8;
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Byte size of the pixel data. For example, a 100×100 ARGB_8888 bitmap has 400 row
                // bytes and 100 rows, so it costs 40,000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
        executorService = Executors.newSingleThreadExecutor();
    }

    private ExecutorService executorService;

    public static DiskBitmapCache getInstance() {
        return mInstance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null) {
            Logger.d("lurcache缓存");
        } else {
            String localPath = PathManager.getLocalPathByUrl(url);
            File file = new File(localPath);
            // A bitmap found on disk is decoded but not put back into mCache, so each later miss
            // for the same url reads and decodes the file again.
            if (file.exists()) {
                Logger.d("文件缓存");
                bitmap = FileUtil.getBitmap(localPath);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(final String url, final Bitmap bitmap) {
        String localPath = PathManager.getLocalPathByUrl(url);
        File file = new File(localPath);
        if (!file.exists()) {
            // The write runs on the executor thread. saveBitmap2file checks again whether the file
            // exists, so two queued puts for the same url write it only once.
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    saveBitmap2file(bitmap, PathManager.getLocalPathByUrl(url));
                    mCache.put(url, bitmap);
                }
            });
        }
        // The bitmap is placed in memory right away, before any disk write has finished, and the
        // worker puts it again after writing.
        mCache.put(url, bitmap);
    }

    /**
     * Returns true without writing when the file already exists. Returns false when the file or
     * stream cannot be created, with errors only printed. Otherwise it returns the result of
     * compress. PNG is lossless, so the quality value has no effect.
     */
    public boolean saveBitmap2file(Bitmap bmp, String localPath) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        int quality = 100;
        OutputStream stream = null;
        try {
            File file = new File(localPath);
            if (file.exists()) {
                return true;
            }
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            file.createNewFile();
            stream = new FileOutputStream(localPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stream == null) {
            return false;
        }
        boolean saved = bmp.compress(format, quality, stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }
}
