package object.vstc2.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import object.jszxsm.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part under Robolectric. It starts the launcher screen, adds the cameras
 * given as -Dcameras="name,id,user,password;..." through the add form, lets the main looper run while
 * the camera library reports, and prints each row of the camera list. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.hostService();
		IpcamClientActivity main = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		// With no property the string is empty; split gives one empty entry, which the trim check
		// skips.
		for (String camera : System.getProperty("cameras", "").split(";")) {
			if (camera.trim().length() == 0) {
				continue;
			}
			// Limit -1 keeps trailing empty fields, so "name,id,user," still gives an empty
			// password; fewer than four fields throws.
			String[] field = camera.split(",", -1);
			AddCameraActivity add = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
			((EditText) add.findViewById(R.id.editDevName)).setText(field[0]);
			((EditText) add.findViewById(R.id.editDID)).setText(field[1]);
			((EditText) add.findViewById(R.id.edit)).setText(field[2]);
			((EditText) add.findViewById(R.id.editPwd)).setText(field[3]);
			add.findViewById(R.id.ok).performClick();
		}
		// Three seconds of real time, idling every 50 ms so that reports posted from the library's
		// thread are run.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = (ListView) main.findViewById(R.id.listviewCamera);
		System.out.println("Cameras: " + main.listAdapter.getCount());
		for (int i = 0; i < main.listAdapter.getCount(); i++) {
			// A fresh row view for each item, built from the adapter's current content.
			View row = main.listAdapter.getView(i, null, list);
			System.out.println(text(row, R.id.cameraDevName) + " | " + text(row, R.id.cameraDevID)
					+ " | " + text(row, R.id.textPPPPStatus));
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
