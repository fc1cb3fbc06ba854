/*
 * Tests the four-screen view against five saved cameras. setUp stores them and serves the bridge
 * service. openFour drives the camera list until every camera reports, presses its four-screen
 * button and builds PlayActivity_four from the intent that button starts. The helpers then read
 * tiles out of the view's MyScrollLayout page by page. Five cameras at four a page give two pages,
 * with the fifth camera alone on the second. The camera library keeps static state, so tearDown
 * ends its sessions before the next test.
 */
package object.vstc2.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import object.jszxsm.client.R;
import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.customComponent.MyScrollLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The four-screen view of the online cameras, four tiles a page. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityFourTest {
	/**
	 * Names and passwords go by index: camera i gets NAMES.get(i), PWDS[i] and did(i), so the
	 * third camera, Garden, has an empty password.
	 */
	private static final List<String> NAMES = Arrays.asList("Front door", "Garage", "Garden", "Hall", "Office");
	private static final String[] PWDS = { "123456", "888888", "", "1111", "2222" };
	private Application app;
	private IpcamClientActivity main;
	private PlayActivity_four four;
	/**
	 * The layout that holds one page per child; openFour sets it, so it is null until openFour has
	 * run.
	 */
	private MyScrollLayout scroll;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.hostService();
		// One triple per call; TestSupport.saveCameras stores each camera with user admin.
		for (int i = 0; i < 5; i++) {
			TestSupport.saveCameras(NAMES.get(i), did(i), PWDS[i]);
		}
	}

	@After
	public void tearDown() {
		TestSupport.reset();
	}

	private static String did(int i) {
		// For example, did(0) is "IPC0000001ABCDE" and did(4) is "IPC0000005ABCDE".
		return "IPC000000" + (i + 1) + "ABCDE";
	}

	/** Waits until the five cameras are online with their mode, then presses the four-screen button. */
	private Intent openFour(ActivityController<IpcamClientActivity> list) throws Exception {
		// Continues the caller's controller; the first test has already run create on it, so only
		// the later lifecycle steps remain.
		main = list.start().postCreate(null).resume().visible().get();
		// Reads the adapter's static status list and waits until all five entries exist and none
		// still has camera_type 0.
		TestSupport.idleUntil(() -> CameraListAdapter.statuslist.size() == 5
				&& !CameraListAdapter.statuslist.stream().anyMatch(m -> (Integer) m.get("camera_type") == 0));
		main.findViewById(R.id.ptz_vert_muscreen).performClick();
		// The shadow records the intent instead of starting the screen, so the test builds
		// PlayActivity_four from it; setup runs create through resume.
		Intent in = shadowOf(main).getNextStartedActivity();
		four = Robolectric.buildActivity(PlayActivity_four.class, in).setup().get();
		scroll = (MyScrollLayout) four.findViewById(R.id.image_hor);
		return in;
	}

	private View tile(int page, int i) {
		// Each child of the scroll layout is one page's ViewGroup, and that page's children are
		// its tiles in order.
		return ((ViewGroup) scroll.getChildAt(page)).getChildAt(i);
	}

	private Bitmap image(int page, int i) {
		Drawable d = ((ImageView) tile(page, i).findViewById(R.id.showimage)).getDrawable();
		// Null while the tile has no bitmap yet, so framed can be polled until a frame arrives.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private String name(int page, int i) {
		return ((TextView) tile(page, i).findViewById(R.id.showname)).getText().toString();
	}

	/** A tile's frame: the camera's picture scaled to the tile, (width - 6) / 2 by height / 4 - 20. */
	private boolean framed(int page, int i) {
		Display display = four.getWindowManager().getDefaultDisplay();
		Bitmap b = image(page, i);
		// For example, on a 480 by 800 display a framed tile holds a 237 by 180 bitmap, since (480
		// - 6) / 2 = 237 and 800 / 4 - 20 = 180.
		return b != null && b.getWidth() == (display.getWidth() - 6) / 2
				&& b.getHeight() == display.getHeight() / 4 - 20;
	}

	@Test
	public void fourScreenShowsTheOnlineCamerasFourAPageAndATileOpensTheLiveView() throws Exception {
		ActivityController<IpcamClientActivity> list = Robolectric.buildActivity(IpcamClientActivity.class).create();
		// The list has only been created here, so no camera has reported yet: the button shows the
		// alert_no message and starts nothing.
		list.get().findViewById(R.id.ptz_vert_muscreen).performClick();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_no), shadowOf(none).getMessage().toString());
		assertNull(shadowOf(list.get()).getNextStartedActivity());
		none.dismiss();

		Intent in = openFour(list);
		assertEquals(PlayActivity_four.class.getName(), in.getComponent().getClassName());
		assertEquals(Arrays.asList(did(0), did(1), did(2), did(3), did(4)), in.getStringArrayListExtra("didlist"));
		assertEquals(NAMES, in.getStringArrayListExtra("namelist"));
		// Only the third camera, the one with the empty password, comes with 2 here; its tile is
		// the one expected below to show the relay time-out text.
		assertEquals(Arrays.asList(1, 1, 2, 1, 1), in.getIntegerArrayListExtra("stypelist"));
		// Only the count is checked, one position per camera.
		assertEquals(5, in.getIntegerArrayListExtra("positionlist").size());

		for (int i = 0; i < 4; i++) {
			final int t = i;
			// Each of the first four tiles must get both a correctly scaled frame and its camera's
			// name; i is copied to a final local for the lambda.
			TestSupport.idleUntil(() -> framed(0, t) && NAMES.get(t).equals(name(0, t)));
		}
		TextView relay = (TextView) tile(0, 2).findViewById(R.id.limittime);
		assertEquals(View.VISIBLE, relay.getVisibility());
		assertTrue(relay.getText().toString().startsWith(app.getString(R.string.p2p_relay_mode_time_out)));
		assertEquals(View.GONE, tile(0, 0).findViewById(R.id.limittime).getVisibility());

		// The second page can appear after the first is drawn, so the test waits for it before
		// snapping.
		TestSupport.idleUntil(() -> scroll.getChildCount() == 2);
		scroll.snapToScreen(1);
		TestSupport.idleUntil(() -> "Office".equals(name(1, 0)) && framed(1, 0));

		// Tapping the fifth camera's tile starts PlayActivity for did(4) and finishes the
		// four-screen view.
		tile(1, 0).performClick();
		Intent live = shadowOf(four).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(did(4), live.getStringExtra("cameraid"));
		assertTrue(four.isFinishing());
	}

	@Test
	public void pageOneTilesKeepGettingFramesAfterTheExtraPageIsAdded() throws Exception {
		openFour(Robolectric.buildActivity(IpcamClientActivity.class).create());
		// Waiting for both conditions means the bitmap kept below was taken after the second page
		// exists.
		TestSupport.idleUntil(() -> scroll.getChildCount() == 2 && framed(0, 0));
		final Bitmap old = image(0, 0);
		try {
			// A new frame replaces the bitmap object, so an identity comparison detects it.
			TestSupport.idleUntil(() -> image(0, 0) != old);
		} catch (AssertionError e) {
			// The message reports what page two's first tile holds, to show whether the frames
			// went there instead.
			fail("page one's first tile got no new frame after page two was added; page two's first tile shows \""
					+ name(1, 0) + "\" " + image(1, 0));
		}
		// Page two's tile stays empty until the view is paged to it.
		assertEquals("page two's first tile before paging", "", name(1, 0));
		assertNull(image(1, 0));

		// Back from page two, the relay camera counts down once a second.
		TextView relay = (TextView) tile(0, 2).findViewById(R.id.limittime);
		scroll.snapToScreen(1);
		// The view stays 1.5 s on page two before returning.
		TestSupport.idleFor(1500);
		scroll.snapToScreen(0);
		// The text reaches 179 s after the return; the timing below counts from that point.
		TestSupport.idleUntil(() -> relay.getText().toString().endsWith(" 179 s"));
		TestSupport.idleFor(3000);
		// About three seconds of ticks take the count to 176 through 178; 179 is accepted too, so
		// slow ticking under the looper does not fail the test.
		assertTrue(relay.getText().toString(), relay.getText().toString().matches(".* 17[6-9] s"));
	}
}
