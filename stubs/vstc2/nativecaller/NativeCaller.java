package vstc2.nativecaller;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.*;

/**
 * Stand-in for the camera's native P2P library, which is not available. It simulates the cameras
 * listed in cameras.txt (classpath resource /vstc2/nativecaller/cameras.txt): id, name, user,
 * password, MAC, frame format (JPEG or YUV420), P2P mode (NORMAL or RELAY) and whether the camera
 * raises motion alarms. Like the native library it calls back into the object registered with
 * SetCallbackContext, by method name through reflection, from a background thread of its own:
 * connection status and P2P mode, a snapshot, live frames (320x240, a generated picture that
 * differs per camera and moves over time), search results and alarms.
 */
public class NativeCaller {
	private static final String TAG = "NativeCaller";
	private static final int W = 320, H = 240;
	private static final int[] COLORS = { 0xff2060a0, 0xff308040, 0xffa05020, 0xff7030a0, 0xff909020 };

	// All state is guarded by NativeCaller.class; callbacks are delivered holding it, so nothing
	// arrives after a stop returns.
	private static Object callback;
	private static ScheduledExecutorService exec;
	private static final Map<String, Method> methods = new HashMap<String, Method>();
	private static final Map<String, Session> sessions = new HashMap<String, Session>();
	private static final List<Future<?>> searchTasks = new ArrayList<Future<?>>();
	private static int searchGen = 0;
	private static List<Cam> cams;

	private static class Cam {
		final String id, name, user, pwd, mac;
		final boolean yuv, relay, alarm;
		final int index;

		Cam(String[] f, int index) {
			id = f[0]; name = f[1]; user = f[2]; pwd = f[3]; mac = f[4];
			yuv = "YUV420".equalsIgnoreCase(f[5]); relay = "RELAY".equalsIgnoreCase(f[6]);
			alarm = "ALARM".equalsIgnoreCase(f[7]);
			this.index = index;
		}
	}

	private static class Session {
		final String did;
		final Cam cam;
		final List<Future<?>> tasks = new ArrayList<Future<?>>();
		Future<?> stream;
		int streamGen, frame;
		boolean online;

		Session(String did, Cam cam) { this.did = did; this.cam = cam; }
	}

	public static synchronized void SetCallbackContext(Object ctx) {
		if (callback != ctx) methods.clear();
		callback = ctx;
		ensureThread();
	}

	public static synchronized int StartPPPP(final String did, String user, String pwd) {
		if (did == null) return 0;
		ensureThread();
		stopSession(did);
		final Session s = new Session(did, findCam(did));
		final boolean ok = s.cam != null && s.cam.user.equals(user == null ? "" : user)
				&& s.cam.pwd.equals(pwd == null ? "" : pwd);
		sessions.put(did, s);
		s.tasks.add(every(0, 0, new Runnable() {
			public void run() {
				report(s, "CallBack_PPPPMsgNotify", did, 0, 0);
			}
		}));
		s.tasks.add(every(300, 0, new Runnable() {
			public void run() {
				connect(s, ok);
			}
		}));
		return 1;
	}

	public static synchronized int StopPPPP(String did) {
		return stopSession(did) ? 1 : 0;
	}

	public static synchronized int StartPPPPLivestream(String did, int streamType) {
		final Session s = sessions.get(did);
		if (s == null || !s.online) return 0;
		if (s.stream == null) {
			final int gen = ++s.streamGen;
			s.stream = every(0, 100, new Runnable() {
				public void run() {
					frame(s, gen);
				}
			});
		}
		return 1;
	}

	public static synchronized int StopPPPPLivestream(String did) {
		Session s = sessions.get(did);
		if (s == null || s.stream == null) return 0;
		stopStream(s);
		return 1;
	}

	public static synchronized void StartSearch() {
		ensureThread();
		cancelSearch();
		final int gen = searchGen;
		for (final Cam c : cameras()) {
			searchTasks.add(every(100L * (c.index + 1), 0, new Runnable() {
				public void run() {
					synchronized (NativeCaller.class) {
						if (searchGen == gen) call("CallBack_SearchResult", 0, c.mac, c.name, c.id,
								"192.168.1." + (c.index + 100), 81);
					}
				}
			}));
		}
	}

	public static synchronized void StopSearch() {
		cancelSearch();
	}

	public static synchronized int PPPPPTZControl(String did, int command) {
		Session s = sessions.get(did);
		return s == null || !s.online ? 0 : 1;
	}

	public static synchronized void Free() {
		for (Session s : sessions.values()) cancel(s);
		sessions.clear();
		cancelSearch();
		callback = null;
		methods.clear();
		if (exec != null) exec.shutdownNow();
		exec = null;
	}

