/*
 * Tests SettingActivity for an online and an offline camera, and checks that the simpler screens
 * come up. open passes the camera's id, name, user and password, with the status as a string. A
 * status of "2" yields the device-setting rows, while "0" yields none and hides tvset. The last
 * test sets up each listed screen without extras and checks only that none finishes at once.
 */
package object.vstc2.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import object.jszxsm.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A camera's settings screen, the screens that only open. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static SettingActivity open(String status) {
		// status goes in as a string extra, not an int.
		Intent intent = new Intent().putExtra("cameraid", "IPC0000001ABCDE").putExtra("camera_name", "Front door")
				.putExtra("camera_user", "admin").putExtra("camera_pwd", "123456").putExtra("status", status);
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	@Test
	public void onlineCameraGetsDeviceSettingRowsEachOpeningItsScreen() {
		SettingActivity setting = open("2");
		// The edit list shows two rows.
		assertEquals(2, ((ListView) setting.findViewById(R.id.editcameralist)).getAdapter().getCount());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.tvset).getVisibility());
		ListView rows = (ListView) setting.findViewById(R.id.settinglist);
		Class<?>[] screens = { SettingWifiActivity.class, SettingUserActivity.class, SettingAlarmActivity.class,
				SettingDateActivity.class, SettingSDCardActivity.class };
		// One row per screen, in the order of the array.
		assertEquals(screens.length, rows.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// A null view is enough; each row starts its screen with the same cameraid.
			rows.performItemClick(null, i, i);
			Intent started = shadowOf(setting).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals("IPC0000001ABCDE", started.getStringExtra("cameraid"));
		}
	}

	@Test
	public void offlineCameraGetsOnlyEditAndDeleteAndBackReturnsResult200WithoutDid() {
		SettingActivity setting = open("0");
		assertEquals(0, ((ListView) setting.findViewById(R.id.settinglist)).getAdapter().getCount());
		assertEquals(View.GONE, setting.findViewById(R.id.tvset).getVisibility());
		// Back is sent straight to onKeyDown rather than through the window.
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(setting.isFinishing());
		// Back gives result code 200 and a result intent that has no DID extra.
		assertEquals(200, shadowOf(setting).getResultCode());
		assertFalse(shadowOf(setting).getResultIntent().hasExtra("DID"));
	}

	@Test
	public void screensThatOnlyOpenDoOpen() {
		Class<?>[] screens = { RegisterActivity.class, SettingDNSActivity.class, SettingPtzActivity.class,
				SettingNetworkActivity.class, SettingWifiActivity.class, SettingUserActivity.class,
				SettingAlarmActivity.class, SettingDateActivity.class, SettingSDCardActivity.class,
				PlayBackTFActivity.class, AlarmActivity.class };
		for (Class<?> screen : screens) {
			// buildActivity needs the class of an Activity type, so the wildcard class is cast,
			// unchecked.
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
			// No intent is given, so a screen that finished without extras would fail here, named
			// by its class.
			assertFalse(screen.getName(), activity.isFinishing());
		}
	}
}
