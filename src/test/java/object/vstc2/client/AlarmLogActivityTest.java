/*
 * Drives the alarm path end to end under Robolectric. Saved cameras are connected when the camera
 * list starts; a motion alarm for one of them is written to the database and toasted. The log
 * screen, opened from the list's row dialog, shows that alarm and opens the live view. A second
 * test fills the database directly with 35 alarms and checks three things: opening the log trims
 * it to the 30 newest, a new intent switches cameras, and an empty log shows its own view. Each
 * test runs between TestSupport.hostService and TestSupport.reset.
 */
package object.vstc2.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import object.jszxsm.client.R;
import object.p2pipcam.utils.DatabaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Alarms: stored, toasted, listed in the camera's alarm log (30 at most), a row opens the live view. */
@RunWith(RobolectricTestRunner.class)
public class AlarmLogActivityTest {

	private static final String FRONT = "IPC0000001ABCDE";
	private static final String GARAGE = "IPC0000002ABCDE";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.hostService();
	}

	@After
	public void tearDown() {
		TestSupport.reset();
	}

	/**
	 * Opens one connection for the whole batch and stores each time as a "Motion Alarm" row for
	 * did, in list order.
	 */
	private void addAlarms(String did, List<String> times) {
		DatabaseUtil db = new DatabaseUtil(app).open();
		for (String time : times) {
			db.insertAlarmLog(did, "Motion Alarm", time);
		}
		db.close();
	}

	/** The stored alarm times, newest first. */
	private List<String> storedTimes(String did) {
		DatabaseUtil db = new DatabaseUtil(app).open();
		Cursor c = db.queryAllAlarmLog(did);
		List<String> times = new ArrayList<String>();
		while (c.moveToNext()) {
			// Reads the "createtime" column by name, so the result does not depend on column
			// order.
			times.add(c.getString(c.getColumnIndex("createtime")));
		}
		c.close();
		db.close();
		return times;
	}

	/**
	 * Builds ascending times one minute apart: i = 7 gives minute "07", and count 35 covers
	 * minutes 00 to 34.
	 */
	private static List<String> times(int count) {
		List<String> times = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			times.add(String.format("2024-05-01 10:%02d:00", i));
		}
		return times;
	}

	private IpcamClientActivity startList() {
		return Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
	}

	private static int status(IpcamClientActivity main, int row) {
		// Reads the row's connection status, where 2 is the value the list shows as online.
		return (Integer) main.listAdapter.getItemContent(row).get("pppp_status");
	}

	/** Row's settings button -> MainSettingDialog (online: 4 items) -> item 3 -> the alarm log screen. */
	private AlarmLogActivity openLog(IpcamClientActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.listviewCamera);
		main.listAdapter.getView(row, null, list).findViewById(R.id.imgBtnPPPPSetting).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(4, menu.getAdapter().getCount());
		// Item 3 of the online dialog's four items opens the alarm log; the click passes the
		// item's own view, position and id.
		menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(AlarmLogActivity.class.getName(), in.getComponent().getClassName());
		// Builds the log screen from the exact intent the list started, extras included.
		return Robolectric.buildActivity(AlarmLogActivity.class, in).setup().get();
	}

	/** The alarm log as the dialog of an offline camera opens it. */
	private AlarmLogActivity openLog(String did, String name) {
		Intent in = new Intent(app, AlarmLogActivity.class).putExtra("cameraid", did).putExtra("camera_name", name);
		return Robolectric.buildActivity(AlarmLogActivity.class, in).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void motionAlarmIsStoredToastedAndListedInTheCamerasLog() throws Exception {
		TestSupport.saveCameras("Garage", GARAGE, "888888");
		TestSupport.saveCameras("Front door", FRONT, "123456");
		IpcamClientActivity main = startList();
		// Waits until the alarm raised for FRONT is stored once and the toast joins the camera's
		// saved name with the alarm text.
		TestSupport.idleUntil(() -> storedTimes(FRONT).size() == 1
				&& "Front door        Motion Alarm".equals(ShadowToast.getTextOfLatestToast()));
		// Front door was saved second, so it is row 1.
		assertEquals(2, status(main, 1));

		AlarmLogActivity log = openLog(main, 1);
		ListView list = (ListView) log.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, log.findViewById(R.id.no_log).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Front door", text(row, R.id.alarm_log_cam_name));
		assertEquals(app.getString(R.string.motionalarm), text(row, R.id.alarm_log_content));
		// The listed time must be exactly the string stored in the database.
		assertEquals(storedTimes(FRONT).get(0), text(row, R.id.alarm_log_time));

		list.performItemClick(row, 0, 0);
		Intent play = shadowOf(log).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(FRONT, play.getStringExtra("cameraid"));
		// The live view gets the row index as the string "1", which PlayActivity parses back to an
		// int.
		assertEquals("1", play.getStringExtra("position"));
	}

	@Test
	public void logShowsThe30NewestDeletesTheOlderOnesAndSaysSoWhenEmpty() {
		List<String> times = times(35);
		// Entries 4 and 5 now share a time, so the test shows that all five oldest rows go, entry
		// 4 included, although it ties with the oldest kept one.
		times.set(4, times.get(5)); // the newest one deleted shares its second with the oldest one kept
		addAlarms(FRONT, times);
		AlarmLogActivity log = openLog(FRONT, "Front door");
		ListView list = (ListView) log.findViewById(R.id.listView1);
		// Newest first: entry 34 is at the top and entry 5 at the bottom.
		assertEquals(30, list.getAdapter().getCount());
		assertEquals(times.get(34), text(list.getAdapter().getView(0, null, list), R.id.alarm_log_time));
		assertEquals(times.get(5), text(list.getAdapter().getView(29, null, list), R.id.alarm_log_time));
		List<String> kept = new ArrayList<String>(times.subList(5, 35));
		Collections.reverse(kept);
		// The database itself now holds only entries 5 to 34, newest first, so opening the log
		// deleted the rest.
		assertEquals(kept, storedTimes(FRONT));
		// handed a new intent for another camera, the screen shows that camera's log
		log.onNewIntent(new Intent(app, AlarmLogActivity.class).putExtra("cameraid", GARAGE));
		// The same ListView is reloaded for GARAGE, which has no alarms.
		assertEquals(0, list.getAdapter().getCount());

		AlarmLogActivity empty = openLog(GARAGE, "Garage");
		assertEquals(View.GONE, empty.findViewById(R.id.listView1).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_log).getVisibility());
	}
}
