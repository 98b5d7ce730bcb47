/*
 * Drives the file browser activity end to end under Robolectric. Each test fills the temporary
 * storage from Screens, launches the app as the launcher would, then reads views, adapters or
 * private fields of the thumbnail view. The tests check the three ways of showing a folder (list,
 * grid and thumbnail canvas), how folders and pictures open, the storage figures in the about box,
 * and which files the three listers accept. The thumbnail tests poll with short sleeps because
 * thumbnails are filled in by a loader thread, not on the main looper.
 */
package com.fenvonix.PicSee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.youmi.android.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

public class BrowserTest extends Screens {
	@Test
	public void launchListsFoldersAndPicturesWithSizes() throws Exception {
		// The folder, the picture and the text file are three entries, but the expected three rows
		// are the up row, the folder and the picture, so the text file must be left out.
		new File(sd, "album").mkdir();
		File jpg = picture(sd, "beach.jpg", 300, 200, Color.RED);
		new File(sd, "notes.txt").createNewFile();
		PicSee a = launch();

		ListView list = a.findViewById(R.id.myMain);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(0, row(list, ".."));
		View r = list.getAdapter().getView(row(list, "beach.jpg"), null, list);
		// The size is whole kilobytes by integer division, so a 1500-byte file would show as 1KB;
		// a folder shows an empty size.
		assertEquals(jpg.length() / 1024 + "KB", ((TextView) r.findViewById(R.id.text2)).getText().toString());
		r = list.getAdapter().getView(row(list, "album"), null, list);
		assertEquals("", ((TextView) r.findViewById(R.id.text2)).getText().toString());

		ViewGroup footer = a.findViewById(R.id.adLayout);
		assertTrue(footer.getChildAt(0) instanceof AdView);
		// The footer must have a height and the list must end at or above its top, so the banner
		// does not cover the last rows.
		assertTrue(footer.getHeight() > 0 && list.getBottom() <= footer.getTop());
	}

