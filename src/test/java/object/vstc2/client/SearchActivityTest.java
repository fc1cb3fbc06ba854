/*
 * Tests the LAN search screen. searched waits for the search dialog to close, then reads each
 * listed item's cameraid and fails on any duplicate. The first test opens the screen from the
 * camera list, refreshes it and opens the add form from a result. The second destroys the screen
 * and checks that a new search leaves its list empty. setUp serves the bridge service, and
 * tearDown ends the camera library's static sessions.
 */
package object.vstc2.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import object.jszxsm.client.R;
import object.p2pipcam.adapter.SearchListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vstc2.nativecaller.NativeCaller;

/** The LAN search. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity search;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.hostService();
	}

	@After
	public void tearDown() {
		TestSupport.reset();
	}

	/** Waits out the search window: the dialog closes after SEARCH_TIME and the list is redrawn. */
	private Set<String> searched() throws InterruptedException {
		// The latest dialog is the search's; its closing marks the end of the search window.
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("cameraid"));
		}
		// Equal sizes mean no cameraid appears twice.
		assertEquals(list.getAdapter().getCount(), ids.size());
		return ids;
	}

	@Test
	public void searchListsEachCameraOnceAndTapOpensThePrefilledForm() throws Exception {
		IpcamClientActivity main = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		main.findViewById(R.id.imgSearchDevice).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		list = (ListView) search.findViewById(R.id.cameralist);
		// The dialog is showing right after setup, so the search starts with the screen.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, searched().size());

		search.findViewById(R.id.imgRefresh).performClick();
		// Refresh empties the list at once, before any result arrives.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(searched().contains("IPC0000003ABCDE"));
		assertEquals(5, list.getAdapter().getCount());

		// A null view is enough for the item listener; position 2 is the third result, Garden.
		list.performItemClick(null, 2, 2);
		Intent add = shadowOf(search).getNextStartedActivity();
		assertEquals(AddCameraActivity.class.getName(), add.getComponent().getClassName());
		// The test expects camera_option 1, user admin and an empty password in the form's extras
		// for this camera.
		assertEquals(1, add.getIntExtra("camera_option", 0));
		assertEquals("IPC0000003ABCDE", add.getStringExtra("cameraid"));
		assertEquals("Garden", add.getStringExtra("camera_name"));
		assertEquals("admin", add.getStringExtra("camera_user"));
		assertEquals("", add.getStringExtra("camera_pwd"));
	}

	@Test
	public void resultsNoLongerReachTheScreenOnceItIsGone() throws Exception {
		// Built without an intent, unlike the first test.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		search = controller.get();
		list = (ListView) search.findViewById(R.id.cameralist);
		searched();
		controller.pause().stop().destroy();
		((SearchListAdapter) list.getAdapter()).ClearAll();
		// Starts a search directly, with no screen left to receive it.
		NativeCaller.StartSearch();
		// Gives any results 800 ms to arrive before the count is checked.
		TestSupport.idleFor(800);
		assertEquals(0, list.getAdapter().getCount());
	}
}
