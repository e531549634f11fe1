/*
 * Runs the Wallpaper service under Robolectric and reads its private fields by reflection to check
 * star layout, movement, background size and colour, and drawing order. start plays the system's
 * callback sequence, and runFrames advances the main looper so that the posted frames run. Other
 * tests stop those frames by hiding the engine or destroying its surface, and check the picker's
 * manifest entry.
 */
package com.brirovel.shinningstarstree;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** Does the system's part only: creates the service, attaches the engine and lets the main looper run. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private WallpaperService.Engine engine;

	private void start(int width, int height) {
		// Each call builds a fresh service and engine and replaces the previous one, so a test may
		// call start again to change orientation.
		engine = Robolectric.setupService(Wallpaper.class).onCreateEngine();
		// This Android-internal flag is set so that the engine allows drawing to its surface.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	private Star[] stars() {
		// These reflective reads depend on the field names mStars and mBG inside Wallpaper, so
		// renaming those fields breaks the tests.
		return ReflectionHelpers.getField(engine, "mStars");
	}

	private float[] starYs() {
		Star[] stars = stars();
		float[] ys = new float[stars.length];
		for (int i = 0; i < ys.length; i++)
			ys[i] = stars[i].y;
		return ys;
	}

	private Bitmap background() {
		return ReflectionHelpers.getField(engine, "mBG");
	}

	private static void runFrames() {
		// Advances the looper clock by 400 ms, which runs every frame callback that falls due in
		// that time.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void startsAndDrawsInPortrait() {
		start(1080, 1920);
		Star[] stars = stars();
		assertEquals(30, stars.length);
		for (int i = 0; i < stars.length; i++)
			assertEquals(36f * i, stars[i].x, 0f);
		assertEquals(1080, background().getWidth());
		assertEquals(1920, background().getHeight());

		float[] before = starYs();
		runFrames();
		assertFalse(Arrays.equals(before, starYs()));
		for (Star star : stars)
			assertTrue(star.y <= 1920 / 1.5f);
		// Every frame draws the background first, then the 30 stars.
		Canvas canvas = ReflectionHelpers.getField(Shadow.extract(engine.getSurfaceHolder().getSurface()), "canvas");
		String[] drawn = shadowOf(canvas).getDescription().split("\n");
		int frames = 0;
		// Each frame records 31 draw calls, one background followed by 30 stars, so entry i + 30
		// is that frame's last star.
		for (int i = 0; i < drawn.length; i += 31, frames++) {
			assertEquals("Bitmap scaled to 1080 x 1920", drawn[i]);
			assertTrue(drawn[i + 30], drawn[i + 30].contains("drawable/bstar"));
		}
		// Fails if a frame was cut off part way through.
		assertEquals(31 * frames, drawn.length);
		assertTrue(frames > 5);
	}

	@Test
	public void pickerListsTheWallpaper() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> found = pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(Wallpaper.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		// Builds the WallpaperInfo from the service's meta-data, which can throw, hence the throws
		// clause.
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(context.getString(R.string.app_name), info.loadLabel(pm).toString());
		assertEquals(context.getString(R.string.description), info.loadDescription(pm).toString());
		assertNotNull(info.loadThumbnail(pm));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void landscapeTakesItsOwnBackground() {
		start(2560, 1600);
		assertEquals(2560, background().getWidth());
		// The landscape and portrait backgrounds are checked at their centre pixels and must
		// differ.
		assertEquals(0xFF301040, background().getPixel(1280, 800));
		start(1080, 1920);
		assertEquals(0xFF0A1040, background().getPixel(540, 960));
	}

	@Test
	public void pausesAndResumes() {
		start(1080, 1920);
		engine.onVisibilityChanged(false);
		float[] hidden = starYs();
		runFrames();
		// While the wallpaper is hidden, no frames run, so the positions stay exactly the same.
		assertTrue(Arrays.equals(hidden, starYs()));

		engine.onVisibilityChanged(true);
		float[] shown = starYs();
		runFrames();
		assertFalse(Arrays.equals(shown, starYs()));

		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		float[] destroyed = starYs();
		runFrames();
		assertTrue(Arrays.equals(destroyed, starYs()));
	}

	@Test
	public void negativeSizeIsIgnored() {
		start(1080, 1920);
		Star[] stars = stars();
		// A width of -1 must leave the same stars array in place.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, -1, 1920);
		assertSame(stars, stars());
	}
}