	/** I420 (Y plane, then U and V at half size) to RGB565, low byte first; BT.601. */
	public static void YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		if (yuv == null || rgb == null || width <= 0 || height <= 0) return;
		int size = width * height, cw = (width + 1) / 2, csize = cw * ((height + 1) / 2);
		if (yuv.length < size + 2 * csize || rgb.length < size * 2) return;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int k = size + (y / 2) * cw + x / 2;
				int c = 298 * ((yuv[y * width + x] & 0xff) - 16) + 128;
				int d = (yuv[k] & 0xff) - 128, e = (yuv[k + csize] & 0xff) - 128;
				int r = clamp((c + 409 * e) >> 8), g = clamp((c - 100 * d - 208 * e) >> 8), b = clamp((c + 516 * d) >> 8);
				int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3), o = (y * width + x) * 2;
				rgb[o] = (byte) v;
				rgb[o + 1] = (byte) (v >> 8);
			}
		}
	}

	private static int clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

	// ~300 ms after StartPPPP: the outcome, then mode, snapshot and (ALARM cameras) motion alarms.
	private static synchronized void connect(final Session s, boolean ok) {
		int status = s.cam == null ? 5 : (ok ? 2 : 8);
		if (sessions.get(s.did) != s) return;
		s.online = status == 2;
		report(s, "CallBack_PPPPMsgNotify", s.did, 0, status);
		if (status != 2) return;
		report(s, "CallBack_PPPPMsgNotify", s.did, 1, s.cam.relay ? 2 : 1);
		byte[] jpg = jpeg(picture(s.cam, s.frame));
		report(s, "CallBack_Snapshot", s.did, jpg, jpg.length);
		if (!s.cam.alarm || sessions.get(s.did) != s) return;
		s.tasks.add(every(1000, 20000, new Runnable() {
			public void run() {
				report(s, "CallBack_AlarmNotify", s.did, 1);
			}
		}));
	}

	private static synchronized void frame(Session s, int gen) {
		if (sessions.get(s.did) != s || s.streamGen != gen) return;
		int[] px = picture(s.cam, ++s.frame);
		byte[] buf = s.cam.yuv ? i420(px) : jpeg(px);
		call("CallBack_VideoData", s.did, buf, s.cam.yuv ? 1 : 0, buf.length, W, H);
	}

	/** The camera's picture: its own background colour, a square and a bar moving with frame n. */
	private static int[] picture(Cam c, int n) {
		int[] px = new int[W * H];
		int sx = (n * 6) % (W - 48), sy = 40 + (c.index * 20) % (H - 100), bar = (n * 4) % H;
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				boolean square = x >= sx && x < sx + 48 && y >= sy && y < sy + 48;
				px[y * W + x] = square ? 0xffffffff
						: (y >= bar && y < bar + 8 ? 0xff202020 : COLORS[c.index % COLORS.length]);
			}
		}
		return px;
	}

	private static byte[] jpeg(int[] px) {
		Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		bmp.setPixels(px, 0, W, 0, 0, W, H);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
		bmp.recycle();
		return out.toByteArray();
	}

	private static byte[] i420(int[] px) {
		byte[] out = new byte[W * H * 3 / 2];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int p = px[y * W + x], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
				out[y * W + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if (((x | y) & 1) != 0) continue;
				int k = W * H + (y / 2) * (W / 2) + x / 2;
				out[k] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				out[k + W * H / 4] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
			}
		}
		return out;
	}

	/** Delivers a session's report unless the session was stopped or replaced meanwhile. */
	private static synchronized void report(Session s, String name, Object... args) {
		if (sessions.get(s.did) == s) call(name, args);
	}

	/** Calls the registered object's method by name (lookups cached); the caller holds the lock. */
	private static void call(String name, Object... args) {
		if (callback == null) return;
		if (!methods.containsKey(name)) {
			Method found = null;
			for (Class<?> k = callback.getClass(); k != null && found == null; k = k.getSuperclass()) {
				for (Method m : k.getDeclaredMethods()) if (m.getName().equals(name)) found = m;
			}
			if (found != null) found.setAccessible(true);
			methods.put(name, found);
		}
		Method m = methods.get(name);
		if (m == null) return;
		try {
			m.invoke(callback, args);
		} catch (Exception e) { // the callback's own exception is the cause
			Log.w(TAG, name + " failed", e);
		}
	}

	private static boolean stopSession(String did) {
		Session s = sessions.remove(did);
		if (s != null) cancel(s);
		return s != null;
	}

	private static void cancel(Session s) {
		for (Future<?> f : s.tasks) f.cancel(false);
		s.tasks.clear();
		stopStream(s);
		s.online = false;
	}

	private static void stopStream(Session s) {
		s.streamGen++;
		if (s.stream != null) s.stream.cancel(false);
		s.stream = null;
	}

	private static void cancelSearch() {
		searchGen++;
		for (Future<?> f : searchTasks) f.cancel(false);
		searchTasks.clear();
	}

	private static void ensureThread() {
		if (exec != null) return;
		exec = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "NativeCaller");
				t.setDaemon(true); // like the library's own thread, it does not keep the process alive
				return t;
			}
		});
	}

	/** Runs r after first ms, then every period ms (0: once); a failing run does not end it. */
	private static Future<?> every(long first, long period, final Runnable r) {
		Runnable safe = new Runnable() {
			public void run() {
				try { r.run(); } catch (RuntimeException e) { Log.w(TAG, "task failed", e); }
			}
		};
		return period > 0 ? exec.scheduleAtFixedRate(safe, first, period, TimeUnit.MILLISECONDS)
				: exec.schedule(safe, first, TimeUnit.MILLISECONDS);
	}

	private static Cam findCam(String did) {
		for (Cam c : cameras()) if (c.id.equals(did)) return c;
		return null;
	}

	// One camera a line: id,name,user,password,mac,format,mode,alarm; '#' starts a comment line.
	private static List<Cam> cameras() {
		if (cams != null) return cams;
		cams = new ArrayList<Cam>();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(
					NativeCaller.class.getResourceAsStream("/vstc2/nativecaller/cameras.txt"), "UTF-8"));
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				String[] f = line.trim().split("\\s*,\\s*", -1);
				if (line.trim().startsWith("#") || f.length < 8) continue;
				cams.add(new Cam(f, cams.size()));
			}
			r.close();
		} catch (Exception e) { // includes a missing file
			Log.w(TAG, "cameras.txt unreadable", e);
		}
		return cams;
	}
}
