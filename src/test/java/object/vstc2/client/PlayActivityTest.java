/*
 * Tests the single-camera live view as opened from the camera list. list saves the cameras, builds
 * IpcamClientActivity and waits for row 0's status; tap clicks a row; the test then builds
 * PlayActivity from the intent the list started for a result. frame waits for the first decoded
 * picture. db and fileOf check the rows and picture files that DatabaseUtil keeps for a camera's
 * first picture or its presets. Results go back to the list through receiveResult, as the platform
 * would deliver them.
 */
package object.vstc2.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import object.jszxsm.client.R;
import object.p2pipcam.utils.DatabaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** Live view from the camera list, presets in the live view. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	/**
	 * The two camera ids used; GARAGE is the camera whose stream the second test expects as YUV
	 * frames.
	 */
	private static final String FRONT = "IPC0000001ABCDE", GARAGE = "IPC0000002ABCDE";
	private Application app;
	private IpcamClientActivity main;
	private ListView rows;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.hostService();
	}

	@After
	public void tearDown() {
		TestSupport.reset();
	}

	/** Saves the cameras (name, did, pwd triples), opens the list, waits for row 0's status. */
	private void list(final int status, String... cams) throws Exception {
		// cams is a flat list of name, id and password triples; a count not divisible by three
		// would index past the end in saveCameras.
		TestSupport.saveCameras(cams);
		main = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		rows = (ListView) main.findViewById(R.id.listviewCamera);
		// Only row 0 is awaited; tests that need other rows wait for them themselves, as the
		// offline test does for row 1.
		TestSupport.idleUntil(() -> status(0) == status);
	}

	private int status(int row) {
		return (Integer) main.listAdapter.getItemContent(row).get("pppp_status");
	}

	private void tap(int row) {
		// A fresh row view from the adapter stands in for the clicked child; position and id are
		// both the row index.
		rows.performItemClick(main.listAdapter.getView(row, null, rows), row, row);
	}

	private static Bitmap frame(PlayActivity play) throws Exception {
		final ImageView surface = (ImageView) play.findViewById(R.id.playSurface);
		// The surface has no BitmapDrawable at first, so polling it waits for the first decoded
		// frame.
		TestSupport.idleUntil(() -> surface.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) surface.getDrawable()).getBitmap();
	}

	private Cursor db(String did, String preset) {
		DatabaseUtil db = new DatabaseUtil(app).open();
		// A null preset asks for the camera's first picture; any other value asks for the rows
		// stored under that preset number.
		return preset == null ? db.queryFirstpic(did) : db.queryAllPresent(did, preset);
	}

	private static boolean fileOf(Cursor c) {
		// False on an empty cursor; otherwise the first row's filepath must name a file that
		// exists.
		return c.moveToFirst() && new File(c.getString(c.getColumnIndex("filepath"))).exists();
	}

	@Test
	public void liveViewShowsFramesAndBackGivesTheListItsPictureAndSavesIt() throws Exception {
		list(2, "Front door", FRONT, "123456");
		tap(0);
		IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		// The list starts the live view with request code 2, and the live view answers with result
		// code 2 below.
		assertEquals(2, req.requestCode);
		assertEquals(PlayActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(FRONT, req.intent.getStringExtra("cameraid"));
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, req.intent).setup().get();
		Bitmap shown = frame(play);
		// The test expects 320 by 240 frames from this camera.
		assertEquals(320, shown.getWidth());
		assertEquals(240, shown.getHeight());

		play.findViewById(R.id.back).performClick();
		assertTrue(play.isFinishing());
		// Back finishes the live view with a result that carries the did and the last frame as
		// "bmp".
		assertEquals(2, shadowOf(play).getResultCode());
		Intent data = shadowOf(play).getResultIntent();
		assertEquals(FRONT, data.getStringExtra("did"));
		Bitmap bmp = (Bitmap) data.getParcelableExtra("bmp");
		assertEquals(320, bmp.getWidth());

		// Delivering the result by hand lets the list store that same bitmap object as row 0's
		// snapshot and save it as the camera's first picture.
		shadowOf(main).receiveResult(req.intent, 2, data);
		ImageView snap = (ImageView) main.listAdapter.getView(0, null, rows).findViewById(R.id.imgSnapshot);
		assertSame(bmp, ((BitmapDrawable) snap.getDrawable()).getBitmap());
		assertTrue(fileOf(db(FRONT, null)));
	}

	@Test
	public void yuvFramesAreShownAndLeavingBeforeAnyFrameGivesNoResult() throws Exception {
		list(2, "Garage", GARAGE, "888888");
		tap(0);
		IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, req.intent).setup();
		Bitmap yuv = frame(play.get());
		// The test expects the YUV frames to come out as RGB_565 bitmaps, 320 wide.
		assertEquals(Bitmap.Config.RGB_565, yuv.getConfig());
		assertEquals(320, yuv.getWidth());
		// the Garage camera's colour 0x308040 (the moving bar covers one of these at most)
		assertTrue(garage(yuv.getPixel(2, 2)) || garage(yuv.getPixel(2, 150)));
		// Tears the first live view down fully before a second one is created from the same
		// intent.
		play.pause().stop().destroy();

		// the service is not connected yet when created only: no stream, no frame
		ActivityController<PlayActivity> early = Robolectric.buildActivity(PlayActivity.class, req.intent).create();
		// Captured before finishing, so an identity check can show that the cancelled return
		// leaves the snapshot untouched.
		Drawable before = (Drawable) main.listAdapter.getItemContent(0).get("camera_snapshot");
		early.get().finish();
		// With no frame shown, the result stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(early.get()).getResultCode());
		shadowOf(main).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
		assertSame(before, main.listAdapter.getItemContent(0).get("camera_snapshot"));
		// No first picture was stored for this camera.
		assertFalse(db(GARAGE, null).moveToFirst());
	}

	@Test
	public void tappingAnOfflineCameraRetriesItButNotAnInvalidId() throws Exception {
		// Row 0 has a wrong password and row 1 an id the test calls invalid; the helper waits for
		// row 0 to reach status 8.
		list(8, "Front door", FRONT, "wrong", "Nobody", "IPC0000009ABCDE", "x");
		// Row 1 settles at 5.
		TestSupport.idleUntil(() -> status(1) == 5);
		// Counts the broadcasts sent so far, so that only those sent after the taps are read.
		int seen = shadowOf(app).getBroadcastIntents().size();
		// Row 1 is tapped first, so any report for it would come before row 0's in the string
		// below.
		tap(1);
		tap(0);
		// Neither row opens the live view.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		// Waits for at least two new broadcasts and for row 0 to be back at 8 after its retry.
		TestSupport.idleUntil(() -> status(0) == 8 && shadowOf(app).getBroadcastIntents().size() >= seen + 2);
		StringBuilder after = new StringBuilder();
		for (Intent i : shadowOf(app).getBroadcastIntents().subList(seen, shadowOf(app).getBroadcastIntents().size())) {
			if ("camera_status_change".equals(i.getAction())) {
				// Each entry reads id:status, with -1 for an absent extra; for example
				// "IPC0000001ABCDE:0 ".
				after.append(i.getStringExtra("cameraid")).append(':').append(i.getIntExtra("pppp_status", -1)).append(' ');
			}
		}
		// the invalid id's row is not retried; its report would have come first
		assertEquals(FRONT + ":0 " + FRONT + ":8 ", after.toString());
	}

	@Test
	public void presetSetButtonStoresTheFrameAsThePresetPictureAndReplacesIt() throws Exception {
		list(2, "Front door", FRONT, "123456");
		tap(0);
		Intent live = shadowOf(main).getNextStartedActivityForResult().intent;
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, live).setup().get();
		frame(play);
		ListView presets = (ListView) play.findViewById(R.id.presentlist);
		Adapter adapter = presets.getAdapter();
		Bitmap vidicon = ((BitmapDrawable) app.getDrawable(R.drawable.vidicon)).getBitmap();
		// Before any set, preset 0 shows the vidicon drawable's picture.
		assertTrue(picture(adapter.getView(0, null, presets)).sameAs(vidicon));

		// Two passes show that a second set replaces the stored picture rather than adding a row.
		for (int time = 1; time <= 2; time++) {
			View row = adapter.getView(0, null, presets);
			// The set button is driven by a touch-down event at (1, 1), sent to it directly.
			row.findViewById(R.id.presentadapter_set).dispatchTouchEvent(
					MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			// The preset number is passed as the string "0".
			Cursor c = db(FRONT, "0");
			// Exactly one row is expected after either pass.
			assertEquals("rows after setting " + time + " time(s)", 1, c.getCount());
			assertTrue(fileOf(c));
			// A new row view is fetched to see the adapter's current picture.
			Bitmap pic = picture(adapter.getView(0, null, presets));
			assertEquals(320, pic.getWidth());
			assertEquals(240, pic.getHeight());
			assertFalse(pic.sameAs(vidicon));
		}
		// a later live view of the camera shows the stored picture
		ListView again = (ListView) Robolectric.buildActivity(PlayActivity.class, live).create().get()
				.findViewById(R.id.presentlist);
		// Create alone is enough for the preset list to show the stored picture.
		assertEquals(320, picture(again.getAdapter().getView(0, null, again)).getWidth());
	}

	private static boolean garage(int c) {
		// Each channel must be within 15 of 0x30, 0x80 and 0x40; for example 0x387A44 passes with
		// differences of 8, 6 and 4.
		return Math.abs(Color.red(c) - 0x30) < 16 && Math.abs(Color.green(c) - 0x80) < 16
				&& Math.abs(Color.blue(c) - 0x40) < 16;
	}

	private static Bitmap picture(View presetRow) {
		// The preset picture is the view's background, not an image drawable.
		return ((BitmapDrawable) presetRow.findViewById(R.id.presentadapter_img).getBackground()).getBitmap();
	}
}