	@Test
	public void missingFolderShowsOnlyTheMessage() {
		File gone = new File(sd, "gone");
		// Points storage at a folder that does not exist, replacing the one set in Screens.storage
		// before launch.
		ShadowEnvironment.setExternalStorageDirectory(gone.toPath());
		PicSee a = launch();

		assertEquals(View.GONE, a.findViewById(R.id.myMain).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.myGrid).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.mySeeIcon).getVisibility());
		TextView msg = a.findViewById(R.id.myText);
		assertEquals(View.VISIBLE, msg.getVisibility());
		assertTrue(msg.getText().toString().contains(gone.getPath()));
	}

	@Test
	public void chosenViewShowsAndIsKeptForTheNextInstance() throws Exception {
		new File(sd, "album").mkdir();
		PicSee a = launch();
		// Menu item 2 picks the grid and item 3 the thumbnail canvas; each time the other views
		// must be GONE.
		shadowOf(a).clickMenuItem(2);
		GridView grid = a.findViewById(R.id.myGrid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.myMain).getVisibility());
		assertTrue(grid.getAdapter() instanceof IconList);
		// row throws if no cell shows the name, so this checks that the grid lists the folder.
		row(grid, "album");

		shadowOf(a).clickMenuItem(3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.mySeeIcon).getVisibility());
		assertEquals(View.GONE, grid.getVisibility());

		// A second launch comes up in the thumbnail view, so the choice has to be stored outside
		// the first instance.
		PicSee b = launch();
		assertEquals(View.VISIBLE, b.findViewById(R.id.mySeeIcon).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.myMain).getVisibility());
	}

	@Test
	public void folderOpensInANewInstanceFromListAndGrid() throws Exception {
		File album = new File(sd, "album");
		album.mkdir();
		picture(album, "in.png", 10, 10, Color.BLUE);
		PicSee a = launch();
		click(a.findViewById(R.id.myMain), "album");
		// The folder opens as a new PicSee whose title adds the folder name; the current instance
		// is not refilled.
		PicSee b = started(a, PicSee.class).get();
		assertEquals("看图大师 - album", b.getTitle().toString());
		ListView list = b.findViewById(R.id.myMain);
		row(list, "in.png");

		shadowOf(b).clickMenuItem(2);
		// The up cell finishes the instance it is in, just as the up row in the list does.
		click(b.findViewById(R.id.myGrid), "..");
		assertTrue(b.isFinishing());
		shadowOf(a).clickMenuItem(2);
		click(a.findViewById(R.id.myGrid), "album");
		// The started intent carries the folder path in the extra "strPath".
		assertEquals(album.getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("strPath"));
	}

	@Test
	public void upRowClosesThisInstance() {
		PicSee a = launch();
		click(a.findViewById(R.id.myMain), "..");
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aboutGivesStorageInMegabytes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the shadow's 4096-byte blocks, 262144 blocks are 1024MB and 131072 available blocks
		// are 512MB. For storage, 524288 blocks give 2048MB and 65536 give 256MB, which is the
		// text expected below.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 0, 131072);
		ShadowStatFs.registerStats(sd, 524288, 0, 65536);
		PicSee a = launch();
		shadowOf(a).clickMenuItem(4);
		String msg = message();
		assertTrue(msg, msg.startsWith("系统内存:1024MB\n可用内存:512MB\n外部存储:2048MB\n剩余存储:256MB\n"));
	}

	@Test
	public void memoryIsInWholeMegabytesAndZeroWhenUnmounted() {
		// 1000000 blocks of 4096 bytes are 3906.25MB and 300 blocks are about 1.17MB, so both
		// sizes are truncated to whole megabytes.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 0, 300);
		assertEquals(3906, PicSee.getTotalInternalMemorySize());
		assertEquals(1, PicSee.getAvailableInternalMemorySize());
		ShadowStatFs.registerStats(sd, 1000000, 0, 300);
		// Stats are registered for storage as well, yet an unmounted state must give zero for both
		// sizes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(0, PicSee.getTotalExternalMemorySize());
		assertEquals(0, PicSee.getAvailableExternalMemorySize());
	}

	@Test
	public void thumbnailsAreDecodedAndATapOpensThePicture() throws Exception {
		File pic = picture(sd, "green-meadow-at-dawn.png", 200, 100, Color.GREEN);
		PicSee a = launch();
		shadowOf(a).clickMenuItem(3);
		ShadowLooper.idleMainLooper();
		SeeIcon icons = a.findViewById(R.id.mySeeIcon);
		int colDis = (int) get(icons, "m_nColDis");
		// x is 50 pixels past one cell width of 100 plus the gap m_nColDis, inside the second
		// cell, which holds the picture because the up entry comes first.
		int x = 100 + colDis + 50;
		Bitmap screen = Bitmap.createBitmap(icons.getWidth(), icons.getHeight(), Bitmap.Config.ARGB_8888);
		List<String> texts = new ArrayList<>();
		// Repaints every 50 ms, at most 100 times, until the thumbnail's green shows, because the
		// loader thread fills it in the background.
		for (int i = 0; i < 100 && screen.getPixel(x, 50) != Color.GREEN; i++) {
			Thread.sleep(50);
			texts = drawn(icons, screen);
		}
		assertEquals(Color.GREEN, screen.getPixel(x, 50));
		// The 200×100 picture must keep its 2:1 shape in the thumbnail, so the point 30 pixels
		// above the sampled one must not be green.
		assertNotEquals(Color.GREEN, screen.getPixel(x, 20));
		String name = texts.get(1);
		// The drawn label must be a strict prefix of the long file name, so a name too long for
		// the cell is cut.
		assertTrue(name, name.length() < pic.getName().length() && pic.getName().startsWith(name));

		tap(icons, x, 50);
		PicView v = started(a, PicView.class).get();
		assertEquals(pic.getPath(), ((MainView) v.findViewById(R.id.myPicView)).GetFileName());
	}

	@Test
	public void thumbnailGridCountsColumnsRowsAndScrolls() throws Exception {
		for (int i = 0; i < 20; i++) new File(sd, "d" + i).mkdir();
		PicSee a = launch();
		shadowOf(a).clickMenuItem(3);
		ShadowLooper.idleMainLooper();
		SeeIcon icons = a.findViewById(R.id.mySeeIcon);
		// Columns are the width divided by 102, and rows round up over 21 cells (20 folders plus
		// the up entry): with 4 columns, (21+3)/4 gives 6 rows.
		int cols = icons.getWidth() / 102;
		assertEquals(cols, get(icons, "m_nCol"));
		assertEquals((21 + cols - 1) / cols, get(icons, "m_nRow"));
		assertEquals(0, get(icons, "m_nFirstOne"));
		int h = icons.getHeight();
		// Rows are 136 pixels apart, so the last visible index is the last cell of the row holding
		// pixel h-1. With h 400 and 4 columns, 399/136 is 2, so the index is 2*4+3 = 11.
		assertEquals((h - 1) / 136 * cols + cols - 1, get(icons, "m_nLastOne"));
		assertEquals(true, get(icons, "g_bShowBar"));

		touch(icons, MotionEvent.ACTION_DOWN, 10, 300);
		// A 5-pixel move must not scroll.
		touch(icons, MotionEvent.ACTION_MOVE, 10, 295);
		assertEquals(0, get(icons, "m_nViewTop"));
		// A 90-pixel drag from the down point moves the view top by 180, twice the finger
		// distance. Row 1 then starts at 136-180 = -44 and is the first visible, so m_nFirstOne
		// equals cols.
		touch(icons, MotionEvent.ACTION_MOVE, 10, 210);
		assertEquals(180, get(icons, "m_nViewTop"));
		assertEquals(cols, get(icons, "m_nFirstOne"));
		assertEquals((180 + h - 1) / 136 * cols + cols - 1, get(icons, "m_nLastOne"));
		assertEquals(136 - 180, get(icons, "m_nDisTop"));
		touch(icons, MotionEvent.ACTION_UP, 10, 210);
		// Releasing after a drag must not open anything.
		assertNull(shadowOf(a).getNextStartedActivity());

		Thread loader = (Thread) get(icons, "myThread");
		// A new layout must keep the running loader thread rather than start another, and myDes
		// must end it within five seconds.
		icons.layout(0, 0, icons.getWidth(), h - 100);
		assertSame(loader, get(icons, "myThread"));
		icons.myDes();
		loader.join(5000);
		assertFalse(loader.isAlive());
	}

	@Test
	public void thumbnailsOfPicturesAlready100PixelsStayDrawable() throws Exception {
		picture(sd, "a.png", 100, 100, Color.RED);
		picture(sd, "b.png", 100, 100, Color.BLUE);
		PicSee a = launch();
		shadowOf(a).clickMenuItem(3);
		ShadowLooper.idleMainLooper();
		SeeIcon icons = a.findViewById(R.id.mySeeIcon);
		// m_QueBit is the thumbnail cache; the loop waits up to five seconds for its first two
		// slots to fill.
		Bitmap[] cache = (Bitmap[]) get(icons, "m_QueBit");
		for (int i = 0; i < 100 && (cache[0] == null || cache[1] == null); i++) Thread.sleep(50);
		// The test passes only if drawing does not throw once pictures that are already 100 pixels
		// square are cached.
		drawn(icons, null);
	}

	@Test
	public void listersTakePictureFilesByTheirLastThreeLetters() throws Exception {
		Map<String, Integer> flags = new HashMap<>();
		String[] names = {"A.JPG", "b.Png", "c.gif", "d.bmp", "jpg", "e.txt", "f.jpeg"};
		for (int i = 0; i < names.length; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(sd, names[i]))) {
				// Sizes are 1023 bytes times the flag, just under whole kilobytes, so the expected
				// text is 1023*flag/1024: 0KB for the JPG and 3KB for the BMP.
				out.write(new byte[1023 * (i + 1)]);
			}
			if (i < 4) flags.put(new File(sd, names[i]).getPath(), i + 1);
		}
		new File(sd, "sub").mkdir();
		flags.put(new File(sd, "sub").getPath(), 0);
		// The up entry has the name "..." and flag 5. Folders have flag 0, and the four picture
		// types have flags 1 to 4 in the order JPG, PNG, GIF, BMP.
		flags.put("...", 5);
		Context c = RuntimeEnvironment.getApplication();
		FileList files = new FileList(c, sd.getPath(), 1);
		IconList icons = new IconList(c, sd.getPath(), 2);
		SeeIcon see = new SeeIcon(c, null);
		see.SetStrPath(sd.getPath(), null);
		List<?> seen = (List<?>) get(see, "arInfo");
		// The six entries are the four pictures, the folder and the up entry. The bare "jpg", the
		// .txt file and the .jpeg file are left out, and upper or mixed case endings are accepted.
		assertEquals(6, files.getCount());
		assertEquals(6, icons.getCount());
		assertEquals(6, seen.size());
		// The up entry comes first in every lister.
		assertEquals(5, files.GetFlag(0));
		for (int i = 0; i < 6; i++) {
			int flag = flags.get(files.GetFileName(i));
			assertEquals(flag, files.GetFlag(i));
			assertEquals(files.GetFileName(i), icons.GetFileName(i));
			assertEquals(flag, icons.GetFlag(i));
			assertEquals(flag, get(seen.get(i), "nFlag"));
			TextView size = files.getView(i, null, new ListView(c)).findViewById(R.id.text2);
			assertEquals(flag == 0 || flag == 5 ? "" : 1023 * flag / 1024 + "KB", size.getText().toString());
		}
	}
}
