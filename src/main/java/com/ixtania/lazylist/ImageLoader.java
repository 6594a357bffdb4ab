package com.ixtania.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.ixtania.data.ParserHelper;
import com.ixtania.romancewithkareena.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows list thumbnails: a placeholder while the image downloads off the UI thread, then the
 * bitmap from a memory cache. A recycled row only gets the bitmap of the url it shows last.
 */
public class ImageLoader {

	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler uiHandler;

	public ImageLoader(Context context) {
		uiHandler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.image_loading);
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = ParserHelper.DownloadThumbImage(url);
				if (loaded == null) {
					return;
				}
				cache.put(url, loaded);
				uiHandler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}
}
