/*
 * Runs an animated live wallpaper that draws a background image with stars falling over it.
 * onSurfaceChanged records the surface size, builds the scaled star bitmaps, the star row and the
 * background, then calls drawFrame. drawFrame draws one frame, moves every star and reposts itself
 * through the shared Handler while visible; hiding, surface loss and destruction cancel the
 * pending post.
 */
package com.brirovel.shinningstarstree;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class Wallpaper extends WallpaperService {
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new CubeEngine(this);
	}

	class CubeEngine extends Engine {
		private int mIMGW=960;
		private int mIMGH=800; 
		private int mDW=0;
		private int mDH=0;
		private Bitmap mStarBM[]=null;
		private Star mStars[];
		private int targetFrame = 25;
		private int targetGrid = 30;
		private float mOffset;
		private Context mContext = null;
		private Random mRandom = new Random(System.currentTimeMillis());
		private final Runnable mDrawCube = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private boolean mVisible;

		private boolean mIsStarting = true;
		private AssetManager am ;
		private Bitmap mBG;
		private Bitmap mStarBlue;
		/**
		 * Spaces targetGrid stars evenly across the width, e.g. 1080/30 puts columns 36 pixels
		 * apart; mDW must be set first.
		 */
		public void initStars(){
			mStars = new Star[targetGrid];
			int delta = mDW/targetGrid;
			for (int i=0;i<targetGrid;i++)
				mStars[i] = new Star(i*delta,0,mRandom,mDW);
			
		}

		CubeEngine(Context context) {
			mContext = context;
			am = context.getAssets();
			WallpaperManager.getInstance(context);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawCube);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// mIsStarting stays true until onSurfaceChanged finishes loading, so no frame is drawn
			// before the bitmaps and stars exist.
			if (visible && !mIsStarting) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawCube);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (width < 0 || height < 0) return;
			mDW = width;
			mDH = height;
			mIsStarting = true;
			// Star bitmaps are built only once, sized from the first surface height seen.
			if (mStarBM==null) {
				mStarBM = new Bitmap[Star.SizeVar.length];

				Bitmap full = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bstar);
				// Largest star side scales with height: 50*1600/800 = 100 px, so SizeVar 0.2 gives
				// a 20 px bitmap.
				int maxSize = (int)(Star.MAX_SIZE*(float)mDH/Star.BASE);
				for (int i=0;i<Star.SizeVar.length;i++)
				{
					mStarBM[i] = Bitmap.createScaledBitmap(full,
							(int)(maxSize*Star.SizeVar[i]),
							(int)(maxSize*Star.SizeVar[i]), false);
				}
			}
			initStars();
			int inSS;
			String filename = "skytreep.png";
			// Landscape uses the wide image. The sample size is the width divided by 1280 or 800,
			// e.g. 2560/1280 = 2 halves decoding. Narrower screens give 0, which BitmapFactory
			// treats like 1.
			if (mDW>mDH) 
			{
				inSS=mDW/1280;
				filename = "skytreel.png";
			}
			else
			{
				inSS=mDW/800;	
			}
			System.out.println("F="+format+" W="+width+" H="+height+" S="+inSS);
			try {
				// On a read failure mBG keeps its old value, possibly null, and drawFrame then
				// skips the background.
				mBG = getBitmapFromAsset(filename,mDW,mDH,inSS);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mIsStarting = false;
			
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawCube);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			mOffset = xOffset;
		}

		void drawFrame() {
			if (mVisible || mStars!=null) {
				long starttime = System.currentTimeMillis();
				final SurfaceHolder holder = getSurfaceHolder();

				Canvas c = null;
				if (!mIsStarting) {
					try {
						c = holder.lockCanvas();
						if (c != null) {
							Paint p = new Paint();
							p.setColor(Color.BLACK);
							p.setShader(new LinearGradient(0, 0, 0, mDH/2,
						        	Color.rgb(0,0,102), Color.BLACK, Shader.TileMode.CLAMP));
			                if (mBG!=null) c.drawBitmap(mBG, 0, 0, null);
			                Paint paint = new Paint();
			                for (int i=0;i<mStars.length;i++)	{
			                	paint.setAlpha(mStars[i].alpha);
			                	if (mStars[i].isSP) {
			                		c.drawBitmap(mStarBlue, mStars[i].x, mStars[i].y, paint);
			                	} 
			                	else {
				                	c.drawBitmap(mStarBM[mStars[i].size], mStars[i].x, mStars[i].y, paint);
			                	}
			                	mStars[i].move();
			                	// Stars restart once past two-thirds of the surface height, even
			                	// if not yet faded.
			                	if (mStars[i].y>mDH/1.5f) mStars[i].reset();
			                }
						}
						
					} finally {
						if (c != null)
							holder.unlockCanvasAndPost(c);
					}
				}
				// Aims for targetFrame frames per second: 1000/25 = 40 ms minus drawing time, e.g.
				// 8 ms spent leaves 32 ms; the wait never drops below 20 ms.
				long targetms =(1000/targetFrame-(System.currentTimeMillis()-starttime));
				if (targetms<20) targetms=20;
				// Dropping any pending post first keeps at most one redraw queued, even when
				// drawFrame is also called directly from a callback.
				mHandler.removeCallbacks(mDrawCube);
				if (mVisible) {
					mHandler.postDelayed(mDrawCube, targetms);
				}
			}
		}
		
		/**
		 * Decodes an asset at the given sample size, closing the stream even if decoding throws,
		 * then stretches it to exactly w by h.
		 */
		private Bitmap getBitmapFromAsset(String strName, int w, int h, int inss) throws IOException
		{
		    InputStream istr = am.open(strName);
		    BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		    bitmapFactoryOptions.inSampleSize = inss;
		    bitmapFactoryOptions.inJustDecodeBounds = false;
		    Bitmap full;
		    try {
		    	full = BitmapFactory.decodeStream(istr, null, bitmapFactoryOptions);
		    } finally {
		    	istr.close();
		    }
		    return Bitmap.createScaledBitmap(full, w, h, false);
		}
	}
}
