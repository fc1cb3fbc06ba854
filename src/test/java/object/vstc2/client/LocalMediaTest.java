/*
 * Checks the two ways to a camera's stored media. On the camera list, the row dialog's local item
 * either toasts that nothing is stored or opens LocalPicOrVedioList with the camera's id and name.
 * That screen lists the stored picture paths. PictureActivity gets the cameras as an intent extra
 * and shows each one's status. It opens the local list in phone mode, refuses an offline camera in
 * remote mode, and redraws a row when a status-change broadcast arrives.
 */
package object.vstc2.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import object.jszxsm.client.R;
import object.p2pipcam.bean.CameraParamsBean;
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

/** A camera's local media from the list's dialog; the pictures screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

	private static final String FRONT = "IPC0000001ABCDE";
	private static final String GARAGE = "IPC0000002ABCDE";
	/**
	 * The path stored for GARAGE, which the local list must return unchanged as its item.
	 */
	private static final String PATH = "/sdcard/ipcam/pic/IPC0000002ABCDE.jpg";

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

	/** Starts the list with the saved Garage and taps its dialog's local item (item 1 online or not). */
	private IpcamClientActivity tapLocalItemOfGarage() {
		TestSupport.saveCameras("Garage", GARAGE, "888888");
		IpcamClientActivity main = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listviewCamera);
		main.listAdapter.getView(0, null, list).findViewById(R.id.imgBtnPPPPSetting).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// The click passes item 1's own view, position and id.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		return main;
	}

	private static String className(Intent in) {
		return in.getComponent().getClassName();
	}

	private static void assertRow(ListView list, int i, String name, int status) {
		View row = list.getAdapter().getView(i, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(status),
				((TextView) row.findViewById(R.id.tv_status)).getText().toString());
	}

	@Test
	public void localItemWithNothingStoredToastsAndStartsNothing() {
		IpcamClientActivity main = tapLocalItemOfGarage();
		assertEquals(app.getString(R.string.localpic_no), ShadowToast.getTextOfLatestToast());
		// Null means the tap started no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void localItemOpensTheListOfTheCamerasStoredPictures() {
		DatabaseUtil db = new DatabaseUtil(app).open();
		// One stored picture for GARAGE is enough for the local item to open the list.
		db.addFirstpic(GARAGE, PATH);
		db.close();
		IpcamClientActivity main = tapLocalItemOfGarage();
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(LocalPicOrVedioList.class.getName(), className(in));
		assertEquals(GARAGE, in.getStringExtra("cameraid"));
		assertEquals("Garage", in.getStringExtra("camera_name"));

		LocalPicOrVedioList local = Robolectric.buildActivity(LocalPicOrVedioList.class, in).setup().get();
		ListView files = (ListView) local.findViewById(R.id.loca_pic_vedio);
		assertEquals(1, files.getAdapter().getCount());
		assertEquals(PATH, files.getAdapter().getItem(0));
	}

	@Test
	public void picturesScreenListsCamerasFollowsStatusAndOpensByMode() {
		ArrayList<CameraParamsBean> cameras = new ArrayList<CameraParamsBean>();
		// The last argument is the status: 2 shows as online and 6 as not online.
		cameras.add(new CameraParamsBean(FRONT, "Front door", "admin", "123456", 2));
		cameras.add(new CameraParamsBean(GARAGE, "Garage", "admin", "888888", 6));
		Intent start = new Intent(app, PictureActivity.class).putExtra("listcamera", cameras);
		PictureActivity pictures = Robolectric.buildActivity(PictureActivity.class, start).setup().get();
		ListView list = (ListView) pictures.findViewById(R.id.piclistview);
		assertEquals(2, list.getAdapter().getCount());
		assertRow(list, 0, "Front door", R.string.pppp_status_online);
		assertRow(list, 1, "Garage", R.string.device_not_on_line);

		// picture_phone selects local mode, so a row tap opens the local list.
		pictures.findViewById(R.id.picture_phone).performClick();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent local = shadowOf(pictures).getNextStartedActivity();
		assertEquals(LocalPicOrVedioList.class.getName(), className(local));
		assertEquals(FRONT, local.getStringExtra("cameraid"));
		assertEquals("Front door", local.getStringExtra("camera_name"));

		// picture_remote selects remote mode, which refuses the offline Garage with a toast and
		// starts nothing.
		pictures.findViewById(R.id.picture_remote).performClick();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(app.getString(R.string.remote_pic_offline), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pictures).getNextStartedActivity());

		// Idling the main looper delivers this broadcast, after which row 1 shows online.
		app.sendBroadcast(new Intent("camera_status_change").putExtra("cameraid", GARAGE).putExtra("pppp_status", 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertRow(list, 1, "Garage", R.string.pppp_status_online);
	}
}
