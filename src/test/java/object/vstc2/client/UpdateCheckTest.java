/*
 * Tests the update check against TestSupport's in-process update hosts, which serve the XML set by
 * setUpdateXml or a 404 when none is set. check taps AboutActivity's link, waits for the spinner
 * to give way to the result dialog and returns that dialog. xml builds a document with a version
 * and an APK address. The download test serves the APK from a local HttpServer, and the start-up
 * check runs when IpcamClientActivity is built. tearDown clears the XML because it is a JVM-wide
 * system property that would otherwise carry over into later tests.
 */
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
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The update check of AboutActivity and of the list's start; the app is version 1.0. */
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
		// No test that uses this default address goes on to fetch it.
		return xml(ver, "http://updates.example/app.apk");
	}

	private static String xml(String ver, String apk) {
		// For example, xml("1.1") gives a PnPCam element with ver 1.1 and the given download
		// address.
		return "<update><PnPCam><ver>" + ver + "</ver><downloadurl>" + apk + "</downloadurl></PnPCam></update>";
	}

	private static AboutActivity about() {
		return Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	/** Taps the check link: a spinner shows, then the result dialog replaces it. */
	private static AlertDialog check(AboutActivity about) throws InterruptedException {
		about.findViewById(R.id.checkupdate_shou).performClick();
		final AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();
		// The spinner is a ProgressDialog, shown at once before the looper runs.
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
		// A new latest dialog means the result dialog has replaced the spinner.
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
		// Equal versions give the up-to-date message.
		AlertDialog same = check(about);
		assertEquals(app.getString(R.string.updateversion), message(same));
		same.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		TestSupport.setUpdateXml(xml("1.1"));
		AlertDialog newer = check(about);
		// For 1.1 the message joins the current and new versions: updates, "1.0,", updatess,
		// "1.1".
		assertEquals(app.getString(R.string.updates) + "1.0," + app.getString(R.string.updatess) + "1.1",
				message(newer));
		assertEquals(app.getString(R.string.str_update), positive(newer));
		// Declining keeps the about screen open for the next check.
		newer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// versions compare by their numbers: 0.9.9 is older than 1.0
		TestSupport.setUpdateXml(xml("0.9.9"));
		assertEquals(app.getString(R.string.updateversion), message(check(about)));
	}

	/** A check that fails (no server, or XML without the expected elements) ends its spinner and says so. */
	@Test
	public void failedAboutCheckEndsTheSpinnerAndSaysSo() throws Exception {
		AboutActivity about = about();
		// null gives a 404; the second document lacks ver and downloadurl.
		for (String xml : new String[] { null, "<update><PnPCam/></update>" }) {
			TestSupport.setUpdateXml(xml);
			about.findViewById(R.id.checkupdate_shou).performClick();
			AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();
			// Reset after the click, so the toast read below belongs to this pass.
			ShadowToast.reset();
			TestSupport.idleUntil(() -> !spinner.isShowing());
			assertEquals(app.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
		}
	}

	/** An APK sent without a length is downloaded and handed to the installer; a failed download says so. */
	@Test
	public void downloadWithoutALengthInstallsAndAFailedOneSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 asks the system for a free port, which is read back below for the APK address.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/app.apk", exchange -> {
			// A length of 0 makes the server send chunked, so the client sees no content length.
			exchange.sendResponseHeaders(200, 0); // chunked: no length
			exchange.getResponseBody().write(new byte[5000]);
			exchange.close();
		});
		server.start();
		AboutActivity about = about();
		TestSupport.setUpdateXml(xml("1.1", "http://localhost:" + server.getAddress().getPort() + "/app.apk"));
		check(about).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download's progress dialog replaces the result dialog.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The installer intent is peeked, not taken, so the type check below can still fetch it.
		TestSupport.idleUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
		// With no known length, the progress stays at 0% even after all 5000 bytes have arrived.
		assertEquals(app.getString(R.string.alreadydown) + "0%", shadowOf(progress).getMessage().toString());
		assertEquals("application/vnd.android.package-archive", shadowOf(about).getNextStartedActivity().getType());

		server.stop(0);
		// The XML still points at the stopped server, so this download fails.
		check(about).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		ProgressDialog failed = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The failed download closes its progress dialog and shows the nonet toast.
		TestSupport.idleUntil(() -> !failed.isShowing());
		assertEquals(app.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startUpCheckOffersANewerVersion() throws Exception {
		TestSupport.setUpdateXml(xml("1.1"));
		// Building the list alone triggers the check, with no tap.
		Robolectric.buildActivity(IpcamClientActivity.class).setup();
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		// The offer uses its own layout, which contains isupdate.
		assertNotNull(offer.findViewById(R.id.isupdate));
		assertEquals(app.getString(R.string.update_result), shadowOf(offer).getTitle().toString());
		assertEquals(app.getString(R.string.str_update), positive(offer));
	}

	@Test
	public void withoutNetworkBothScreensStayUsable() throws Exception {
		IpcamClientActivity main = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		// the 404 changes nothing that could be waited for: give the start-up check its time
		TestSupport.idleFor(500);
		// The 404 at start-up shows no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
		main.findViewById(R.id.imgAddDevice).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(AddCameraActivity.class.getName(), add.getComponent().getClassName());

		AboutActivity about = about();
		about.findViewById(R.id.checkupdate_shou).performClick();
		// Gives the check 500 ms to fail before OK is pressed.
		TestSupport.idleFor(500);
		about.findViewById(R.id.btnAboutOK).performClick();
		// The about screen still closes after a failed check.
		assertTrue(about.isFinishing());
	}
}
