package object.vstc2.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import object.p2pipcam.utils.DatabaseUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vstc2.nativecaller.NativeCaller;

/**
 * What the tests share: the update hosts that the code names are served here, in this process (the
 * XML given to setUpdateXml, or 404), never over the network; and waiting on the main looper while
 * the camera library reports from its own thread.
 */
final class TestSupport {

	/** A system property, so that every Robolectric sandbox sees the one JVM-wide handler's content. */
	private static final String UPDATE_XML = "test.update.xml";

	static {
		// The factory can be set once per JVM; a second call throws an Error, caught below.
		try {
			// Only https is served here; returning null for other protocols leaves them on the
			// default handler, so a local http server is reached for real.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) {
				return new HttpURLConnection(url) {
					@Override
					public void connect() {
					}

					@Override
					public int getResponseCode() {
						// 404 exactly when no XML is set; getInputStream below fails in the same
						// case.
						return System.getProperty(UPDATE_XML) == null ? HTTP_NOT_FOUND : HTTP_OK;
					}

					@Override
					public InputStream getInputStream() throws IOException {
						String xml = System.getProperty(UPDATE_XML);
						if (xml == null) {
							throw new IOException("not found: " + url);
						}
						return new ByteArrayInputStream(xml.getBytes("UTF-8"));
					}

					@Override
					public void disconnect() {
					}

					@Override
					public boolean usingProxy() {
						return false;
					}
				};
			}
		});
		} catch (Error alreadySetByAnotherSandbox) {
			// the factory is JVM-wide and reads the system property
		}
	}

	private TestSupport() {
	}

	/**
	 * The host's part that Robolectric leaves out: creates BridgeService and hands its binder to the
	 * screens that bind it. Also makes sure the update hosts are served here (this class is loaded).
	 */
	static BridgeService hostService() {
		// The graphics library sets itself up on first use, as a device has it from the start. Done
		// here on the main thread: first used at once from the four-screen view's decoding threads,
		// its set-up hung the JVM.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
		Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()), 8, 8, true);
		Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565).copyPixelsFromBuffer(ByteBuffer.wrap(new byte[32]));
		Application app = RuntimeEnvironment.getApplication();
		// This is the binder handed to any bindService for BridgeService.
		BridgeService service = Robolectric.setupService(BridgeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(null));
		return service;
	}

	/** Saves cameras given as (name, id, password) triples, user admin, as the add form leaves them. */
	static void saveCameras(String... cameras) {
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication()).open();
		// Each camera takes three arguments, so six arguments save two cameras; a length not a
		// multiple of 3 throws.
		for (int i = 0; i < cameras.length; i += 3) {
			db.createCamera(cameras[i], cameras[i + 1], "admin", cameras[i + 2]);
		}
		db.close();
	}

	/** Serves this update XML on the update hosts from now on; null serves 404. */
	static void setUpdateXml(String xml) {
		if (xml == null) {
			System.clearProperty(UPDATE_XML);
		} else {
			System.setProperty(UPDATE_XML, xml);
		}
	}

	/**
	 * Runs the main looper until the condition holds, its clock kept in step with the real time in
	 * which the camera library's thread reports; fails after 10 s.
	 */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each step, so one that already holds costs only the
		// final idle.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			// 20 ms of looper clock for each 20 ms of real sleep, keeping delayed messages in step
			// with the library's reports.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Runs what is already due, so messages posted as the condition turned true have been
		// handled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for the given time, as idleUntil does. */
	static void idleFor(long millis) throws InterruptedException {
		// Unlike idleUntil, no final idle and never a failure.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Ends the camera library's sessions between tests (its state is static). */
	static void reset() {
		NativeCaller.Free();
	}
}
