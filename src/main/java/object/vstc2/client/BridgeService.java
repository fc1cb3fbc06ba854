package object.vstc2.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;

import vstc2.nativecaller.NativeCaller;

/**
 * The only receiver of the camera library's callbacks. They arrive on the library's own thread
 * and are handed to the screen that asked for them; a screen that was forgotten is skipped.
 */
public class BridgeService extends Service {
	private static final String TAG = "BridgeService";

	private ControllerBinder mBinder = new ControllerBinder();
	// Search results are added to SearchActivity's list adapter, so they go to the main thread.
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile because screens set these fields on the main thread while the callbacks read them
	 * on the library's thread. Each callback copies a field into a local once, so an unbindSetNull
	 * in between cannot null it after the check.
	 */
	private volatile IpcamClientActivity ipcamClientActivity = null;
	private volatile SearchActivity searchActivity = null;
	private volatile PlayActivity playActivity = null;
	private volatile String playDid = null;
	private volatile PlayActivity_four playActivityFour = null;

	public class ControllerBinder extends Binder {
		public BridgeService getBridgeService() {
			return BridgeService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		// Registered as soon as the service exists, and again in IpcamClientInitNativeCaller, so
		// this instance is the receiver whichever runs first.
		NativeCaller.SetCallbackContext(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		return mBinder;
	}

	/**
	 * Each map must hold "cameraid", "camera_user" and "camera_pwd" as strings. Only the id is
	 * logged; a test fails if a password ever appears in the log.
	 */
	public void IpcamClientInitNativeCaller(IpcamClientActivity a, List<Map<String, Object>> cams) {
		ipcamClientActivity = a;
		NativeCaller.SetCallbackContext(this);
		for (Map<String, Object> map : cams) {
			String did = (String) map.get("cameraid");
			String user = (String) map.get("camera_user");
			String pwd = (String) map.get("camera_pwd");
			Log.d(TAG, "StartPPPP " + did);
			NativeCaller.StartPPPP(did, user, pwd);
		}
	}

	public void setSearchActivity(SearchActivity a) {
		searchActivity = a;
	}

	/**
	 * Returns the library's result unchanged; PlayActivity shows the offline toast when it is 0.
	 * playDid limits the single view to this camera's frames.
	 */
	public int startLivestream(PlayActivity a, String did, int streamType) {
		playActivity = a;
		playDid = did;
		return NativeCaller.StartPPPPLivestream(did, streamType);
	}

	// The four-screen view starts the streams of its other pages itself and routes every frame to
	// the page it shows, so it gets all frames.
	public int startLivestream1(PlayActivity_four a, ArrayList<String> dids, int streamType) {
		playActivityFour = a;
		// Sum of the per-camera results, so it is 0 only when every start returned 0.
		int started = 0;
		for (String did : dids) {
			started += NativeCaller.StartPPPPLivestream(did, streamType);
		}
		return started;
	}

	/**
	 * The name must equal the screen's class name exactly; any other string clears nothing.
	 */
	public void unbindSetNull(String name) {
		Log.d(TAG, "unbindSetNull " + name);
		if ("IpcamClientActivity".equals(name)) {
			ipcamClientActivity = null;
		} else if ("SearchActivity".equals(name)) {
			searchActivity = null;
		} else if ("PlayActivity".equals(name)) {
			playActivity = null;
			playDid = null;
		} else if ("PlayActivity_four".equals(name)) {
			playActivityFour = null;
		}
	}

	// msgType 0 is the connection status, 1 the P2P mode.
	public void CallBack_PPPPMsgNotify(String did, int msgType, int param) {
		Log.d(TAG, "PPPPMsgNotify did:" + did + " type:" + msgType + " param:" + param);
		IpcamClientActivity a = ipcamClientActivity;
		if (a != null) {
			a.setPPPPMsgNotifyData(did, msgType, param);
		}
	}

	public void CallBack_Snapshot(String did, byte[] data, int len) {
		Log.d(TAG, "Snapshot did:" + did + " len:" + len);
		IpcamClientActivity a = ipcamClientActivity;
		if (a != null) {
			a.setPPPPSnapshotNotify(did, data, len);
		}
	}

	// type 0 is one JPEG picture, type 1 one YUV420 frame.
	public void CallBack_VideoData(String did, byte[] buf, int type, int len, int width, int height) {
		PlayActivity p = playActivity;
		// Frames of other cameras never reach the single view.
		if (p != null && did.equals(playDid)) {
			p.setVideoData(did, buf, type, len, width, height);
		}
		PlayActivity_four f = playActivityFour;
		if (f != null) {
			f.setVideoData(did, buf, type, len, width, height);
		}
	}

	public void CallBack_SearchResult(final int cameraType, final String mac, final String name,
			final String did, final String ip, final int port) {
		Log.d(TAG, "SearchResult did:" + did + " ip:" + ip);
		// The screen is read when the post runs, so a result that arrives after unbindSetNull is
		// dropped.
		mainHandler.post(new Runnable() {
			public void run() {
				SearchActivity a = searchActivity;
				if (a != null) {
					a.setSearchResultData(cameraType, mac, name, did, ip, port);
				}
			}
		});
	}

	// alarmType 1 is a motion alarm: stored in the alarm log and broadcast.
	public void CallBack_AlarmNotify(String did, int alarmType) {
		Log.d(TAG, "AlarmNotify did:" + did + " type:" + alarmType);
		if (alarmType != 1) {
			return;
		}
		// The device id stays the name when the list screen is gone or has no name for this
		// camera.
		String name = did;
		IpcamClientActivity a = ipcamClientActivity;
		if (a != null && a.listAdapter != null) {
			CameraParamsBean bean = a.listAdapter.getCameraParams(did);
			if (bean != null && bean.getName() != null) {
				name = bean.getName();
			}
		}
		// Local time to the second, e.g. 2024-05-01 10:05:00. Two alarms within one second get the
		// same text.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		DatabaseUtil dbUtil = new DatabaseUtil(this);
		dbUtil.open();
		dbUtil.insertAlarmLog(did, "Motion Alarm", time);
		dbUtil.close();

		Intent intent = new Intent("com.intent.ALARM");
		intent.putExtra("camera_name", name);
		intent.putExtra("content", "Motion Alarm");
		sendBroadcast(intent);
	}
}
