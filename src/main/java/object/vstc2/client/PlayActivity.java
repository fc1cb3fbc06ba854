/*
 * Shows one camera's live stream and turns its frames into preset pictures. Binding to
 * BridgeService starts the stream for the camera id from the starting intent. Frames then arrive
 * on the library's thread, are decoded into lastBitmap, and a message to frameHandler draws the
 * newest one on the main thread. The preset rows call show and showgetImage, which send PTZ
 * commands for that id. On finish the last frame goes back to the caller, and onDestroy stops the
 * stream and detaches from the service.
 */
package object.vstc2.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

import object.jszxsm.client.R;
import object.p2pipcam.adapter.PresentAdapter;

import vstc2.nativecaller.NativeCaller;

/**
 * Live view of one camera. Frames come from BridgeService through setVideoData, and the preset
 * list (PresentAdapter) stores the current frame as a preset picture.
 */
public class PlayActivity extends Activity {
	private static final String LOG_TAG = "PlayActivity";
	// PTZ commands: preset n is set with 30 + n * 2 and called with 31 + n * 2.
	private static final int CMD_PRESET_SET0 = 30;
	private static final int CMD_PRESET_CALL0 = 31;

	// Preset names shown by PresentAdapter, and the picture of an empty preset slot.
	public static String[] namearray;
	public static Drawable d;

	private String did;
	private String cameraName;
	private int p2pMode;
	private int streamType;
	private int position;

	private ImageView playSurface;
	private PresentAdapter presentadapter;
	private BridgeService mBridgeService;
	// The newest decoded frame; null until the first frame arrives.
	private volatile Bitmap lastBitmap = null;

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBridgeService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BridgeService.ControllerBinder binder = (BridgeService.ControllerBinder) service;
			mBridgeService = binder.getBridgeService();
			// startLivestream registers this screen and its did, so BridgeService forwards only
			// this camera's frames here; a result of 0 from the library shows the offline toast.
			if (mBridgeService.startLivestream(PlayActivity.this, did, streamType) == 0) {
				Toast.makeText(getApplicationContext(), R.string.device_not_on_line,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// Shows the newest frame; runs on the main thread.
	private Handler frameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bmp = lastBitmap;
			if (bmp != null) {
				playSurface.setImageBitmap(bmp);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.play);

		Intent in = getIntent();
		did = in.getStringExtra("cameraid");
		cameraName = in.getStringExtra("camera_name");
		p2pMode = in.getIntExtra("camera_type", 0);
		streamType = in.getIntExtra("stream_type", 0);
		String pos = in.getStringExtra("position");
		// The extra is a string such as "1", which becomes 1, and a missing extra means 0. A
		// non-numeric string makes Integer.parseInt throw.
		position = pos == null ? 0 : Integer.parseInt(pos);
		Log.d(LOG_TAG, "onCreate did: " + did + " name: " + cameraName + " mode: " + p2pMode
				+ " stream: " + streamType + " position: " + position);

		// Both statics are rebuilt by every new PlayActivity, so PresentAdapter sees the strings
		// and picture of the newest one.
		namearray = new String[] { getString(R.string.get1), getString(R.string.get2),
				getString(R.string.get3), getString(R.string.get4), getString(R.string.get5) };
		d = getResources().getDrawable(R.drawable.vidicon);

		playSurface = (ImageView) findViewById(R.id.playSurface);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.presentlist);
		presentadapter = new PresentAdapter(this, this, did, position);
		list.setAdapter(presentadapter);

		Intent intent = new Intent(this, BridgeService.class);
		// BIND_AUTO_CREATE creates BridgeService if needed; the stream starts only once
		// onServiceConnected runs.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	// Called by BridgeService on the library's thread: type 0 is a JPEG, type 1 a YUV420 frame.
	public void setVideoData(String did, byte[] buf, int type, int len, int width, int height) {
		Bitmap bmp = null;
		if (type == 0) {
			bmp = BitmapFactory.decodeByteArray(buf, 0, len);
		} else if (type == 1) {
			// RGB_565 takes two bytes per pixel, so a 640 by 480 frame needs 614400 bytes and
			// fills the bitmap exactly.
			byte[] rgb = new byte[width * height * 2];
			NativeCaller.YUV4202RGB565(buf, rgb, width, height);
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
		}
		// Any other type, or a JPEG that decodeByteArray cannot decode (it returns null), leaves
		// the shown frame unchanged.
		if (bmp != null) {
			// The volatile write makes the frame visible to the main thread. A frame that arrives
			// before the handler runs replaces the previous one, which is then never drawn.
			lastBitmap = bmp;
			frameHandler.sendEmptyMessage(0);
		}
	}

	// The preset row's set button: stores the current frame as the preset picture and sets it.
	public void show(int position) {
		Bitmap bmp = lastBitmap;
		// Without a frame nothing is stored and no PTZ command is sent.
		if (bmp == null) {
			return;
		}
		Drawable pic = new BitmapDrawable(getResources(), bmp);
		ArrayList<Map<String, Object>> rows;
		switch (position) {
		case 0:
			rows = PresentAdapter.list;
			break;
		case 1:
			rows = PresentAdapter.list1;
			break;
		case 2:
			rows = PresentAdapter.list2;
			break;
		case 3:
			rows = PresentAdapter.list3;
			break;
		case 4:
			rows = PresentAdapter.list4;
			break;
		default:
			// Positions outside 0 to 4 are ignored in the same way.
			return;
		}
		// When the chosen row list has more entries than presentadapter.listposotion, the picture
		// is replaced through updater; otherwise a new entry is added and the list is redrawn.
		if (rows.size() > presentadapter.listposotion) {
			presentadapter.updater(position, pic);
		} else {
			presentadapter.add(position, pic);
			presentadapter.notifyDataSetChanged();
		}
		// Position 2, for example, sends 30 + 2 * 2 = 34.
		NativeCaller.PPPPPTZControl(did, CMD_PRESET_SET0 + position * 2);
	}

	// The preset row's picture or name: moves the camera to that preset.
	public void showgetImage(int position) {
		// Position 2 sends 31 + 2 * 2 = 35, the call that pairs with the set command 34.
		NativeCaller.PPPPPTZControl(did, CMD_PRESET_CALL0 + position * 2);
	}

	@Override
	public void finish() {
		Bitmap bmp = lastBitmap;
		// Code 2 carries the last frame and the camera id. Without any frame no result is set, so
		// the caller gets the default canceled result.
		if (bmp != null) {
			Intent data = new Intent();
			data.putExtra("bmp", bmp);
			data.putExtra("did", did);
			setResult(2, data);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		// The stream stops first, then unbindSetNull makes BridgeService stop forwarding frames
		// here. Removing pending messages keeps handleMessage from touching the view after
		// destruction. mBridgeService is null if the service never connected or has disconnected.
		NativeCaller.StopPPPPLivestream(did);
		if (mBridgeService != null) {
			mBridgeService.unbindSetNull("PlayActivity");
		}
		unbindService(conn);
		frameHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
