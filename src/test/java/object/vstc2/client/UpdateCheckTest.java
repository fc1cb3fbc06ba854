package object.vstc2.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;

import object.jszxsm.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J13 the update check of AboutActivity and of the list's start; the app is version 1.0. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.hostService();
	}

	@After
	public void tearDown() {
		TestSupport.setUpdateXml(null);
		TestSupport.reset();
	}

	private static String xml(String ver) {
		return "<update><PnPCam><ver>" + ver + "</ver><downloadurl>http://updates.example/app.apk</downloadurl>"
				+ "</PnPCam></update>";
	}

	private static AboutActivity about() {
		return Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	/** Taps the check link: a spinner shows, then the result dialog replaces it. */
	private static AlertDialog check(AboutActivity about) throws InterruptedException {
		about.findViewById(R.id.checkupdate_shou).performClick();
		final AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != spinner);
		assertFalse(spinner.isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private String positive(AlertDialog dialog) {
		return dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString();
	}

	@Test
	public void aboutCheckSaysUpToDateOrOffersTheNewerVersion() throws Exception {
		AboutActivity about = about();
		TestSupport.setUpdateXml(xml("1.0"));
		AlertDialog same = check(about);
		assertEquals(app.getString(R.string.updateversion), message(same));
		same.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		TestSupport.setUpdateXml(xml("1.1"));
		AlertDialog newer = check(about);
		assertEquals(app.getString(R.string.updates) + "1.0," + app.getString(R.string.updatess) + "1.1",
				message(newer));
		assertEquals(app.getString(R.string.str_update), positive(newer));
	}

	@Test
	public void startUpCheckOffersANewerVersion() throws Exception {
		TestSupport.setUpdateXml(xml("1.1"));
		Robolectric.buildActivity(IpcamClientActivity.class).setup();
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertNotNull(offer.findViewById(R.id.isupdate));
		assertEquals(app.getString(R.string.update_result), shadowOf(offer).getTitle().toString());
		assertEquals(app.getString(R.string.str_update), positive(offer));
	}

	@Test
	public void withoutNetworkBothScreensStayUsable() throws Exception {
		IpcamClientActivity main = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		// the 404 changes nothing that could be waited for: give the start-up check its time
		TestSupport.idleFor(500);
		assertNull(ShadowDialog.getLatestDialog());
		main.findViewById(R.id.imgAddDevice).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(AddCameraActivity.class.getName(), add.getComponent().getClassName());

		AboutActivity about = about();
		about.findViewById(R.id.checkupdate_shou).performClick();
		TestSupport.idleFor(500);
		about.findViewById(R.id.btnAboutOK).performClick();
		assertTrue(about.isFinishing());
	}
}
