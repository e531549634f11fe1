/*
 * Tests Star's speed, fading and flashing with a seeded Random, so every run draws the same
 * speeds.
 */
package com.brirovel.shinningstarstree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class StarTest {
	@Test
	public void speedScalesWithSurfaceWidth() {
		// Velocity is 6 per 800 pixels of surface width, so 1600 gives 12. The star's own velocity
		// is drawn from 0.15 to 1.15 times that.
		Star star = new Star(0, 0, new Random(1), 1600);
		assertEquals(12f, star.Velocity, 0f);
		assertTrue(star.velocity >= 12f * 0.15f && star.velocity < 12f * 1.15f);
		assertEquals(6f, new Star(0, 0, new Random(1), 800).Velocity, 0f);
	}

	@Test
	public void fadesThenResetsWhenAlphaRunsOut() {
		Star star = new Star(0, 0, new Random(1), 800);
		star.velocity = 10;
		star.move();
		assertEquals(10f, star.y, 0f);
		// Each move lowers balpha by half the speed: a speed of 10 lowers it by 5.
		assertEquals(Star.MAX_ALPHA - 5, star.balpha);
		while (star.y > 0)
			star.move();
		assertEquals(Star.MAX_ALPHA, star.balpha);
		assertTrue(star.velocity != 10);
	}

	@Test
	public void flashesToFullAlphaOnEveryOther16PixelBand() {
		Star star = new Star(0, 0, new Random(1), 800);
		star.velocity = 20;
		// With y divided into 16-pixel bands, y=20 is in odd band 1, which flashes. At y=40, in
		// even band 2, alpha is balpha, which is 20 below max after two moves.
		star.move(); // y=20: inside a flashing band
		assertEquals(Star.MAX_ALPHA, star.alpha);
		star.move(); // y=40: between flashing bands
		assertEquals(Star.MAX_ALPHA - 20, star.alpha);
		assertEquals(star.balpha, star.alpha);
	}
}
