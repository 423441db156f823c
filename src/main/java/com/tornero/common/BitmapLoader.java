/*
 * Decodes image assets into density-scaled bitmaps and keeps each one it returns in a list so they
 * can all be recycled at once. Both public getters run through one private loader that sets the
 * colour config, opens the asset and decodes via tryLoading and convert. One shared Options object
 * carries density and config from load to load. releaseAllDrawables separately clears images and
 * animations from a layout's ImageViews.
 */
package com.tornero.common;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapLoader {
	private final AssetManager assetManager;
	private BitmapFactory.Options options;
	// List to store allocated bitmaps (not drawables).
	List<Bitmap> allLoadedBitmaps;

	public BitmapLoader(Activity activity, float scaleFactor) {
		assetManager = activity.getAssets();

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dpiClassification = dm.densityDpi;

		options = new BitmapFactory.Options();
		// Shrinking bitmaps depending on resolution of screen.
		options.inDensity = (int) (dpiClassification / (scaleFactor * 1.6f));
		// Decoding scales by densityDpi / inDensity, which is about scaleFactor * 1.6. For
		// example, at 320 dpi and scaleFactor 1.25, inDensity is 160 and images decode at twice
		// their size.
		options.inTargetDensity = dpiClassification;
		options.inScaled = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		allLoadedBitmaps = new ArrayList<Bitmap>();
	}

	public Bitmap getMutableBitmapFromAsset(String imageFileName) {
		return getBitmapFromAsset(imageFileName, true);
	}

	public Bitmap getBitmapFromAsset(String imageFileName) {
		return getBitmapFromAsset(imageFileName, false);
	}

	/**
	 * Returns null once freeAllBitmaps has run. A missing asset becomes a RuntimeException naming
	 * the file, and the finally block closes the stream whatever the decode outcome.
	 */
	private Bitmap getBitmapFromAsset(String fileName, boolean isMutable) {
		if (allLoadedBitmaps == null) {
			return null;
		}

		Bitmap unscaledBitmap;
		boolean isPng = fileName.toLowerCase().endsWith(".png");
		if (isPng) {
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		} else {
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}

		// Must follow the config reset above, so a path override applies to this load only and
		// does not leak into the next one.
		overrideBitmapQualityForSomeBitmaps(fileName);

		InputStream inputStream;
		try {
			inputStream = assetManager.open(fileName);
		} catch (IOException e) {
			throw new RuntimeException("Error opening bitmap: " + fileName);
		}

		// Each try rewinds the stream first, so a retry decodes it from the start again.
		try {
			// Up to three decode attempts: after each OutOfMemoryError it requests a collection
			// and waits 50 ms, and the third failure ends in a RuntimeException.
			unscaledBitmap = tryLoading(isPng, inputStream, isMutable);
		} catch (OutOfMemoryError e1) {
			try {
				System.gc();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				unscaledBitmap = tryLoading(isPng, inputStream, isMutable);
			} catch (OutOfMemoryError e2) {
				try {
					System.gc();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					unscaledBitmap = tryLoading(isPng, inputStream, isMutable);
				} catch (OutOfMemoryError e3) {
					throw new RuntimeException("gave up trying to load bitmap");
				}
			}
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		allLoadedBitmaps.add(unscaledBitmap);

		return unscaledBitmap;
	}

	/**
	 * Paths containing /day01/anim decode as ARGB_4444, which halves memory per pixel compared
	 * with ARGB_8888.
	 */
	private void overrideBitmapQualityForSomeBitmaps(String fileName) {
		if (fileName.contains("/SCRATCHABLES/")) {
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		} else if (fileName.contains("/day01/anim")) {
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		}
	}

	public Bitmap tryLoading(boolean isPng, InputStream inputStream, boolean isMutable) {
		Bitmap scaledBitmap;
		Bitmap colorConvertedBitmap;

		try {
			inputStream.reset();
		} catch (IOException e) {
			throw new RuntimeException("Error rewinding bitmap stream");
		}
		scaledBitmap = BitmapFactory.decodeStream(inputStream, null, options);

		colorConvertedBitmap = convert(scaledBitmap, isPng, isMutable);

		return colorConvertedBitmap;
	}

	/**
	 * Only PNGs are copied, with the requested mutability, and the decoded original recycled;
	 * other formats come back as decoded, so isMutable acts only through that copy.
	 */
	public Bitmap convert(Bitmap scaledBitmap, boolean isPng, boolean isMutable) {
		Bitmap colorConvertedBitmap = scaledBitmap;
		if (isPng) {
			colorConvertedBitmap = scaledBitmap.copy(options.inPreferredConfig, isMutable);
			scaledBitmap.recycle();
		}
		return colorConvertedBitmap;
	}

	/**
	 * Recycles every tracked bitmap and drops the list, so later loads return null and a second
	 * call does nothing.
	 */
	public void freeAllBitmaps() {
		if (allLoadedBitmaps != null) {
			for (Bitmap bitmap : allLoadedBitmaps) {
				bitmap.recycle();
			}
			allLoadedBitmaps.clear();
			allLoadedBitmaps = null;
		}
	}

	/**
	 * Only direct children are visited, and bitmaps are not recycled here.
	 */
	public static void releaseAllDrawables(ViewGroup viewGroup) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ImageView) {
				ImageView imageView = (ImageView)child;
				Animation anim = imageView.getAnimation();
				if (anim != null) {
					anim.cancel();
					imageView.clearAnimation();
					imageView.setAnimation(null);
				}
				imageView.setImageDrawable(null);
			}
		}
		
	}
}
