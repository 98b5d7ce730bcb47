/*
 * Tests the picture viewer. Each test opens a picture by tapping its row in the browser, then
 * drives the view through corner taps, drags, menu items and the main looper clock. It checks the
 * zoom ratio, the source rectangle, the drawn counter and texts, and the messages in dialogs. The
 * wallpaper tests replace WallpaperManager with a shadow that blocks on latches, so the test can
 * act while the wallpaper call waits.
 */
package com.fenvonix.PicSee;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class ViewerTest extends Screens {
	/** Opens the picture from the browser's list, as a tap on its row does. */
	ActivityController<PicView> open(File pic) {
		PicSee a = launch();
		click(a.findViewById(R.id.myMain), pic.getName());
		return started(a, PicView.class);
	}

	static MainView main(PicView v) {
		return v.findViewById(R.id.myPicView);
	}

	static float ratio(MainView m) throws Exception {
		return (float) get(m, "m_fRatio");
	}

	static String counter(MainView m) {
		// The counter is the first drawn text shaped like "2/3"; null means the buttons are
		// hidden.
		for (String t : drawn(m, null)) if (t.matches("\\d+/\\d+")) return t;
		return null;
	}

	@Test
	public void pictureOpensFittedAndButtonsHideThreeSecondsLater() throws Exception {
		MainView m = main(open(picture(sd, "wide.png", 2000, 1000, Color.RED)).get());
		// The fit ratio is the smaller of the two scale factors: in a 480×800 view, a 2000×1000
		// picture fits at 0.24 and is drawn 480 wide.
		float fit = Math.min(m.getWidth() / 2000f, m.getHeight() / 1000f);
		assertEquals(fit, ratio(m), 1e-6);
		Rect dst = (Rect) get(m, "rstDst");
		assertEquals((int) (2000 * fit), dst.width());
		Bitmap screen = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		drawn(m, screen);
		assertEquals(Color.RED, screen.getPixel(m.getWidth() / 2, m.getHeight() / 2));

		assertEquals("1/1", counter(m));
		// The counter still shows at 2.5 s and is gone at 3.5 s, so the buttons hide between the
		// two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("1/1", counter(m));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(counter(m));
	}

	@Test
	public void cornerButtonsZoomUpToFullSizeAndDragPans() throws Exception {
		MainView m = main(open(picture(sd, "big.png", 2000, 1000, Color.RED)).get());
		int w = m.getWidth();
		float fit = ratio(m);
		// Top right zooms in by 0.1 and top left zooms out by 0.1. Twelve more taps must stop at
		// exactly 1.0, and from 0.9 two taps must also end at 1.0, not 1.1.
		tap(m, w - 5, 5);
		assertEquals(fit + 0.1f, ratio(m), 1e-4);
		for (int i = 0; i < 12; i++) tap(m, w - 5, 5);
		assertEquals(1.0f, ratio(m), 0);
		tap(m, 5, 5);
		assertEquals(0.9f, ratio(m), 1e-4);
		tap(m, w - 5, 5);
		tap(m, w - 5, 5);
		assertEquals(1.0f, ratio(m), 0);

		Rect src = (Rect) get(m, "rstSrc");
		int left = src.left;
		// At ratio 1, a 100-pixel drag to the left moves the source rectangle 100 picture pixels
		// to the right, and its width stays the view width.
		touch(m, MotionEvent.ACTION_DOWN, 200, 200);
		touch(m, MotionEvent.ACTION_MOVE, 100, 200);
		touch(m, MotionEvent.ACTION_UP, 100, 200);
		assertEquals(left + 100, src.left);
		assertEquals(w, src.width());
	}

	@Test
	public void smallPictureIsNotEnlargedAndZoomKeepsTwoPixels() throws Exception {
		MainView m = main(open(picture(sd, "small.png", 100, 30, Color.BLUE)).get());
		// A 100×30 picture already fits, so it is shown at 1.0 and zooming in does nothing.
		assertEquals(1.0f, ratio(m), 0);
		tap(m, m.getWidth() - 5, 5);
		assertEquals(1.0f, ratio(m), 0);
		// Fifteen zoom-out taps take 1.0 down in steps of 0.1 and must stop at 0.1, where the
		// 30-pixel side is 3 pixels.
		for (int i = 0; i < 15; i++) tap(m, 5, 5);
		assertEquals(0.1f, ratio(m), 1e-3);
	}

	@Test
	public void previousAndNextWalkTheFolderAndStopAtItsEnds() throws Exception {
		for (String n : new String[] {"a.png", "b.jpg", "c.gif"}) picture(sd, n, 50, 50, Color.GRAY);
		new File(sd, "notes.txt").createNewFile();
		MainView m = main(open(new File(sd, "b.jpg")).get());
		int w = m.getWidth(), h = m.getHeight();
		// Bottom right shows the next picture and bottom left the previous one. From the second of
		// three, three taps each way must stop at 3/3 and 1/3 rather than wrap, and the text file
		// is not counted.
		for (int i = 0; i < 3; i++) tap(m, w - 5, h - 5);
		assertEquals("3/3", counter(m));
		String last = m.GetFileName();
		for (int i = 0; i < 3; i++) tap(m, 5, h - 5);
		assertEquals("1/3", counter(m));
		assertNotEquals(last, m.GetFileName());
	}

	@Test
	public void unreadablePictureShowsItsNameAndTheFailure() throws Exception {
		File bad = new File(sd, "broken.jpg");
		try (FileOutputStream out = new FileOutputStream(bad)) {
			out.write("not a picture".getBytes());
		}
		MainView m = main(open(bad).get());
		// Both the file path and the failure text must be drawn.
		assertTrue(drawn(m, null).containsAll(java.util.List.of(bad.getPath(), "该文件读取失败!")));
	}

	@Test
	public void rotateRequestsTheOtherOrientationAndKeepsThePicture() throws Exception {
		picture(sd, "a.png", 40, 40, Color.RED);
		picture(sd, "b.png", 40, 40, Color.BLUE);
		// The viewer is expected to walk pictures in listFiles order, so the test takes its order
		// from there rather than from the names.
		File[] order = sd.listFiles();
		ActivityController<PicView> c = open(order[0]);
		MainView m = main(c.get());
		tap(m, m.getWidth() - 5, m.getHeight() - 5);
		shadowOf(c.get()).clickMenuItem(1);
		// Menu item 1 must ask for landscape, and the recreated activity must still show the
		// second picture, the one reached by the tap.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.recreate();
		assertEquals(order[1].getPath(), main(c.get()).GetFileName());
	}

	@Implements(WallpaperManager.class)
	public static class PhoneWallpaper {
		/**
		 * entered tells the test that the wallpaper call has begun, and release holds the call
		 * until the test lets it go, for at most five seconds; paper keeps a copy of what was set.
		 */
		static CountDownLatch entered, release;
		static Bitmap paper;

		@Implementation
		protected int setBitmap(Bitmap full, Rect crop, boolean backup, int which) throws InterruptedException {
			entered.countDown();
			release.await(5, SECONDS);
			paper = full.copy(Bitmap.Config.ARGB_8888, false);
			return 1;
		}
	}

	@Test
	@Config(shadows = PhoneWallpaper.class)
	public void wallpaperIsSetOnAThreadScaledToTheDisplayHeight() throws Exception {
		PhoneWallpaper.entered = new CountDownLatch(1);
		PhoneWallpaper.release = new CountDownLatch(1);
		PicView v = open(picture(sd, "tall.png", 600, 1200, Color.RED)).get();
		MainView m = main(v);
		shadowOf(v).clickMenuItem(2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要把这张图设为墙纸吗？", message());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Once entered is counted down, the wallpaper call is blocked inside setBitmap, so a
		// second menu click must give the busy message rather than a new confirmation.
		assertTrue(PhoneWallpaper.entered.await(5, SECONDS));
		shadowOf(v).clickMenuItem(2);
		assertEquals("当前系统正在设置墙纸，请稍候。", message());

		PhoneWallpaper.release.countDown();
		// The loop waits at most five seconds for m_bSetPaper to clear after release.
		for (int i = 0; i < 100 && m.m_bSetPaper; i++) Thread.sleep(50);
		assertFalse(m.m_bSetPaper);
		int h = v.getResources().getDisplayMetrics().heightPixels;
		assertEquals(h, PhoneWallpaper.paper.getHeight());
		// The picture is scaled to the display height and keeps its shape: with h 800, the
		// 600×1200 picture becomes 400×800.
		assertEquals(Math.round(600f * h / 1200), PhoneWallpaper.paper.getWidth());
	}

	@Test
	@Config(shadows = PhoneWallpaper.class)
	public void wallpaperKeepsItsPictureWhenTheNextIsShownMeanwhile() throws Exception {
		PhoneWallpaper.entered = new CountDownLatch(1);
		PhoneWallpaper.release = new CountDownLatch(1);
		picture(sd, "a.png", 40, 40, Color.RED);
		picture(sd, "b.png", 40, 40, Color.BLUE);
		File[] order = sd.listFiles();
		PicView v = open(order[0]).get();
		MainView m = main(v);
		m.SetPaper();
		assertTrue(PhoneWallpaper.entered.await(5, SECONDS));
		// Showing the next picture while the wallpaper call is blocked must not change which
		// picture gets set.
		tap(m, m.getWidth() - 5, m.getHeight() - 5);
		assertEquals(order[1].getPath(), m.GetFileName());

		PhoneWallpaper.release.countDown();
		for (int i = 0; i < 100 && m.m_bSetPaper; i++) Thread.sleep(50);
		assertFalse(m.m_bSetPaper);
		// The expected colour is decoded from the first file, so it matches what decoding yields
		// rather than the constant used to write it.
		assertEquals(BitmapFactory.decodeFile(order[0].getPath()).getPixel(0, 0), PhoneWallpaper.paper.getPixel(0, 0));
	}

	@Test
	public void propertiesGiveFileSizeDimensionsAndDate() throws Exception {
		picture(sd, "p.png", 2000, 1000, Color.RED);
		picture(sd, "q.png", 2000, 1000, Color.BLUE);
		File[] order = sd.listFiles();
		PicView v = open(order[0]).get();
		for (File pic : order) {
			shadowOf(v).clickMenuItem(3);
			// Each message gives the path, the size in whole kilobytes, the dimensions and the
			// date from toLocaleString; the tap after each check moves to the next file for the
			// next round.
			assertTrue(message().startsWith("文件:" + pic.getPath() + "\n大小:" + pic.length() / 1024 + "KB\n尺寸:2000×1000\n日期:"
					+ new Date(pic.lastModified()).toLocaleString() + "\n"));
			tap(main(v), main(v).getWidth() - 5, main(v).getHeight() - 5);
		}
	}
}
