/*
 * Loads bitmaps into ImageViews through one process-wide instance. On a cache miss, displayImage
 * downloads on a fixed thread pool, posts the bitmap to the view's thread and stores it in the
 * memory cache. A Request supplies the URL and headers, and a separate path overload shows local
 * files, GIFs through GifDrawable.
 */
package com.obtarel.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

  /**
   * Built once by getInstance, so only the Context from the first call reaches DiskCache and later
   * contexts are ignored.
   */
  private static ImageLoader instance;
  private final ImageCache mImageCache;
  private final DiskCache mDiskCache;
  private final ExecutorService mExecutorService;

  private ImageLoader(final Context context) {
    mImageCache = new ImageCache();
    mDiskCache = new DiskCache(context);
    // Pool size equals the number of CPU cores, so further downloads wait in the queue.
    mExecutorService = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors()); //获取CPU核数线程池
  }

  /**
   * Synchronized so that concurrent first calls still build a single instance.
   */
  public static synchronized ImageLoader getInstance(final Context context) {
    if (null == instance) {
      instance = new ImageLoader(context);
    }
    return instance;
  }

  /**
   * The convenience overloads default to the memory cache and no callback.
   */
  public void displayImage(final String url, final ImageView imageView) {
    displayImage(new DefaultRequest(url), imageView, false);
  }

  public void displayImage(final String url, final ImageView imageView,
      boolean usingDiskCache) {
    displayImage(new DefaultRequest(url), imageView, usingDiskCache);
  }

  public void displayImage(final Request request, final ImageView imageView) {
    displayImage(request, imageView, false);
  }

  public void displayImage(final Request request, final ImageView imageView,
      boolean usingDiskCache) {
    displayImage(request, imageView, usingDiskCache, null);
  }

  /**
   * A name ending in ".gif" in any case, such as "a.GIF", goes to GifDrawable. Other files are
   * decoded on the calling thread and passed to the callback rather than set on the view, so
   * callback must be non-null here. A missing file prints a stack trace and skips the callback.
   */
  public void displayImage(String path, ImageView imageView, Callback callback) {
    File file = new File(path);

    if (file.getName().toLowerCase().endsWith(".gif")) {
      GifDrawable gifDrawable = new GifDrawable(path, imageView);
      imageView.setImageDrawable(gifDrawable);
    } else {
      FileInputStream inputStream = null;
      try {

        inputStream = new FileInputStream(path);
        callback.onResourceReady(BitmapFactory.decodeStream(inputStream));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * A null URL returns without touching the view.
   */
  public void displayImage(final Request request, final ImageView imageView,
      boolean usingDiskCache, final Callback callback) {
    final String url = request.getUrl();
    if (url == null) {
      return;
    }

    // usingDiskCache only chooses which cache is read; successful downloads are written to the
    // memory cache alone.
    final Bitmap bitmap = usingDiskCache ? mDiskCache.get(url) : mImageCache.get(url);
    if (null != bitmap) {
      imageView.setImageBitmap(bitmap);
      return;
    }

    // The tag records the latest URL asked of this view, so a slower earlier download cannot
    // overwrite a newer image when the view is reused.
    imageView.setTag(url);
    // 下载图片
    mExecutorService.submit(new Runnable() {
      public void run() {
        final Bitmap downloadBitmap = downloadImage(request);
        if (null == downloadBitmap) {
          // On a failed download nothing is shown or cached, and the callback is not called.
          return;
        }
        imageView.post(new Runnable() {
          public void run() {
            if (imageView.getTag().equals(url)) {
              imageView.setImageBitmap(downloadBitmap);
            }
          }
        });
        // The cache write and the callback run on the pool thread, not the UI thread, and may
        // happen before the posted setImageBitmap.
        mImageCache.put(url, downloadBitmap);

        if (null != callback) {
          callback.onResourceReady(downloadBitmap);
        }
      }

    });
  }


  // 下载图片
  public Bitmap downloadImage(Request request) {
    // Blocks until the download finishes, so call it off the main thread. Any exception, including
    // a bad URL, yields null, and the connection is always disconnected.
    HttpURLConnection conn = null;
    Bitmap bitmap = null;
    try {
      URL url = new URL(request.getUrl());

      conn = (HttpURLConnection) url.openConnection();

      final Map<String, String> headers = request.getHeaders();

      if (headers != null) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
          String name = entry.getKey();
          String value = entry.getValue();
          conn.setRequestProperty(name, value);
        }
      }

      // Connect and read each time out after 20 seconds.
      conn.setConnectTimeout(20000);
      conn.setReadTimeout(20000);
      bitmap = BitmapFactory.decodeStream(conn.getInputStream());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return bitmap;
  }

  public interface Callback {

    void onResourceReady(Bitmap bitmap);
  }
}
