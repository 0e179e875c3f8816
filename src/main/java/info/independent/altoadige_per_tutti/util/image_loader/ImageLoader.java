package info.independent.altoadige_per_tutti.util.image_loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the web in the background, with a memory cache and a file cache in the app's
 * cache folder. The stub image is shown until the download is done.
 */
public class ImageLoader {
	/**
	 * Holds every downloaded bitmap. Entries leave only through clearCache.
	 */
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/** The url each ImageView is waiting for; a reused view only gets the image of its last url. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Three threads, but getBitmap is synchronized on the loader, so downloads and decodes still
	 * run one at a time.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;
	private final int stubResId;

	public ImageLoader(Context context, int stubResId) {
		this.stubResId = stubResId;
		cacheDir = new File(context.getCacheDir(), "image_loader");
		// The result is ignored. If the folder can't be made, the file writes fail and getBitmap
		// returns null.
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded first, so any earlier pending load for this view is dropped when it finishes.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The stub replaces whatever a reused view was showing until the download ends.
		imageView.setImageResource(stubResId);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bmp = getBitmap(url);
				if (bmp == null)
					return;
				// Cached even if the view has moved on, so the next request for this url is
				// immediate.
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					public void run() {
						// Runs on the main thread. It skips the view if the view is now waiting
						// for another url.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	public void clearCache() {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files)
				f.delete();
		}
	}

	/**
	 * Reads the image from the file cache, downloading it there first when missing; null on
	 * any error (the stub stays). One at a time, so no file is read while it is written.
	 */
	private synchronized Bitmap getBitmap(String url) {
		// The file is named by url.hashCode(), so the same url always maps to the same file.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!f.exists()) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(f);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1)
					os.write(buffer, 0, n);
				os.close();
				is.close();
				conn.disconnect();
			} catch (Exception ex) {
				Log.e("MyLog", "ImageLoader " + url, ex);
				// A partly written file is deleted, or the next call would decode it as if it were
				// cached.
				f.delete();
				return null;
			}
		}
		// decodeFile returns null for content it cannot decode, and that null leaves the stub in
		// place.
		return BitmapFactory.decodeFile(f.getPath());
	}
}
