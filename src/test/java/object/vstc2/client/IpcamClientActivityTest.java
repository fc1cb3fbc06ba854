/*
 * Exercises the camera list screen under Robolectric, with the cameras it keeps in the database
 * and the connection statuses reported back to it. Tests start the list and take the intents it
 * records. They build the screens those intents name, with the same intents, then check the list
 * rows, the database and the statuses. Helpers read a row's text, look up a status by id, count
 * saved rows for an id and press alert-dialog buttons. Each test runs between
 * TestSupport.hostService and TestSupport.reset.
 */
package object.vstc2.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import object.jszxsm.client.R;
import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.utils.DatabaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The camera list: start, add, edit, delete, exit. */
@RunWith(RobolectricTestRunner.class)
public class IpcamClientActivityTest {

	private static final String FRONT = "IPC0000001ABCDE";
	private static final String GARAGE = "IPC0000002ABCDE";

	private Application app;
	/**
	 * Set by start and read by the helpers, so start must run before any of them.
	 */
	private IpcamClientActivity main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.hostService();
	}

	@After
	public void tearDown() {
		TestSupport.reset();
	}

	private IpcamClientActivity start() {
		main = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		return main;
	}

	/**
	 * Builds a fresh row view for position i each time, so the text reflects the current list
	 * data.
	 */
	private String row(int i, int id) {
		ListView list = (ListView) main.findViewById(R.id.listviewCamera);
		return ((TextView) main.listAdapter.getView(i, null, list).findViewById(id)).getText().toString();
	}

	private int status(String did) {
		for (Map<String, Object> map : main.listAdapter.listItems) {
			if (did.equals(map.get("cameraid"))) {
				return (Integer) map.get("pppp_status");
			}
		}
		// Returned when no row has did, so a wait for any real status keeps waiting.
		return -100;
	}

	private int savedCameras(String did) {
		DatabaseUtil db = new DatabaseUtil(app).open();
		Cursor c = db.fetchAllCameras();
		int n = 0;
		while (c.moveToNext()) {
			// Column 2 of the cameras table holds the id; the edit test reads the name from column
			// 1 and the password from column 4.
			if (did.equals(c.getString(2))) {
				n++;
			}
		}
		c.close();
		db.close();
		return n;
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs what the button click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the activity that the caller started last, as the device would. */
	private <T extends Activity> T next(Activity caller, Class<T> type) {
		// getNextStartedActivity consumes the recorded intent, so each started screen can be taken
		// only once.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void startListsSavedCamerasAndConnectsEach() throws Exception {
		TestSupport.saveCameras("Front door", FRONT, "123456");
		TestSupport.saveCameras("Garage", GARAGE, "wrong");
		TestSupport.saveCameras("Nowhere", "IPC0000099ABCDE", "");
		start();

		assertEquals(3, main.listAdapter.getCount());
		assertEquals("Front door", row(0, R.id.cameraDevName));
		assertEquals(FRONT, row(0, R.id.cameraDevID));
		// The three saved cameras end in three statuses. FRONT, with its right password, reaches 2
		// (online); GARAGE, with a wrong one, reaches 8 (wrong password); the unknown id reaches 5
		// (invalid id). Row 0 must also have a snapshot.
		TestSupport.idleUntil(() -> status(FRONT) == 2 && status(GARAGE) == 8
				&& status("IPC0000099ABCDE") == 5 && main.listAdapter.getItemContent(0).get("camera_snapshot") != null);
		assertEquals(app.getString(R.string.pppp_status_online), row(0, R.id.textPPPPStatus));
		assertEquals(app.getString(R.string.pppp_status_wrongpwd), row(1, R.id.textPPPPStatus));
		assertEquals(app.getString(R.string.pppp_status_invalid_id), row(2, R.id.textPPPPStatus));
		// Only the online camera ends up in the adapter's static statuslist.
		assertEquals(1, CameraListAdapter.statuslist.size());
		assertEquals(FRONT, CameraListAdapter.statuslist.get(0).get("cameraid"));
		assertEquals(1, main.listAdapter.getItemContent(0).get("camera_type"));
		ListView list = (ListView) main.findViewById(R.id.listviewCamera);
		ImageView snapshot = (ImageView) main.listAdapter.getView(0, null, list).findViewById(R.id.imgSnapshot);
		// The snapshot drawable of row 0 is 320 pixels wide.
		assertEquals(320, snapshot.getDrawable().getIntrinsicWidth());
	}

	private void fill(AddCameraActivity form, String name, String did, String pwd) {
		((EditText) form.findViewById(R.id.editDevName)).setText(name);
		((EditText) form.findViewById(R.id.editDID)).setText(did);
		((EditText) form.findViewById(R.id.editPwd)).setText(pwd);
	}

	@Test
	public void addedCameraIsSavedListedAndConnectedOnce() throws Exception {
		start();
		main.findViewById(R.id.imgAddDevice).performClick();
		AddCameraActivity form = next(main, AddCameraActivity.class);
		fill(form, "Front door", FRONT, "123456");
		// OK finishes the form, and the list then connects the new camera.
		form.findViewById(R.id.ok).performClick();
		assertTrue(form.isFinishing());
		TestSupport.idleUntil(() -> status(FRONT) == 2);
		assertEquals("Front door", row(0, R.id.cameraDevName));
		assertEquals(1, savedCameras(FRONT));

		// the footer row opens the form too; the same id again is not added twice
		ListView list = (ListView) main.findViewById(R.id.listviewCamera);
		// With one camera in the list, the footer is position 1.
		list.performItemClick(null, 1, 1);
		form = next(main, AddCameraActivity.class);
		fill(form, "Again", FRONT, "123456");
		form.findViewById(R.id.ok).performClick();
		// idleFor gives a second add time to appear before the counts are checked.
		TestSupport.idleFor(100);
		assertEquals(1, main.listAdapter.getCount());
		assertEquals(1, savedCameras(FRONT));
	}

	@Test
	public void addFormRefusesAnEmptyIdAndCancelAddsNothing() {
		start();
		AddCameraActivity form = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		// An id of only spaces counts as empty.
		fill(form, "No id", "  ", "");
		form.findViewById(R.id.ok).performClick();
		assertFalse(form.isFinishing());
		assertEquals(app.getString(R.string.input_camera_id), ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.cancel).performClick();
		assertTrue(form.isFinishing());
		// Idling lets anything the cancelled form posted reach the list before the count check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, main.listAdapter.getCount());
	}

	/** Row settings -> dialog item 0 -> SettingActivity, started for result 200. */
	private SettingActivity openSettings(int position) {
		ListView list = (ListView) main.findViewById(R.id.listviewCamera);
		main.listAdapter.getView(position, null, list).findViewById(R.id.imgBtnPPPPSetting).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		items.performItemClick(null, 0, 0);
		// peek checks the request code without consuming the intent that next then builds.
		assertEquals(200, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		return next(main, SettingActivity.class);
	}

	@Test
	public void editedCameraIsUpdatedInDatabaseAndListAndReconnected() throws Exception {
		TestSupport.saveCameras("Garage", GARAGE, "wrong");
		start();
		TestSupport.idleUntil(() -> status(GARAGE) == 8);
		SettingActivity setting = openSettings(0);
		((ListView) setting.findViewById(R.id.editcameralist)).performItemClick(null, 0, 0);
		// Item 0 of the settings list opened this edit form, with the camera's id filled in.
		AddCameraActivity form = next(setting, AddCameraActivity.class);
		assertEquals(GARAGE, ((EditText) form.findViewById(R.id.editDID)).getText().toString());
		fill(form, "Car port", GARAGE, "888888");
		form.findViewById(R.id.ok).performClick();

		// The corrected password lets the reconnection reach 2.
		TestSupport.idleUntil(() -> status(GARAGE) == 2);
		assertEquals("Car port", row(0, R.id.cameraDevName));
		DatabaseUtil db = new DatabaseUtil(app).open();
		Cursor c = db.fetchAllCameras();
		assertTrue(c.moveToFirst());
		assertEquals("Car port", c.getString(1));
		assertEquals("888888", c.getString(4));
		c.close();
		db.close();
		// No log line may contain the new password.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, log.msg.contains("888888"));
		}
	}

	@Test
	public void deletedCameraLeavesDatabaseAndListAndDisconnects() throws Exception {
		TestSupport.saveCameras("Front door", FRONT, "123456");
		TestSupport.saveCameras("Garage", GARAGE, "888888");
		start();
		TestSupport.idleUntil(() -> status(FRONT) == 2 && status(GARAGE) == 2);
		SettingActivity setting = openSettings(1);
		((ListView) setting.findViewById(R.id.editcameralist)).performItemClick(null, 1, 1);
		// Confirms the delete that item 1 of the settings list asked about.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(setting.isFinishing());
		// The settings screen finishes with result code 200, which receiveResult below hands to
		// the list as the answer to request 200.
		assertEquals(200, shadowOf(setting).getResultCode());
		assertEquals(0, savedCameras(GARAGE));

		shadowOf(main).receiveResult(setting.getIntent(), 200, shadowOf(setting).getResultIntent());
		assertEquals(1, main.listAdapter.getCount());
		assertNull(main.listAdapter.getCameraParams(GARAGE));
		assertEquals(1, CameraListAdapter.statuslist.size());
		// A stream request for the deleted id returns 0, the value PlayActivity treats as offline.
		assertEquals(0, vstc2.nativecaller.NativeCaller.StartPPPPLivestream(GARAGE, 10));
	}

	@Test
	public void backAsksBeforeExitingAndMenuOpensAboutOrExits() {
		start();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit_alert), shadowOf(exit).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		// Menu id 102 opens AboutActivity and 103 finishes the list.
		main.onMenuItemSelected(0, new RoboMenuItem(102));
		assertEquals(AboutActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onMenuItemSelected(0, new RoboMenuItem(103));
		assertTrue(main.isFinishing());

		// A fresh list checks the positive exit button.
		start();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
