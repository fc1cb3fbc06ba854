/*
 * Shows the user's saved cameras, loaded from a local database into a CameraListAdapter, and keeps
 * each row's connection status, type and snapshot current from native callbacks. Those callbacks
 * are turned into Messages so that Handlers update the adapter on the UI thread. A bound
 * BridgeService receives the stored credentials, and broadcasts add or edit cameras: the database
 * and the adapter are changed, then the P2P session is restarted. The app also fetches a remote
 * XML version file, at startup and from a menu item. If a newer version is listed, it downloads
 * the APK to external storage on a worker thread, checks its signature and only then hands it to
 * the installer. onDestroy tears down receivers, the service binding and native state in that
 * order.
 */
package object.vstc2.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import object.jszxsm.client.R;
import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.adapter.PresentAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.dialog.MainSettingDialog;
import object.p2pipcam.utils.DatabaseUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import vstc2.nativecaller.NativeCaller;

/**
 * Implements View.OnClickListener so that a single onClick serves the header buttons and the root
 * view of the settings dialog.
 */
public class IpcamClientActivity extends Activity implements View.OnClickListener  {

	private static final String TAG = "IpcamClientActivity";
	/**
	 * Bundle keys written by setPPPPMsgNotifyData and read back by PPPPMsgHandler;
	 * ppppRestartHandler reads the same id key.
	 */
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";

	/**
	 * Static, so it is shared by every instance and written through changerCameraStatus without an
	 * activity reference.
	 */
	private static int cameraStatus;

	/**
	 * Created and registered lazily in onStart only while null, so repeated onStart calls do not
	 * register it twice; unregistered in onDestroy.
	 */
	private AlarmInfoBroadCastReceiver alarmreceiver = null;

	private CameraInfoReceiver receiver = null;

	private ListView cameraListView = null;
	private ImageView imgAddCamera = null;
	private ImageView imgSearchCamera = null;
	private ImageButton muScreen = null;

	/**
	 * In-memory camera rows; each row is a map read with keys such as "cameraid", "camera_user",
	 * "camera_pwd" and "pppp_status".
	 */
	public CameraListAdapter listAdapter = null;

	private DatabaseUtil dbUtil = null;

	/**
	 * Set to true at the start of onDestroy.
	 */
	private boolean bManualExit = false;
	/**
	 * Item ids compared with MenuItem.getItemId in onContextItemSelected.
	 */
	private final static int CONTEXTMENU_DELET_CAMERA = 0;
	private final static int CONTEXTMENU_SETTING_CAMERA = 1;
	private final static int CONTEXTMENU_LOCALPICTURE_CAMERA = 2;
	private final static int CONTEXTMENU_LOCALVIDEO_CAMERA = 3;
	private final static int CONTEXTMENU_REMOTEVIDEO_CAMERA = 4;
	private final static int CONTEXTMENU_LOCALEVENT_CAMERA = 5;
	
	/**
	 * File name under the external storage root; downLoad writes this path and update() reads the
	 * same path, so both must keep using this constant.
	 */
	private static final String UPDATE_SAVENAME = "update.apk";
	private static final String uriUpdate = "https://updates.example/update.xml";
	/**
	 * Both fields are filled by the XML parsing on a worker thread and read later by dialogs on
	 * the UI thread.
	 */
	private String downloadurl = null;
	private String ver = null;

	private ProgressDialog progressDialog = null;

	private ListView addVidiconListView;
	private View addview;
	Context context;
	private LinearLayout ipcammain;
	private BridgeService mBridgeService;
	private PopupWindow popupWindow;
	private PresentAdapter presentadapter;

	/**
	 * Runs after bindService in onCreate. At that point getCameraList has already filled the
	 * adapter, which is why the rows can be copied here.
	 */
	private ServiceConnection mConn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		// Copies only the id, user and password of each adapter row into fresh maps and passes
		// that list to the service together with this activity.
		public void onServiceConnected(ComponentName name, IBinder service) {
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> mapItem = listAdapter.getItemContent(i);
				map.put("cameraid", mapItem.get("cameraid"));
				map.put("camera_user", mapItem.get("camera_user"));
				map.put("camera_pwd", mapItem.get("camera_pwd"));
				listItems.add(map);
			}
			mBridgeService = myBinder.getBridgeService();
			mBridgeService.IpcamClientInitNativeCaller(IpcamClientActivity.this,
					listItems);
		}
	};

	/**
	 * Reached when StartupUpdateCheck finds a newer remote version. It builds a dialog from the
	 * startupdate layout; its positive button starts the download only when external storage is
	 * mounted, otherwise pressing it does nothing.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			final LayoutInflater inflater = LayoutInflater
					.from(IpcamClientActivity.this);
			final View view = inflater.inflate(R.layout.startupdate,null);
			cb = (CheckBox) view.findViewById(R.id.isupdate);
			cb.setText(getResources().getText(R.string.viewupdates));
			AlertDialog.Builder adb = new AlertDialog.Builder(
					IpcamClientActivity.this);
			adb.setTitle(getResources().getText(R.string.update_result));
			adb.setView(view);
			adb.setPositiveButton(getResources().getText(R.string.str_update),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (isSDCardValid()) {
								Log.i("info", "有sd卡");
								// The progress dialog must exist before downLoad, because downLoad
								// calls show() on it and downhandler later updates and dismisses
								// it.
								progressDialog = new ProgressDialog(
										IpcamClientActivity.this);
								progressDialog.setTitle(getResources().getText(
										R.string.downloading));
								progressDialog.setMessage(getResources()
										.getText(R.string.downwait));
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								downLoad(downloadurl);
							}
						}
					});
			adb.setNegativeButton(
					getResources().getText(R.string.str_noupdate),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.i("info", "取消更新");
							dialog.dismiss();
						}
					});
			adb.create().show();
		}
	};
	
	/**
	 * Looks up the row by the id in the message, writes the same name, user and password back with
	 * that id as both old and new id, then restarts the session.
	 */
	private Handler ppppRestartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String did = msg.getData().getString(STR_DID);
			CameraParamsBean cameraParams = listAdapter.getCameraParams(did);
			String user = cameraParams.getUser();
			String pwd = cameraParams.getPwd();

			String name = cameraParams.getName();
			Log.d(TAG, cameraParams.toString());
			// The && short-circuits: the adapter is only touched after the database update
			// succeeds, and the session is only restarted when both report success.
			if (UpdataCamera2db(did, name, did, user, pwd) && 
					listAdapter.UpdateCamera(did, name, did, user, pwd)) {
				Log.d(TAG, "修改 did:" + did + " user:" + user);
				listAdapter.notifyDataSetChanged();
				NativeCaller.StopPPPP(did);
				NativeCaller.StartPPPP(did, user, pwd);
			}
		}
	};

	/**
	 * Message what 0 is a connection status change and what 1 is a camera type change; the value
	 * sits under STR_MSG_PARAM and the camera under STR_DID.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			String did = bd.getString(STR_DID);

			switch (msgType) {
			case 0:
				
				// Other components learn of every status change through this broadcast, even when
				// the adapter reports nothing changed.
				Intent intent = new Intent("camera_status_change");
	        	intent.putExtra("cameraid", did);
	            intent.putExtra("pppp_status", msgParam);
	            sendBroadcast(intent);
				
				// Only when the adapter reports the row's status changed is the list redrawn and
				// the stop check made.
				if (listAdapter.UpdataCameraStatus(did, msgParam)) {
					listAdapter.notifyDataSetChanged();
					// these states end the connection attempt
					switch (msgParam) {
					case 3:
					case 5:
					case 6:
					case 7:
					case 8:
						 NativeCaller.StopPPPP(did);
						 break;
				} 
			}
				break;
			case 1:
				if(listAdapter.UpdataCameraType(did, msgParam))
				{
					 listAdapter.notifyDataSetChanged();
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Lets setPPPPSnapshotNotify request a redraw by message, so notifyDataSetChanged runs on this
	 * handler's thread.
	 */
	private Handler updateListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listAdapter.notifyDataSetChanged();
		}
	};

	private AlertDialog dialog = null;
	private CheckBox cb;
	private boolean isDismiss = false;

	/**
	 * Written by the download thread and read by downhandler to fill the progress dialog.
	 */
	private int fileLength;
