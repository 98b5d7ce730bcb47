/*
 * Sets up each test's world. Before every test a fresh temporary folder is installed as external
 * storage. Helpers write files into it, launch activities, find and click adapter rows, read
 * dialogs and private fields, send touches, and record what a view draws. Subclasses must call
 * launch after creating their files, because the browser reads the folder when it starts.
 */
package com.fenvonix.PicSee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests share: a temporary external storage, pictures made in it, and the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The root of the temporary folder, which is also the external storage directory for the
	 * current test.
	 */
	File sd;

	@Before
	public void storage() {
		sd = tmp.getRoot();
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
	}

	static File picture(File dir, String name, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Files ending in ".jpg" are written as JPEG and all others as PNG, both at quality
			// 100.
			b.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	static PicSee launch() {
		// Uses the launcher intent, as the real launcher sends it; setup runs create, start and
		// resume and makes the views visible.
		Intent i = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenvonix.PicSee");
		return Robolectric.buildActivity(PicSee.class, i).setup().get();
	}

	/** The activity that the given one started last, started as Android would. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails if the last started activity is of another class, and throws if none was started.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** The position of the row or cell that shows this name. */
	static int row(AdapterView<?> v, String name) {
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			// Builds each row afresh from the adapter and compares the text in R.id.text, so rows
			// need not be on screen.
			View r = v.getAdapter().getView(i, null, v);
			if (((TextView) r.findViewById(R.id.text)).getText().toString().equals(name)) return i;
		}
		throw new AssertionError("no row " + name);
	}

	static void click(AdapterView<?> v, String name) {
		// Passes no row view and an id of 0; only the position found by row is given.
		v.performItemClick(null, row(v, name), 0);
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Object get(Object o, String name) throws Exception {
		// Finds only fields declared in the object's own class, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are both 0, so every event looks simultaneous.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** The texts that the view draws, and the drawing itself in bmp when it is given. */
	static List<String> drawn(View v, Bitmap bmp) {
		List<String> texts = new ArrayList<>();
		Canvas c = new Canvas(bmp != null ? bmp : Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
		v.draw(c);
		return texts;
	}
}
