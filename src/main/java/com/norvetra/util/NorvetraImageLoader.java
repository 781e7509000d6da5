/*
 * Wraps Glide behind a lazily created singleton holding three prepared option sets: a plain center
 * crop, a rounded-corner crop and a circular avatar crop, each with placeholder and error images.
 * Callers pick a set through the load method they call. The rounded set is a shared field that
 * setCircularRadius replaces, so a change affects every later loadCircularRadius call anywhere in
 * the app. Rounded corners are drawn by the nested transformation, which paints the source through
 * a bitmap shader onto a bitmap of the same size.
 */
package com.norvetra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pridaza.chs.R;

import java.security.MessageDigest;

public class NorvetraImageLoader {
	private static NorvetraImageLoader mNorvetraImageLoader = null;

	public static NorvetraImageLoader getInstance() {
		if (mNorvetraImageLoader == null) {
			synchronized (NorvetraImageLoader.class) {
				if (mNorvetraImageLoader == null) {
					mNorvetraImageLoader = new NorvetraImageLoader();
				}
			}
		}
		return mNorvetraImageLoader;
	}

	private NorvetraImageLoader() {
	}

	private RequestOptions options = new RequestOptions().centerCrop()
				.placeholder(R.color.black_transparent)
				.error(R.color.black_transparent)
				.priority(Priority.HIGH);
	/**
	 * Starts with a corner radius of 1 until setCircularRadius is called.
	 */
	private RequestOptions radiusOptions = new RequestOptions().apply(new RequestOptions().centerCrop()).
											transform(new GlideCircleTransform(1))
			                               .placeholder(R.color.black_transparent)
			                               .error(R.color.black_transparent)
			                               .priority(Priority.HIGH);
	private RequestOptions avatorCircleOptions = RequestOptions.circleCropTransform()
													.placeholder(R.drawable.avatar_default_circle)
													.error(R.drawable.avatar_default_circle)
													.priority(Priority.HIGH);

	/**
	 * Only this overload returns early on a null context; the others pass the context straight to
	 * Glide.with.
	 */
	public void load(Context context, String url, ImageView view) {
		if(context == null){
			return;
		}
		Glide.with(context).load(url).apply(options).into(view);
	}

	public void load(Context context, int resId, ImageView view) {
		Glide.with(context).load(resId).apply(options).into(view);
	}
	public void loadAvatarCircular(Context context, String url, ImageView view) {
		Glide.with(context).load(url).apply(avatorCircleOptions).into(view);
	}
	/**
	 * The replacement sets built here carry no priority, unlike the initial one.
	 */
	public void setCircularRadius(int radius) {
		radiusOptions = new RequestOptions().centerCrop().
				transform(new GlideCircleTransform(radius))
				.placeholder(R.color.black_transparent)
				.error(R.color.black_transparent);
	}
	/**
	 * The given resource serves as both the placeholder and the error image.
	 */
	public void setCircularRadius(int radius, int errorResId) {
		radiusOptions = new RequestOptions().centerCrop().
				transform(new GlideCircleTransform(radius))
				.placeholder(errorResId)
				.error(errorResId);
	}
	public void loadCircularRadius(Context context, String url, ImageView view) {
		Glide.with(context).load(url).apply(radiusOptions).into(view);
	}

	/**
	 * Returning false from both callbacks leaves Glide to deliver the result or the error to the
	 * target as usual.
	 */
	public class ImageLoaderListener implements RequestListener{

		@Override
		public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
			return false;
		}

		@Override
		public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
			return false;
		}
	}

	/**
	 * Rounds the corners of the source using the given radius in pixels.
	 */
	public static class GlideCircleTransform extends BitmapTransformation {
		private float radius;

		public GlideCircleTransform(int radius) {
			this.radius = radius;
		}

		@Override
		protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
			return circleCrop(pool, toTransform);
		}

		private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
			if (source == null) return null;

			// A pooled bitmap is reused when one is available; a new bitmap is created only if the
			// pool yields null.
			Bitmap result = pool.get(source.getWidth(), source.getHeight(),
					Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
						Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			// The rectangle covers the source exactly, so the shader maps it one to one and CLAMP
			// never extends edge pixels.
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
			canvas.drawRoundRect(rectF, radius, radius, paint);
			return result;
		}

		/**
		 * Adds nothing to the cache key, so the radius is not part of the key.
		 */
		@Override
		public void updateDiskCacheKey(MessageDigest messageDigest) {
		}
	}
}