private int downloadLength=0;

	// 更新下载
	Handler downhandler = new Handler() {
		
		// Message what values from send(): 0 sets the maximum, 1 shows the percentage, 2
		// dismisses, and 3 dismisses and shows a network error toast.
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// Bytes divided by 1024 twice in integer arithmetic give whole megabytes, so
					// 5,500,000 bytes becomes 5371, then 5.
					progressDialog.setMax(fileLength / 1024/1024);
					break;
				case 1:
					progressDialog.setMessage(""+getResources().getText(R.string.alreadydown)+downloadLength+"%");
					progressDialog.show();
					break;
				case 2:
					progressDialog.dismiss();
					Log.d("info", "下载完成");
					break;
				case 3:
					progressDialog.dismiss();
					Toast.makeText(IpcamClientActivity.this, R.string.nonet,
							Toast.LENGTH_LONG).show();
					Log.d("info", "下载失败");
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Result of a manual update check started from the menu: 0 means not newer, 1 means newer, 2
	 * means failure. Each case first dismisses the spinner that onMenuItemSelected showed.
	 */
	private Handler getHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				IpcamClientActivity.this.vserprogressdialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						IpcamClientActivity.this);
				dialog.setTitle(getResources()
						.getText(R.string.update_result));
				dialog.setMessage(getResources().getText(
						R.string.updateversion));
				dialog.setPositiveButton(
						getResources().getText(R.string.str_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case 1:
				vserprogressdialog.dismiss();
				AlertDialog.Builder adb = new AlertDialog.Builder(
						IpcamClientActivity.this);
				adb.setTitle(getResources().getText(
						R.string.update_result));
				// The message joins the installed version name with the remote version read from
				// the XML into ver.
				adb.setMessage(getResources().getText(
						R.string.updates)
						+ getVersionName()
						+ ","
						+ getText(R.string.updatess)
						+ ver);
				adb.setPositiveButton(
						getResources().getText(R.string.str_update),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (isSDCardValid()) {
									try {
									progressDialog = new ProgressDialog(
											IpcamClientActivity.this);
									progressDialog.setTitle(getResources()
											.getText(R.string.downloading));
									progressDialog.setMessage(getResources()
											.getText(R.string.downwait));
									progressDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									downLoad(downloadurl);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} 
							}
						});
				adb.setNegativeButton(
						getResources().getText(R.string.str_noupdate),
						null);
				adb.create().show();
				break;
			case 2:
				vserprogressdialog.dismiss();
				Toast.makeText(IpcamClientActivity.this, R.string.nonet,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Spinner built in onCreate and shown in onMenuItemSelected just before getUpdate.
	 */
	private ProgressDialog vserprogressdialog = null;
	/**
	 * Back-press state for the exit dialog: timeTag 0 means no press recorded, and 1 means a first
	 * press was recorded at second-of-minute timeOne.
	 */
	private int timeTag = 0, timeOne = 0, timeTwo = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("tag", "IpcamClient onCreate()");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// The network check runs on its own thread; any result that needs UI comes back through
		// updateHandler.
		StartupUpdateCheck r=new StartupUpdateCheck();
		new Thread(r).start();
		findView();
		setControlListener();

		listAdapter = new CameraListAdapter(this,this);
		cameraListView.setAdapter(listAdapter);
		dbUtil = new DatabaseUtil(this);
		getCameraList();

		vserprogressdialog = new ProgressDialog(this);
		vserprogressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		vserprogressdialog.setMessage(getString(R.string.searching_tip));

		// 启动Service
		Intent intent = new Intent();
		intent.setClass(IpcamClientActivity.this, BridgeService.class);
		// BIND_AUTO_CREATE starts the service if needed; mConn.onServiceConnected is called later,
		// not during this call.
		bindService(intent, mConn, BIND_AUTO_CREATE);

		// A "back" broadcast from elsewhere in the app sends this task to the background.
		myreceiver = new MyBroadCast();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("back");
	    registerReceiver(myreceiver, filter);
		
	}
	
 	/**
 	 * Settings dialog built anew on each long press; onClick for R.id.root dismisses it.
 	 */
 	private MainSettingDialog dialog3;
	
	
	public boolean onTouchEvent(MotionEvent event){
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Public entry that opens the same per-camera settings dialog as a long press on a row.
	 */
	public void showSettingPopWindow(int position) {
		showSettingContextMenu(position);
	}
	
	/**
	 * Packs a native notification into a Message so it is handled on PPPPMsgHandler's thread. For
	 * example, type 0 with param 2 arrives as what 0 with msgparam 2 for that camera.
	 */
	public void setPPPPMsgNotifyData(String did, int type, int param) {
		 Log.d(TAG, "type:" + type + " param:" + param); 
		 Bundle bd = new Bundle(); 
		 Message msg = PPPPMsgHandler.obtainMessage();
		 msg.what = type; 
		 bd.putInt(STR_MSG_PARAM, param); 
		 bd.putString(STR_DID, did); 
		 msg.setData(bd);
		 PPPPMsgHandler.sendMessage(msg);
	}

	public static void changerCameraStatus(int cameraStatus) {
		IpcamClientActivity.cameraStatus = cameraStatus;
	}

	/**
	 * Only the first len bytes of bImage are decoded. Undecodable data is logged and dropped;
	 * otherwise the row image is replaced and a redraw is queued, but only if the adapter reports
	 * a change.
	 */
	public void setPPPPSnapshotNotify(String did, byte[] bImage, int len) {  
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);  
		if (bmp == null) {
			Log.d("ddd", "bmp can't be decode...");
		} else { 
			Drawable drawable = new BitmapDrawable(bmp);
		   if(listAdapter.UpdateCameraImage(did, drawable))
				{
					Message msg = new Message();
					updateListHandler.sendMessage(msg);
				}
			}
		}


	/**
	 * Exit confirmation: OK finishes the activity and Cancel clears the back-press state. The key
	 * listener turns two back presses within about three seconds into moveTaskToBack.
	 */
	private void showSureDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.app);
		builder.setMessage(R.string.exit_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				timeTag = 0;
				dialog.dismiss();
			}
		});

		dialog = builder.create();
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				// Example: a first back press at second 10 sets timeTag to 1. A second press at
				// second 12 gives 2 ≤ 3, so the task goes to the background. A second press at
				// second 20 gives 10, so another dialog opens and timeTag stays 1.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Date date = new Date();
					if (timeTag == 0) {
						timeTag = 1;
						timeOne = date.getSeconds();
					} else if (timeTag == 1) {
						timeTwo = date.getSeconds();
						if ((timeTwo - timeOne) <= 3) {
							moveTaskToBack(true);
							timeTag = 0;
							dialog.dismiss();
						} else {
							timeTag = 1;
							showSureDialog(IpcamClientActivity.this);
						}
					}
				}
				// Returning false leaves the key unconsumed, so the dialog still applies its own
				// default back handling.
				return false;
			}
		});
	}
	private void getDismiss(){
	}

	/**
	 * Opens the database, deletes the row for did and closes it again; returns whatever
	 * deleteCamera reports.
	 */
	private boolean delCameraFromdb(String did) {
		boolean bRes = false;
		dbUtil.open();
		if(dbUtil.deleteCamera(did))
		{
			bRes = true;
		}
		dbUtil.close();
		return bRes;
	}

	/**
	 * oldDID selects the row, so one call can change the stored id as well as the name and
	 * credentials.
	 */
	private boolean UpdataCamera2db(String oldDID,String name,String did,String user,String pwd)
	{
		boolean bRes = false;
		dbUtil.open();
		if(dbUtil.updateCamera(oldDID,name,did,user,pwd))
		{
			bRes = true;
		}
		dbUtil.close();
		return bRes;
	}
	
	private void addCamera2db(String name, String did, String user, String pwd) {
		dbUtil.open();
		dbUtil.createCamera(name, did, user, pwd);
		dbUtil.close();
	}

	/**
	 * Columns are read by position (1 name, 2 id, 3 user, 4 password), so the query in
	 * fetchAllCameras must keep that column order.
	 */
	private void getCameraList() {
		dbUtil.open();
		Cursor cursor = dbUtil.fetchAllCameras();
		Log.i("info","---------:"+cursor.getCount());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(1);
				String did = cursor.getString(2);
				String user = cursor.getString(3);
				String pwd = cursor.getString(4);

				// Rows enter the adapter in cursor order, which sets the list order on screen.
				listAdapter.AddCamera(name, did, user, pwd);
			}
			listAdapter.notifyDataSetChanged();
			cursor.close();
		}
		dbUtil.close();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("tag", "IpcamClient onRestart()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("tag", "IpcamClient onStart() 1");

		// The alarm receiver listens for the "com.intent.ALARM" action and the camera info
		// receiver for "object.ipcam.client.camerainforeceiver".
		if(alarmreceiver == null){

			Log.i("info","注册广播");
	           	    alarmreceiver = new AlarmInfoBroadCastReceiver();  
		    	IntentFilter filter = new IntentFilter(); 
		    	filter.addAction("com.intent.ALARM");
		    	registerReceiver(alarmreceiver, filter);		
        }
	 if (receiver == null) {
	        	Log.d("tag", "IpcamClient onStart() 2");
	            receiver = new CameraInfoReceiver();
	            registerReceiver(receiver, new IntentFilter("object.ipcam.client.camerainforeceiver"));
	        }
	}

	@Override
	protected void onDestroy() {
		Log.d("tag", "IpcamClient onDestroy()");
		bManualExit = true;
		
		unregisterReceiver(alarmreceiver);
		unregisterReceiver(receiver);
		unregisterReceiver(myreceiver);
	
		if (mBridgeService != null) {
			mBridgeService.unbindSetNull("IpcamClientActivity");
		}
		unbindService(mConn);
		NativeCaller.Free();
		super.onDestroy();

		Intent intent = new Intent();  
		intent.setClass(IpcamClientActivity.this, BridgeService.class);
		stopService(intent);  
		
	}

	private void setControlListener() {
		muScreen.setOnClickListener(this);
		ipcammain.setOnClickListener(this);
		imgAddCamera.setOnClickListener(this);
		imgSearchCamera.setOnClickListener(this);
		// The adapter owns listItems, and the footer added in findView sits after those rows. A
		// tap at a position equal to or past their count therefore means the add footer.
		cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(position<listAdapter.listItems.size()){
					Map<String, Object> mapItem = listAdapter.getItemContent(position);
					if(mapItem != null)
					{
						// Status 5 does nothing; status 2 opens live playback; any other status
						// starts a connection with the stored credentials.
						int status = (Integer)mapItem.get("pppp_status");
						
						Log.i("info","status:"+status);

						if(status != 5){
							if(status != 2){
								   String did = (String)mapItem.get("cameraid");
						    	String user = (String)mapItem.get("camera_user");
						    	String pwd = (String)mapItem.get("camera_pwd");
						    	NativeCaller.StartPPPP(did, user, pwd);
							}else{
								String name = (String)mapItem.get("camera_name");
						    	String did = (String)mapItem.get("cameraid");
						    	String user = (String)mapItem.get("camera_user");
						    	String pwd = (String)mapItem.get("camera_pwd");
						    	int p2pMode = (Integer) mapItem.get("camera_type");
						    	Intent in = new Intent(IpcamClientActivity.this, PlayActivity.class);
						    	// The same key is put again below with p2pMode; Intent extras
						    	// replace by key, so PlayActivity receives p2pMode, not 1.
						    	in.putExtra("camera_type", 1);
						    	in.putExtra("stream_type", 3);
						    	in.putExtra("camera_name", name);
						    	in.putExtra("cameraid", did);
						    	in.putExtra("camera_user", user);
						    	in.putExtra("camera_pwd", pwd);
						    	in.putExtra("camera_type", p2pMode);
						    	Log.d("info", position+"<<<<<<<<<");
						    	in.putExtra("position",position+"");
						    	// Request code 2 is matched in onActivityResult to take back a
						    	// snapshot for this row.
						    	startActivityForResult(in, 2);
							}
						}
					}
				}else{
					showAddActivity();
				}
			}
		});

		cameraListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				showSettingContextMenu(position);
				return false;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2)
		{
			if(resultCode == 2)
			{
				Bitmap btmp = data.getParcelableExtra("bmp");
				String did = data.getStringExtra("did");
				
				Drawable drawable = new BitmapDrawable(btmp);
				if(listAdapter.UpdateCameraImage(did, drawable))
				{
					listAdapter.notifyDataSetChanged();
				}
				if(existSdcard())
				{
					// The thumbnail is saved to the card only while external storage is mounted.
					saveBmpToSDcard(did, btmp);
				}
			}
		}else if(requestCode == 200){
			if(data.hasExtra("DID")){
				Log.i("info","Client接收数据刷新list");
				int backPosition = data.getIntExtra("backPosition", 0);
				String backDid = data.getStringExtra("DID");
				// The camera leaves the adapter and its session is stopped before the list is
				// redrawn.
				listAdapter.delCamera(backDid);
				NativeCaller.StopPPPP(backDid);
				listAdapter.notifyDataSetChanged();
				// Each of the five static PresentAdapter lists drops index backPosition only if it
				// is long enough. For backPosition 3, a list of size 3 is left alone and a list of
				// size 5 loses its fourth item.
				if(PresentAdapter.list.size()>backPosition&&PresentAdapter.list.get(backPosition)!=null){
					PresentAdapter.list.remove(backPosition);
				}
				if(PresentAdapter.list1.size()>backPosition&&PresentAdapter.list1.get(backPosition)!=null){
					PresentAdapter.list1.remove(backPosition);
				}
				if(PresentAdapter.list2.size()>backPosition&&PresentAdapter.list2.get(backPosition)!=null){
					PresentAdapter.list2.remove(backPosition);
				}
				if(PresentAdapter.list3.size()>backPosition&&PresentAdapter.list3.get(backPosition)!=null){
					PresentAdapter.list3.remove(backPosition);
				}
				if(PresentAdapter.list4.size()>backPosition&&PresentAdapter.list4.get(backPosition)!=null){
					PresentAdapter.list4.remove(backPosition);
				}
			}
		
			Log.i("info","接受的数\ufffd?"+data.getStringExtra("DID"));
		}
		
	}
	

	/**
	 * Writes ipcam/pic/<did>.jpg at JPEG quality 80 under external storage, replacing any earlier
	 * file of that name. The path is recorded in the database only when no first picture exists
	 * for did. Any exception is printed and ignored.
	 */
	private void saveBmpToSDcard(String did, Bitmap bitmap) {
		File div = new File(Environment.getExternalStorageDirectory()
				, "ipcam/pic");
		if (!div.exists()) {
			div.mkdirs();
		}

		try {
			File file = new File(div, did + ".jpg");

			FileOutputStream fos = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
				fos.flush();
				dbUtil.open();
				Cursor cursor = dbUtil.queryFirstpic(did);
				// An empty query result means no first picture is stored for this camera yet.
				if(cursor.getCount()<=0){
					Log.d("tag","还没有图片，则保\ufffd?");
					String path = file.getAbsolutePath();
					dbUtil.addFirstpic(did,path);
				}
				cursor.close();
				dbUtil.close();
			}
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean existSdcard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	private void noPicInCameinfo(){
		Toast.makeText(this, getResources().getText(R.string.localpic_no), Toast.LENGTH_LONG).show();
	}
	private void noVideoInfo(){
		Toast.makeText(this, getResources().getText(R.string.no_video), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The dialog's callback gives the chosen index and the number of items shown. With 4 items the
	 * order is settings, local media, remote playback and alarm log; otherwise it is settings,
	 * local media and alarm log.
	 */
	private void showSettingContextMenu(final int position) {
		Log.i("info","showSettingContextMenu+==="+position);
		int width  = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();

		Log.d("tag", "long position"+position);
		final Map<String,Object> mapItem = listAdapter.getItemCamera(position);
		// The status is read once, when the dialog opens; later status changes do not affect the
		// choices made in this dialog.
		final int status = (Integer) mapItem.get("pppp_status");
		
		dialog3 = new MainSettingDialog(this, width, height,status);
		dialog3.mRoot.setOnClickListener(this);
		dialog3.setOnClickListener(new MainSettingDialog.OnListener() {
			
			public void onItemClick(int itemposition, int count) {
				Log.i("info","count"+count);
				if(count==4){
					switch (itemposition) {
					case 0:
						String did = (String) mapItem.get("cameraid");
				    	String name = (String)mapItem.get("camera_name");
				    	String user = (String)mapItem.get("camera_user");
				    	String pwd = (String)mapItem.get("camera_pwd");
				    	String staus = ""+mapItem.get("pppp_status");
				    	Intent intent = new Intent(IpcamClientActivity.this,SettingActivity.class);
				    	intent.putExtra("cameraid",did);
				    	intent.putExtra("camera_name",name);
				    	intent.putExtra("camera_user",user);
				    	intent.putExtra("camera_pwd",pwd);
				    	intent.putExtra("status",staus);
				    	intent.putExtra("selectPosition",position);
				    	// Request code 200 ties the result to the removal handling in
				    	// onActivityResult.
				    	startActivityForResult(intent,200);
						break;
					case 1:
						Intent intentpic = new Intent(IpcamClientActivity.this,LocalPicOrVedioList.class);
						String name2 = (String) mapItem.get("camera_name");
						String did2 = (String) mapItem.get("cameraid");
						// The local media list opens only when the database holds a picture or a
						// video for this camera; otherwise a toast says there is nothing.
						if(checkHavePicInDb(did2) || checkHaveVideoInDb(did2)){
							intentpic.putExtra("camera_name", name2);
							intentpic.putExtra("cameraid", did2);
							startActivity(intentpic);
						}else{
							noPicInCameinfo();
						}
						break;
					case 2:
						// Remote playback is offered only for status 2; any other status shows an
						// offline toast.
						if(status==2){
							String name5 = (String) mapItem.get("camera_name");
							String did5 = (String) mapItem.get("cameraid");
							String user5 = (String) mapItem.get("camera_user");
							String pwd5 = (String) mapItem.get("camera_pwd");
							Intent intentvid = new Intent(IpcamClientActivity.this,PlayBackTFActivity.class);
							intentvid.putExtra("camera_name", name5);
							intentvid.putExtra("cameraid", did5);
							intentvid.putExtra("camera_pwd", pwd5);
							intentvid.putExtra("camera_user", user5);
							Log.i("info","camera_user:"+user5);
							startActivity(intentvid);
						}else{
							Log.i("info","不在线");
							Toast.makeText(IpcamClientActivity.this, getResources().getString(R.string.remote_video_offline), Toast.LENGTH_SHORT).show();
						}
						break;			    
					case 3:  
						String name4 = (String) mapItem.get("camera_name");
						String did4 = (String) mapItem.get("cameraid");
						String user4 = (String) mapItem.get("camera_user");
						String pwd4 = (String) mapItem.get("camera_pwd");
						int p2pMode = (Integer) mapItem.get("camera_type");
					  	// The position travels as a string, as it does for PlayActivity.
					  	String pos=position+"";
					  	Intent intentevent = new Intent(IpcamClientActivity.this,AlarmLogActivity.class);
					    intentevent.putExtra("camera_type", p2pMode);
					    intentevent.putExtra("cameraid", did4);
					    intentevent.putExtra("camera_name", name4);
					    intentevent.putExtra("stream_type", 3);
					    intentevent.putExtra("position", pos);
						startActivity(intentevent);
						Log.i("info","statue:"+status+"goAlaymLogActivity:"+"---name:"+name4+"did:"+did4+"p2pMode:"+p2pMode+"pos:"+pos+"!!!"+3);
						break;
					default:
						break;
					 }	
				}else{
					switch (itemposition) {
					case 0:
						String did = (String) mapItem.get("cameraid");
				    	String name = (String)mapItem.get("camera_name");
				    	String user = (String)mapItem.get("camera_user");
				    	String pwd = (String)mapItem.get("camera_pwd");
				    	String staus = ""+mapItem.get("pppp_status");
				    	Intent intent = new Intent(IpcamClientActivity.this,SettingActivity.class);
				    	intent.putExtra("cameraid",did);
				    	intent.putExtra("camera_name",name);
				    	intent.putExtra("camera_user",user);
				    	intent.putExtra("camera_pwd",pwd);
				    	intent.putExtra("status",staus);
				    	intent.putExtra("selectPosition",position);
				    	Log.i("info","离线status:"+staus);
				    	startActivityForResult(intent,200);
						break;
					case 1:
						Intent intentpic = new Intent(IpcamClientActivity.this,LocalPicOrVedioList.class);
						String did2 = (String) mapItem.get("cameraid");
						String name2 = (String) mapItem.get("camera_name");
						if(checkHavePicInDb(did2) || checkHaveVideoInDb(did2)){
							intentpic.putExtra("camera_name", name2);
							intentpic.putExtra("cameraid", did2);
							startActivity(intentpic);
						}else{
							noPicInCameinfo();
						}
						break;
					case 2:  
						String name4 = (String) mapItem.get("camera_name");
						String did4 = (String) mapItem.get("cameraid");
						String user4 = (String) mapItem.get("camera_user");
						String pwd4 = (String) mapItem.get("camera_pwd");
					    Intent intentevent = new Intent(IpcamClientActivity.this,AlarmLogActivity.class);
					    intentevent.putExtra("cameraid", did4);
					    intentevent.putExtra("camera_name", name4);
						startActivity(intentevent);
						Log.i("info","statue:"+status+"000goAlaymLogActivity:"+"---name:"+name4+"did:"+did4+"user:"+user4);
						break;
					default:
						break;
					 }	
				}
			}
		});
		dialog3.show();
	}

	  /**
	   * Opens the database, counts the videos stored for did and closes it again; true means at
	   * least one.
	   */
	  private boolean checkHaveVideoInDb(String did){
	    	dbUtil.open();
			Cursor cursor = dbUtil.queryAllVideo(did);
			boolean have = cursor.getCount()>0;
			cursor.close();
			dbUtil.close();
			return have;
		}
	    /**
	     * Same pattern as checkHaveVideoInDb, using the picture query.
	     */
	    private boolean checkHavePicInDb(String did){
	    	dbUtil.open();
			Cursor cursor =dbUtil.queryAllPicture(did);
			boolean have = cursor.getCount()>0;
			cursor.close();
			dbUtil.close();
			return have;
		}
	 /**
	  * Starts PlayActivity with the caller's camera and stream types and the row's name, id and
	  * credentials; no result is expected back.
	  */
	 protected void startPlayActivity(int cameraType, int streamType, Map<String, Object> mapItem)
	    {
	    	String name = (String) mapItem.get("camera_name");
	    	String did = (String) mapItem.get("cameraid");
	    	String user = (String) mapItem.get("camera_user");
	    	String pwd = (String) mapItem.get("camera_pwd");

	    	Intent in = new Intent(IpcamClientActivity.this,PlayActivity.class);
	    	in.putExtra("camera_type", cameraType);
	    	in.putExtra("stream_type", streamType);
	    	in.putExtra("camera_name", name);
	    	in.putExtra("cameraid", did);
	    	in.putExtra("camera_user", user);
	    	in.putExtra("camera_pwd", pwd);

	    	startActivity(in);
	    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 创建MENU
		menu.add(0, MENU_ID_ABOUT, 0, R.string.str_about).setIcon(R.drawable.info);
		menu.add(0, MENU_ID_EXIT, 0, R.string.exit).setIcon(R.drawable.content_remove);
		return super.onCreateOptionsMenu(menu);
	}

	private final static int MENU_ID_UPDATE = 100;
	private final static int MENU_ID_SEARCH = 101;
	private final static int MENU_ID_ABOUT = 102;
	private final static int MENU_ID_EXIT = 103;

	private boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Shows the progress dialog on the calling thread, then downloads on a new thread. The file
	 * goes to UPDATE_SAVENAME under external storage, and progress is reported through send().
	 * When the body ends, down() continues on downhandler's thread.
	 */
	private void downLoad(final String url) {
		progressDialog.show();

		new Thread() {
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = http.execute(get);
					HttpEntity entity = response.getEntity();
					// getContentLength returns -1 when the server sends no length; the cast keeps
					// that value.
					fileLength = (int) entity.getContentLength();
					InputStream is = entity.getContent();
					// The download is abandoned only when there is no length and also no stream.
					if (fileLength <= 0 && is == null) {
						send(3);
						return;
					}

					File file = new File(Environment
							.getExternalStorageDirectory().getPath(),
							UPDATE_SAVENAME);
					FileOutputStream fos = new FileOutputStream(file);
					int count = 0;
					// 读取流大小
					byte[] buf = new byte[1024 * 1024];
					// 计算进度
					downloadLength=0;
					 send(0);
					 
					while (true) {
						int len = is.read(buf);
						if (len == -1)
							break;
						fos.write(buf, 0, len);
						count += len;
						// The product is taken in long so that a large count times 100 cannot
						// overflow int. Example: 1,000,000 of 4,000,000 bytes gives 25; an unknown
						// length gives 0.
						downloadLength = fileLength > 0 ? (int) (count * 100L / fileLength) : 0;
						send(1);
					}
					fos.flush();
					fos.close();
					down();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					send(3);
				} catch (IOException e) {
					e.printStackTrace();
					send(3);
				}
			}
		}.start();
	}

	/**
	 * Posting to downhandler moves the dialog cancel, the toast and the install onto that
	 * handler's thread.
	 */
	void down() {
		downhandler.post(new Runnable() {
			public void run() {
				progressDialog.cancel();
				Toast.makeText(
						IpcamClientActivity.this,
						getResources().getText(
								R.string.downloadinstall), Toast.LENGTH_LONG).show();
				update();
			}
		});
	}

	void update() {
		Log.i("info", "\ufffd?\ufffd\ufffd安装!");
		File file = new File(
				Environment.getExternalStorageDirectory().getPath(),
				UPDATE_SAVENAME);
		// A file that fails the signature check is deleted and the installer is never opened.
		if (!hasSameSignature(file)) {
			Log.d("info", "apk signature mismatch");
			file.delete();
			return;
		}
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Each call sends a fresh Message whose what is i, so downhandler sees the codes in the order
	 * they were sent.
	 */
	private void send(int i) {
		Message msg = new Message();
		msg.what = i;
		downhandler.sendMessage(msg);
	}

	/**
	 * Returns true only when the APK parses, carries signatures and names this app's package, and
	 * its signature array equals the installed one element by element. Any missing piece, or a
	 * missing installed package, gives false.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Manual check with a 6 second connect timeout. It reads ver and downloadurl from the first
	 * "JSZXSM" element and reports through getHandler: 0 when the remote version is not newer, 1
	 * when it is, 2 on any failure.
	 */
	private void getUpdate() {
		new Thread() {
			public void run() {
				try {
					Log.i("info", "getUpdate()");
					URL url = new URL(uriUpdate);
					HttpURLConnection http = (HttpURLConnection) url
							.openConnection();
					http.setRequestMethod("GET");
					http.setConnectTimeout(6000);
					int code = http.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream is = http.getInputStream();
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder builder;
						try {
							builder = factory.newDocumentBuilder();

							Document document = builder.parse(is);
							Element em = (Element) document.getElementsByTagName(
									"JSZXSM").item(0);
							ver = em.getElementsByTagName("ver").item(0)
									.getFirstChild().getNodeValue();
							downloadurl = em
									.getElementsByTagName("downloadurl")
									.item(0).getFirstChild().getNodeValue();
							
							// compareVersion ≤ 0 is treated as "not newer", so an equal version
							// also gives message 0.
							if (AboutActivity.compareVersion(ver, getVersionName()) <= 0) {
								Message msg = new Message();
								msg.what = 0;
								getHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 1;
								getHandler.sendMessage(msg);
							}
						} catch (SAXException | NullPointerException e) {
							e.printStackTrace();
							getHandler.sendEmptyMessage(2);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							getHandler.sendEmptyMessage(2);
						}

					} else {
						getHandler.sendEmptyMessage(2);
					}
					// Only reached when no exception was thrown; the error paths skip the
					// disconnect.
					http.disconnect();

				} catch (MalformedURLException e) {
					e.printStackTrace();
					getHandler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					getHandler.sendEmptyMessage(2);
				}
			}
		}.start();

	}
	
	/**
	 * Returns null if the package manager cannot find this app's own package.
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		String version = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_UPDATE:
			vserprogressdialog.show();
			getUpdate();
			break;
		case MENU_ID_SEARCH:
			showSearchActivity();
			break;
		case MENU_ID_ABOUT:
			showAbout();
			break;
		// Exit calls finish and then falls through to the default branch, which returns the
		// superclass result.
		case MENU_ID_EXIT:
			finish();
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	private void showSearchActivity() {
		Intent in = new Intent(IpcamClientActivity.this, SearchActivity.class);
		startActivity(in);
	}

	private void showAbout() {
		Intent intent = new Intent(IpcamClientActivity.this,AboutActivity.class);
		startActivity(intent);
	}
	
	private void showAddActivity() {
		Log.d(TAG, "showAddActivity() 1");
		Intent in = new Intent(IpcamClientActivity.this, AddCameraActivity.class);
		startActivity(in);
		Log.d(TAG, "showAddActivity() 2");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The adapter row is found from the position of the context menu target; a missing row
		// returns false.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = menuInfo.position;
		Map<String, Object> mapItem = listAdapter.getItemContent(pos);
		if (mapItem == null)
			return false;
		int status = (Integer)mapItem.get("pppp_status");

		switch (item.getItemId()) {
		case CONTEXTMENU_SETTING_CAMERA:
			String did = (String) mapItem.get("cameraid");
			String name = (String) mapItem.get("camera_name");
			String user = (String) mapItem.get("camera_user");
			String pwd = (String) mapItem.get("camera_pwd");
			String staus = ""+mapItem.get("pppp_status");
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("cameraid", did);
			intent.putExtra("camera_name", name);
			intent.putExtra("camera_user", user);
			intent.putExtra("camera_pwd", pwd);
			intent.putExtra("status",staus);
			startActivity(intent);
			return true;
		case CONTEXTMENU_LOCALPICTURE_CAMERA:
			Intent intentpic = new Intent(this,LocalPicOrVedioList.class);
			String did2 = (String) mapItem.get("cameraid");
			String name2 = (String) mapItem.get("camera_name");
			intentpic.putExtra("cameraid", did2);
			intentpic.putExtra("camera_name", name2);
			startActivity(intentpic);
			return true;
		case CONTEXTMENU_LOCALVIDEO_CAMERA:
			String name3 = (String) mapItem.get("camera_name");
			String did3 = (String) mapItem.get("cameraid");
			String user2 = (String) mapItem.get("camera_user");
			String pwd2 = (String) mapItem.get("camera_pwd");
			
			Intent intentvideo = new Intent(this,LocalPicOrVedioList.class);
			intentvideo.putExtra("camera_name", name3);
			intentvideo.putExtra("cameraid", did3);
			intentvideo.putExtra("camera_user", user2);
			intentvideo.putExtra("camera_pwd", pwd2);
			startActivity(intentvideo);
			return true;
		case CONTEXTMENU_REMOTEVIDEO_CAMERA:
			// Remote playback needs status 2; otherwise the offline toast is shown and the item
			// still counts as handled.
			if(status==2){
				String name4 = (String) mapItem.get("camera_name");
				String did4 = (String) mapItem.get("cameraid");
				String user4 = (String) mapItem.get("camera_user");
				String pwd4 = (String) mapItem.get("camera_pwd");
				Intent intentvideo2 = new Intent(this,PlayBackTFActivity.class);
				intentvideo2.putExtra("camera_name", name4);
				intentvideo2.putExtra("cameraid", did4);
				intentvideo2.putExtra("camera_pwd", pwd4);
				intentvideo2.putExtra("camera_user", user4);
				startActivity(intentvideo2);
			}else{
				Toast.makeText(this, getResources().getString(R.string.remote_video_offline), Toast.LENGTH_SHORT).show();
			}
			return true;
		case CONTEXTMENU_LOCALEVENT_CAMERA:
			Intent intentevent = new Intent(this,AlarmActivity.class);
			// The alarm screen receives the whole list of rows, not only the selected camera.
			intentevent.putExtra("listcamera", listAdapter.getListItems());
			startActivity(intentevent);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	private void findView() {
		ipcammain = (LinearLayout)findViewById(R.id.ipcammain);
		imgAddCamera = (ImageView) findViewById(R.id.imgAddDevice);
		imgSearchCamera = (ImageView) findViewById(R.id.imgSearchDevice);
		cameraListView = (ListView) findViewById(R.id.listviewCamera);
		muScreen = (ImageButton) findViewById(R.id.ptz_vert_muscreen);
		
		// The footer view is added after every camera row and takes the position just past the
		// last row.
		addview =	getLayoutInflater().inflate(R.layout.addvidicon_listitem,null);
		
		cameraListView.addFooterView(addview);
		RelativeLayout topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relativeLayout);
		// The header background tiles top_bg in both directions instead of stretching it.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.top_bg);
	    BitmapDrawable drawable = new BitmapDrawable(bitmap);
	    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	    drawable.setDither(true);
	    topRelativeLayout.setBackgroundDrawable(drawable);	
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("tag", "onKeyDown 1");
		// Every back press opens the exit dialog; when one was built before, the press counter is
		// reset first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null) {
				timeTag = 0;
			}
			showSureDialog(IpcamClientActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	private boolean ismuScreen=false;
	/**
	 * For the multi-view button, the list rows and the static statuslist are matched by camera id,
	 * in list order. Example: list [A,B,C] and statuslist [C,A] give ids [A,C] and positions
	 * [1,0]. An empty match shows an alert instead of opening PlayActivity_four.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ptz_vert_muscreen:
			Log.i("info", "进入4画面按钮");
			Log.i("info", "在线相机数量:"+CameraListAdapter.statuslist.size());
			Log.i("info", "listItems.size():"+listAdapter.listItems.size());
			ArrayList<String> didList=new ArrayList<String>();
			ArrayList<String> nameList=new ArrayList<String>();
			ArrayList<Integer> positionList=new ArrayList<Integer>();
			ArrayList<Integer> stypeList=new ArrayList<Integer>();
			didList.clear();
			nameList.clear();
			positionList.clear();
			stypeList.clear();
			for(int k=0;k<listAdapter.listItems.size();k++){
				for(int n=0;n<CameraListAdapter.statuslist.size();n++){
					if(listAdapter.listItems.get(k).get("cameraid").equals(CameraListAdapter.statuslist.get(n).get("cameraid"))){
						didList.add(""+CameraListAdapter.statuslist.get(n).get("cameraid"));
						nameList.add(""+CameraListAdapter.statuslist.get(n).get("camera_name"));
						int cameraType = (Integer) CameraListAdapter.statuslist.get(n).get("camera_type");
						stypeList.add(cameraType);
						// n is the index in statuslist, not in the camera list.
						positionList.add(n);
					}
				}
			}
			Log.i("info", "didList:---"+didList);
			if(didList.size()!=0){
				Intent intent =new Intent(this,PlayActivity_four.class);
				intent.putStringArrayListExtra("didlist", didList);
				intent.putStringArrayListExtra("namelist", nameList);
				intent.putIntegerArrayListExtra("positionlist", positionList);
				intent.putIntegerArrayListExtra("stypelist", stypeList);
				startActivity(intent);
				break;
			}else{
				new AlertDialog.Builder(this).setMessage(R.string.alert_no).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				break;
			}
			
		case R.id.imgAddDevice:
			Log.d(TAG, "imgAddCamera 1");
			showAddActivity();
			break;
		case R.id.imgSearchDevice:
			showSearchActivity();
			break;
		// Tapping the root view of the settings dialog closes it when it is showing.
		case R.id.root:
			if(dialog3.isShowing()){
				dialog3.dismiss();
			}
			break;
		}
	}
	
	/**
	 * Only logs the camera id; strResult is not used.
	 */
	public void CallBack_CameraStatusParams(String did, String strResult) {
		Log.d("ddd", "==" + did);
	}

	/**
	 * Startup check with a 3 second connect timeout. It reads the first "PnPCam" element and posts
	 * to updateHandler only when the remote version is newer. Every failure is just logged, so the
	 * user sees nothing.
	 */
	class StartupUpdateCheck implements Runnable {
		
		@Override
		public void run() {
			try {
				Log.i("info", "run()++\ufffd?\ufffd\ufffd更新");
				URL url = new URL(uriUpdate);
				HttpURLConnection http = (HttpURLConnection) url.openConnection();
				http.setRequestMethod("GET");
				http.setConnectTimeout(3000);
				int code = http.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					Log.i("info", "网络正常，开始检查版本");
					InputStream is = http.getInputStream();
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(is);
					Element em = (Element) document.getElementsByTagName("PnPCam").item(0);
					ver = em.getElementsByTagName("ver").item(0).getFirstChild().getNodeValue();
					downloadurl = em.getElementsByTagName("downloadurl").item(0).getFirstChild().getNodeValue();
					if (AboutActivity.compareVersion(ver, getVersionName()) <= 0) {
						Log.i("info", "?");
					} else {
						Log.i("info", "有新版本\ufffd?\ufffd\ufffd更新");
						Message msg = new Message();
						updateHandler.sendMessage(msg);
					}
				}
				http.disconnect();
				Log.i("info", "catch---start0");
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
				Log.i("info", "catch---start");
			}
			catch (ParserConfigurationException e) {
				Log.i("info", "catch---start1");
				e.printStackTrace();
			}
			catch (SAXException | NullPointerException e) {
				Log.i("info", "catch---start2");
				e.printStackTrace();
			}
			catch (IOException e) {
				Log.i("info", "网络异常，\ufffd?出检测更新！");
			}
		}
	}

	/**
	 * camera_option decides the action: 2 edits the database and the list, 3 edits only the list,
	 * and any other value adds a camera. A missing option falls back to 0xFFFF and the broadcast
	 * is ignored.
	 */
	class CameraInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int option = intent.getIntExtra("camera_option",0xFFFF);
            if (option != 0xFFFF) {
            	Log.i("info",  "option:"+option);
                String name = intent.getStringExtra("camera_name");
                String did = intent.getStringExtra("cameraid");
                String user = intent.getStringExtra("camera_user");
                String pwd = intent.getStringExtra("camera_pwd");

                if (option == 2) {
                    Log.d("info", "EDIT_CAMERA");
                    String strOldDID = intent.getStringExtra("camera_old_id");
                    // The database is updated first; the list changes and the session restarts
                    // only if both steps succeed.
                    if(UpdataCamera2db(strOldDID, name, did, user, pwd) && 
        					listAdapter.UpdateCamera(strOldDID, name, did, user, pwd) ){
                    	Log.d("info", "修改 did:" + did + " user:" + user);
        				listAdapter.notifyDataSetChanged();
        				NativeCaller.StopPPPP(did);
        				NativeCaller.StartPPPP(did, user, pwd);
        			}
                    
                }
                else if(option == 3){
                	Log.d("info", "CHANGE_CAMERA_USER");
                	String strOldDID = intent.getStringExtra("camera_old_id");
                	// This path changes the in-memory row only; the database is not written.
                	boolean bRes = listAdapter.UpdateCamera(strOldDID, name, did, user, pwd);
        			if(bRes) {
        				Log.d(TAG, "did:" + did + " user:" + user);
        				listAdapter.notifyDataSetChanged();
        				NativeCaller.StopPPPP(did);
        				NativeCaller.StartPPPP(did, user, pwd);
        				
        			}
                }
                else {
                	Log.d("info", "ADD");
                	// The camera is saved to the database and its session started only when the
                	// adapter accepts the new row.
                	boolean bRes = listAdapter.AddCamera(name, did, user, pwd);
                	if(bRes){
                			listAdapter.notifyDataSetChanged();
        			addCamera2db(name, did, user, pwd);
        			NativeCaller.StartPPPP(did, user, pwd);
        				
        			}
                }
            }
         
        }

    }
	
private  MyBroadCast myreceiver;
	
	/**
	 * Handles the "back" action registered in onCreate by moving the whole task to the background
	 * without finishing the activity.
	 */
	private class MyBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			moveTaskToBack(true);
		}
		
	}
	
}
