/*
 * Shows live video from a list of devices in pages of four tiles, and moves between pages with a
 * MyScrollLayout. getDataFormater reads the device lists from the Intent, getDID splits the IDs
 * into the static startUID page map, and startdid holds the IDs of the page on screen. At startup
 * StreamStarter binds BridgeService, whose connection callback starts the page-0 streams; on later
 * pages onScreenChange stops the old streams and starts the new ones. Each frame goes from
 * setVideoData to an mhandler, which starts a FrameDecoder thread; the decoder scales a bitmap and
 * a pahandler shows it on the main thread, where the stype-2 countdown also starts. Clicking a
 * tile opens PlayActivity for that one device and closes this screen.
 */
package object.vstc2.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.jszxsm.client.R;
import object.p2pipcam.customComponent.MyScrollLayout;

import vstc2.nativecaller.NativeCaller;

/**
 * Tile slots 0 to 3 use parallel sets of fields and handlers. A slot k on page p always stands for
 * didList entry p*4+k, so every lookup recomputes that index from currentView.
 */
@SuppressLint("ShowToast")
public class PlayActivity_four extends Activity implements
		View.OnClickListener, MyScrollLayout.OnScreenChangeListener,
		OnKeyListener {
	/**
	 * Holds one RelativeLayout child per page, added in page order, so child index equals page
	 * index for bindPage.
	 */
	private MyScrollLayout myScroll;
	/**
	 * Built by setParams for the four tile positions, in the order top-left, top-right,
	 * bottom-left, bottom-right.
	 */
	private RelativeLayout.LayoutParams relativeparams, relativeparams1,
			relativeparams2, relativeparams3;
	/**
	 * startdid is the list of IDs streaming on the current page. After a page change it is the
	 * same list object stored in startUID for that page.
	 */
	private ArrayList<String> nameList, didList, startdid;
	/**
	 * Read from the Intent; each entry is parallel to didList.
	 */
	private ArrayList<Integer> positionList, stypeList;
	private Map<String, Object> map;
	/**
	 * The suffix picks the slot: no suffix is slot 0, 1 to 3 are the others. par is the loading
	 * spinner, tv the countdown text and tvname the device name.
	 */
	private ProgressBar par, par1, par2, par3;
	private TextView tv, tv1, tv2, tv3;
	private TextView tvname, tvname1, tvname2, tvname3;
	/**
	 * The ID of the last frame accepted for each slot. The matching pahandler draws only while
	 * that ID is still in startdid.
	 */
	private String strDID = null, strDID1 = null, strDID2 = null, strDID3 = null;
	// Stream type passed to startLivestream1 and used for the pages started directly.
	private int streamType = 10; // 设置码流

	private ImageView imgViewOne;
	private ImageView imgViewTwo;
	private ImageView imgViewThree;
	private ImageView imgViewFour;
	private Button btnBack;

	/**
	 * currentView is the page on screen; totalView is the page count, the ceiling of
	 * didList.size() / 4.
	 */
	private int currentView = 0;
	private int totalView = 0;
	/**
	 * The display size read in onCreate. Tile sizes and decoded bitmap sizes are derived from it.
	 */
	private int width = 0, height = 0;
	private Context mContext;
	private BridgeService mBridgeService;
	/**
	 * Counts StreamStarter passes on page 0. While it is 0, the service is bound instead of
	 * starting streams directly.
	 */
	public int n = 0;
	private static final float APP_PAGE_SIZE = 4.0f;

	public MyHandler myHandler;

	/**
	 * The last frame for slot 0, written by setVideoData and read by the FrameDecoder thread it
	 * starts.
	 */
	public byte[] videodata = null;
	public int videoDataLen = 0;
	public int nVideoWidth = 0;
	public int nVideoHeight = 0;
	private Bitmap bitmap = null;
	private Bitmap bitmap1 = null;
	private Bitmap bitmap2 = null;
	private Bitmap bitmap3 = null;
	/**
	 * Selects the decode path. 0 decodes the bytes with BitmapFactory, 1 converts raw frame data
	 * to RGB_565, and any other value, such as the initial 2, decodes nothing.
	 */
	private int dataType = 2;

	/**
	 * The same frame fields for slot 1, read by FrameDecoder1.
	 */
	public byte[] videodata1 = null;
	public int videoDataLen1 = 0;
	public int nVideoWidth1 = 0;
	public int nVideoHeight1 = 0;
	private int dataType1 = 2;

	/**
	 * The same frame fields for slot 2, read by FrameDecoder2.
	 */
	public byte[] videodata2 = null;
	public int videoDataLen2 = 0;
	public int nVideoWidth2 = 0;
	public int nVideoHeight2 = 0;
	private int dataType2 = 2;

	/**
	 * The same frame fields for slot 3, read by FrameDecoder3.
	 */
	public byte[] videodata3 = null;
	public int videoDataLen3 = 0;
	public int nVideoWidth3 = 0;
	public int nVideoHeight3 = 0;
	private int dataType3 = 2;

	/**
	 * Seconds left on each slot's countdown. onScreenChange resets them to 180.
	 */
	private int totalTime = 180;
	private int totalTime1 = 180;
	private int totalTime2 = 180;
	private int totalTime3 = 180;

	/**
	 * True once a slot's countdown has a tick posted. overTime and onScreenChange clear it.
	 */
	private boolean bTimeoutStarted = false;
	private boolean bTimeoutStarted1 = false;
	private boolean bTimeoutStarted2 = false;
	private boolean bTimeoutStarted3 = false;
	
	// Static, so every instance shares one page map. getDID builds it at start and on each page
	// change, and it is cleared when streams are stopped.
	private  static  Map<Integer, ArrayList<String>> startUID; //所有的did
	private DataLoading dataLoad;
	
	/**
	 * Receives the BridgeService binder once StreamStarter binds. Streams for the first page start
	 * only from here.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast only works for a binder returned by BridgeService itself.
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			mBridgeService = myBinder.getBridgeService();
			// Passes this activity, the page-0 IDs and streamType. A return of 0 makes the
			// device-not-online toast appear.
			if (mBridgeService.startLivestream1(PlayActivity_four.this,startdid,streamType) == 0) {// 如果监视视频放像
				Toast.makeText(getApplicationContext(),
						R.string.device_not_on_line, Toast.LENGTH_SHORT).show();// 显示设备没有上线
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Read once here. setParams and the frame decoders use these values for every tile.
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		height = this.getWindowManager().getDefaultDisplay().getHeight();
		setContentView(R.layout.play_four);

		// Order matters: addLayout reads didList and adds to myScroll, so getDataFormater and
		// findView must run first. Only the first page is built here.
		getDataFormater();
		findView();
		addLayout();
		setOnListener();
		dataLoad = new DataLoading();
		// myHandler must exist before MyThread sends to it after its 3 s sleep, or the send would
		// hit a null field.
		myHandler = new MyHandler(this, 1);
		MyThread m = new MyThread();
		new Thread(m).start();
		
		// StreamStarter reads startdid and startUID, both filled by getDataFormater above.
		StreamStarter s = new StreamStarter();
		new Thread(s).start();
	}
	
	@Override
	protected void onDestroy() {
		// Stops every stream of the current page, then sets all four ishandler flags so no
		// countdown tick reposts itself.
		Log.d("PlayActivity_four", "onDestory().................");

		for (int i = 0; i < startdid.size(); i++) {
			NativeCaller.StopPPPPLivestream(startdid.get(i));
		}
		ishandler = true;
		ishandler1 = true;
		ishandler2 = true;
		ishandler3 = true;
		
		// startUID is static, so clearing it here also empties the map for any other instance.
		startUID.clear();
		super.onDestroy();
		// A tile click has already unbound the service and set isClick, so the unbind is skipped
		// here to avoid doing it twice.
		if(!isClick){
			if (mBridgeService != null) {
				mBridgeService.unbindSetNull("PlayActivity_four");
			}
			unbindService(conn);
		}
	}
	
	/**
	 * Stops the page streams and unbinds, with no isClick check. mBridgeService must already be
	 * set by onServiceConnected, or the unbind call fails.
	 */
	void stop(){
		for (int i = 0; i < startdid.size(); i++) {
			NativeCaller.StopPPPPLivestream(startdid.get(i));
		}
		ishandler = true;
		ishandler1 = true;
		ishandler2 = true;
		ishandler3 = true;
		
		startUID.clear();
		mBridgeService.unbindSetNull("PlayActivity_four");
		unbindService(conn);
	}
	

	
	// Reads the device lists from the launching Intent. The four lists are indexed in parallel, so
	// didList.get(i), nameList.get(i), positionList.get(i) and stypeList.get(i) describe one
	// device.
	void getDataFormater(){
		// The empty lists are replaced by the Intent extras below when an Intent is present.
		didList = new ArrayList<String>();//设备列表
		nameList = new ArrayList<String>();//名称列表
		startdid = new ArrayList<String>();//监控列表
		positionList = new ArrayList<Integer>();
		stypeList = new ArrayList<Integer>();//stype列表
		Intent in = this.getIntent();
		if (in != null) {
			didList = in.getStringArrayListExtra("didlist");
			Log.i("info", "four:didList---" + didList);
			nameList = in.getStringArrayListExtra("namelist");
			Log.i("info", "four:nameList---" + nameList);
			positionList = in.getIntegerArrayListExtra("positionlist");
			Log.i("info", "four:positionList---" + positionList);
			stypeList = in.getIntegerArrayListExtra("stypelist");//得到设备类型
			Log.i("info", "four:stypeList---" + stypeList);
		// Rounds the page count up. For example, 9 devices give 9 / 4 + 1 = 3 pages, and 8 devices
		// give exactly 2.
		if (didList.size() % 4 != 0) {
			totalView = (didList.size() / 4) + 1;//页数
		} else {
			totalView = didList.size() / 4;//页数
		}
		// Runs only when an Intent exists. StreamStarter relies on startUID being filled.
		getDID();
		}
		
	}
	
	// Maps each page index to the IDs shown on it, at most four and in didList order. With 9
	// devices, pages 0 and 1 hold four IDs each and page 2 holds only the last one. Runs on the
	// caller's thread, so the caller reads startUID once it is filled.
	void getDID() {
		// A new map is built on each call, so the previous page lists are dropped rather than
		// merged.
		startUID = new HashMap<Integer, ArrayList<String>>();
		// Every branch first fills the full pages of four. The remainder branches then put the
		// last one to three IDs under key size / 4.
		if (didList.size() % 4 == 0) {
			for(int i=0;i<didList.size()/4;i++){
				ArrayList<String> list = new ArrayList<String>();
				list.add(didList.get(i*4+0));
				list.add(didList.get(i*4+1));
				list.add(didList.get(i*4+2));
				list.add(didList.get(i*4+3));
				startUID.put(i,list);
				System.out.println(startUID);
				System.out.println(startUID.size());
			}
		} else if (didList.size() % 4 == 1) {
			for(int i=0;i<didList.size()/4;i++){
				ArrayList<String> list = new ArrayList<String>();
				list.add(didList.get(i*4+0));
				list.add(didList.get(i*4+1));
				list.add(didList.get(i*4+2));
				list.add(didList.get(i*4+3));
				startUID.put(i,list);
			}
				ArrayList<String> list = new ArrayList<String>();
			list.add(didList.get(didList.size()-1));
			startUID.put(didList.size()/4,list);
			System.out.println(startUID);
		} else if (didList.size() % 4 == 2) {
			for(int i=0;i<didList.size()/4;i++){
				ArrayList<String> list = new ArrayList<String>();
				list.add(didList.get(i*4+0));
				list.add(didList.get(i*4+1));
				list.add(didList.get(i*4+2));
				list.add(didList.get(i*4+3));
				startUID.put(i,list);
			}
			ArrayList<String> list = new ArrayList<String>();
			list.add(didList.get(didList.size()-2));
			list.add(didList.get(didList.size()-1));
			startUID.put(didList.size()/4,list);
			System.out.println(startUID);
		} else if (didList.size() % 4 == 3) {
			for(int i=0;i<didList.size()/4;i++){
				ArrayList<String> list = new ArrayList<String>();
				list.add(didList.get(i*4+0));
				list.add(didList.get(i*4+1));
				list.add(didList.get(i*4+2));
				list.add(didList.get(i*4+3));
				startUID.put(i,list);
			}
			ArrayList<String> list = new ArrayList<String>();
			list.add(didList.get(didList.size()-3));
			list.add(didList.get(didList.size()-2));
			list.add(didList.get(didList.size()-1));
			startUID.put(didList.size()/4,list);
			System.out.println(startUID);
		}

	}

	/**
	 * Lays out a 2×2 grid. Each tile is (width - 6) / 2 wide and height / 3 tall, with 2 px at the
	 * outer edges and 2 px between columns. For a 1080×1920 screen, tiles are 537×640; the top row
	 * starts 213 px down and the bottom row 1920*5/9 - 35 = 1031 px down.
	 */
	void setParams() {
		System.out.println("kuandu: " + width * 4 / 9  + "gaodu: " + height
				/ 3);
		relativeparams = new RelativeLayout.LayoutParams((width - 6) / 2,
				height / 3);
		relativeparams.setMargins(2, height / 9, (width - 6) / 2 + 4, height
				* 5 / 9 - 35);// new 新增加的宽和高的坐标
		relativeparams1 = new RelativeLayout.LayoutParams((width - 6) / 2,
				height / 3);
		relativeparams1.setMargins((width - 6) / 2 + 4, height / 9, 2, height
				* 5 / 9 - 35);// new 新增加的宽和高的坐标
		relativeparams2 = new RelativeLayout.LayoutParams((width - 6) / 2,
				height / 3);
		relativeparams2.setMargins(2, height * 5 / 9 - 35,
				(width - 6) / 2 + 4, height / 9);
		relativeparams3 = new RelativeLayout.LayoutParams((width - 6) / 2,
				height / 3);
		relativeparams3.setMargins((width - 6) / 2 + 4, height * 5 / 9 - 35,
				2, height / 9);
	}
	
	// Adds one page of four tiles to the scroll layout. A tile's spinner shows only if didList has
	// a device for that slot on currentView. The tile views stored in fields point to the most
	// recently added page until bindPage points them at the page shown.
	void addLayout() {
		setParams();
		// One page container. The four tiles are placed only by the margins from setParams.
		RelativeLayout ads = new RelativeLayout(this);

		FrameLayout frame = new FrameLayout(this);
		// Each tile is a separate inflation of the same layout, so the ids are unique only within
		// one tile.
		View view = LayoutInflater.from(this).inflate(R.layout.aaa, null);
		imgViewOne = (ImageView) view.findViewById(R.id.showimage);
		par = (ProgressBar) view.findViewById(R.id.showpp);
		tvname = (TextView) view.findViewById(R.id.showname);
		tv = (TextView) view.findViewById(R.id.limittime);
		// The spinner shows when didList has an entry for this slot on currentView. Pages added
		// later by MyHandler use the same currentView, and onScreenChange sets their spinners
		// again when they are shown.
		if (didList.size() > currentView * 4) {
			par.setVisibility(View.VISIBLE);
		}
		frame.addView(view);
		frame.setLayoutParams(relativeparams);

		FrameLayout frame1 = new FrameLayout(this);
		View view1 = LayoutInflater.from(this).inflate(R.layout.aaa, null);
		imgViewTwo = (ImageView) view1.findViewById(R.id.showimage);
		par1 = (ProgressBar) view1.findViewById(R.id.showpp);
		tvname1 = (TextView) view1.findViewById(R.id.showname);
		tv1 = (TextView) view1.findViewById(R.id.limittime);
		if (didList.size() > currentView * 4 + 1) {
			par1.setVisibility(View.VISIBLE);
		}
		frame1.addView(view1);
		frame1.setLayoutParams(relativeparams1);

		FrameLayout frame2 = new FrameLayout(this);
		View view2 = LayoutInflater.from(this).inflate(R.layout.aaa, null);
		imgViewThree = (ImageView) view2.findViewById(R.id.showimage);
		par2 = (ProgressBar) view2.findViewById(R.id.showpp);
		tvname2 = (TextView) view2.findViewById(R.id.showname);
		tv2 = (TextView) view2.findViewById(R.id.limittime);
		if (didList.size() > currentView * 4 + 2) {
			par2.setVisibility(View.VISIBLE);
		}
		frame2.addView(view2);
		frame2.setLayoutParams(relativeparams2);

		FrameLayout frame3 = new FrameLayout(this);
		View view3 = LayoutInflater.from(this).inflate(R.layout.aaa, null);
		imgViewFour = (ImageView) view3.findViewById(R.id.showimage);
		par3 = (ProgressBar) view3.findViewById(R.id.showpp);
		tvname3 = (TextView) view3.findViewById(R.id.showname);
		tv3 = (TextView) view3.findViewById(R.id.limittime);
		if (didList.size() > currentView * 4 + 3) {
			par3.setVisibility(View.VISIBLE);
		}
		frame3.addView(view3);
		frame3.setLayoutParams(relativeparams3);

		// The listeners read currentView at click time, so a click always refers to the device on
		// the page being shown.
		frame.setOnClickListener(oneListener);
		frame1.setOnClickListener(twoListener);
		frame2.setOnClickListener(threeListener);
		frame3.setOnClickListener(fourListener);

		ads.addView(frame);
		ads.addView(frame1);
		ads.addView(frame2);
		ads.addView(frame3);
		// Appending keeps the child index equal to the page number, which bindPage and
		// onScreenChange rely on.
		myScroll.addView(ads);
	}

	// Points the tile fields at the tiles of the given page; addLayout leaves them at the page it
	// added last.
	void bindPage(int page) {
		// The children come back in the order frame to frame3 were added, which matches slots 0 to
		// 3.
		ViewGroup ads = (ViewGroup) myScroll.getChildAt(page);
		View view = ads.getChildAt(0), view1 = ads.getChildAt(1), view2 = ads.getChildAt(2), view3 = ads.getChildAt(3);
		imgViewOne = (ImageView) view.findViewById(R.id.showimage);
		par = (ProgressBar) view.findViewById(R.id.showpp);
		tvname = (TextView) view.findViewById(R.id.showname);
		tv = (TextView) view.findViewById(R.id.limittime);
		imgViewTwo = (ImageView) view1.findViewById(R.id.showimage);
		par1 = (ProgressBar) view1.findViewById(R.id.showpp);
		tvname1 = (TextView) view1.findViewById(R.id.showname);
		tv1 = (TextView) view1.findViewById(R.id.limittime);
		imgViewThree = (ImageView) view2.findViewById(R.id.showimage);
		par2 = (ProgressBar) view2.findViewById(R.id.showpp);
		tvname2 = (TextView) view2.findViewById(R.id.showname);
		tv2 = (TextView) view2.findViewById(R.id.limittime);
		imgViewFour = (ImageView) view3.findViewById(R.id.showimage);
		par3 = (ProgressBar) view3.findViewById(R.id.showpp);
		tvname3 = (TextView) view3.findViewById(R.id.showname);
		tv3 = (TextView) view3.findViewById(R.id.limittime);
	}

	/**
	 * Opens PlayActivity for the device in slot 0 of the current page, passing its name, ID, stype
	 * and position. The position is sent as a String, and the stream type is a fixed 3.
	 */
	View.OnClickListener oneListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("info", "oneListener");
			// An empty slot on the last page has no list entry, so the click does nothing there.
			if ((currentView * 4) < nameList.size()) {
				String name = nameList.get(currentView * 4);
				String did = didList.get(currentView * 4);
				int position = positionList.get(currentView * 4);
				int mode = stypeList.get(currentView * 4);
				Intent in = new Intent(PlayActivity_four.this,
						PlayActivity.class);
				in.putExtra("stream_type", 3);
				in.putExtra("camera_name", name);
				in.putExtra("cameraid", did);
				in.putExtra("camera_type", mode);
				in.putExtra("position", position + "");
				startActivity(in);
				// All streams of the page are stopped here because this screen is closing while
				// the single-device screen opens.
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StopPPPPLivestream(startdid
							.get(i));
				}
				PlayActivity_four.this.finish();
				// finish does not run onDestroy right away, so the flag is set in time for
				// onDestroy to skip its own unbind.
				isClick = true;
				if (isClick) {
					if (mBridgeService != null) {
						mBridgeService.unbindSetNull("PlayActivity_four");
					}
					unbindService(conn);
				}
			}
		}
	};

	/**
	 * Same as oneListener, for slot 1 (list index currentView * 4 + 1).
	 */
	View.OnClickListener twoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ((currentView * 4 + 1) < nameList.size()) {
				String name = nameList.get(currentView * 4 + 1);
				String did = didList.get(currentView * 4 + 1);
				int position = positionList.get(currentView * 4 + 1);
				int mode = stypeList.get(currentView * 4 + 1);
				Intent in = new Intent(PlayActivity_four.this,
						PlayActivity.class);
				in.putExtra("stream_type", 3);
				in.putExtra("camera_name", name);
				in.putExtra("cameraid", did);
				in.putExtra("camera_type", mode);
				in.putExtra("position", position + "");
				startActivity(in);
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StopPPPPLivestream(startdid
							.get(i));
				}
				PlayActivity_four.this.finish();
				isClick = true;
				if (isClick) {
					if (mBridgeService != null) {
						mBridgeService.unbindSetNull("PlayActivity_four");
					}
					unbindService(conn);
				}
			}
		}
	};

	/**
	 * Same as oneListener, for slot 2 (list index currentView * 4 + 2).
	 */
	View.OnClickListener threeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ((currentView * 4 + 2) < nameList.size()) {
				String name = nameList.get(currentView * 4 + 2);
				String did = didList.get(currentView * 4 + 2);
				int position = positionList.get(currentView * 4 + 2);
				int mode = stypeList.get(currentView * 4 + 2);
				Intent in = new Intent(PlayActivity_four.this,
						PlayActivity.class);
				in.putExtra("stream_type", 3);
				in.putExtra("camera_name", name);
				in.putExtra("cameraid", did);
				in.putExtra("camera_type", mode);
				in.putExtra("position", position + "");
				startActivity(in);
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StopPPPPLivestream(startdid
							.get(i));
				}
				PlayActivity_four.this.finish();
				isClick = true;
				if (isClick) {
					if (mBridgeService != null) {
						mBridgeService.unbindSetNull("PlayActivity_four");
					}
					unbindService(conn);
				}
			}
		}
	};

	/**
	 * Same as oneListener, for slot 3 (list index currentView * 4 + 3).
	 */
	View.OnClickListener fourListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ((currentView * 4 + 3) < nameList.size()) {
				String name = nameList.get(currentView * 4 + 3);
				String did = didList.get(currentView * 4 + 3);
				int position = positionList.get(currentView * 4 + 3);
				int mode = stypeList.get(currentView * 4 + 3);
				Intent in = new Intent(PlayActivity_four.this,
						PlayActivity.class);
				in.putExtra("stream_type", 3);
				in.putExtra("camera_name", name);
				in.putExtra("cameraid", did);
				in.putExtra("camera_type", mode);
				in.putExtra("position", position + "");
				startActivity(in);
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StopPPPPLivestream(startdid
							.get(i));
				}
				PlayActivity_four.this.finish();
				isClick = true;
				if (isClick) {
					if (mBridgeService != null) {
						mBridgeService.unbindSetNull("PlayActivity_four");
					}
					unbindService(conn);
				}
			}
		}
	};

	/**
	 * When true, the matching countdown stops reposting its next tick. Stopping, paging and
	 * onDestroy set them; every call to setVideoData clears all four.
	 */
	private boolean ishandler = false;
	private boolean ishandler1 = false;
	private boolean ishandler2 = false;
	private boolean ishandler3 = false;
	// Counts tile one down once per second; 180 ticks give three minutes. Each tick reposts itself
	// unless ishandler is set. In that case the countdown stops until startTime posts again.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// When the count reaches 0, the tick calls overTime for this slot's list index on the
			// page shown now, and posts no further tick.
			if (totalTime > 0) {
				--totalTime;
				updatetime();

				System.out.println("one........................");
				android.os.Message msg2 = new android.os.Message();
				if (!ishandler) {
					handler.sendMessageDelayed(msg2, 1000);
				}
			} else {
				overTime(currentView * 4);
			}
		};
	};
	/**
	 * The countdown for slot 1, working like handler but using totalTime1 and ishandler1.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (totalTime1 > 0) {
				--totalTime1;
				updatetime1();

				System.out.println("two.....................");
				android.os.Message msg2 = new android.os.Message();
				if (!ishandler1) {
					handler1.sendMessageDelayed(msg2, 1000);
				}
			} else {
				overTime(currentView * 4 + 1);
			}
		};
	};
	/**
	 * The countdown for slot 2, using totalTime2 and ishandler2.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (totalTime2 > 0) {
				--totalTime2;
				updatetime2();

				System.out.println("three........................................");
				android.os.Message msg2 = new android.os.Message();
				if (!ishandler2) {
					handler2.sendMessageDelayed(msg2, 1000);
				}
			} else {
				overTime(currentView * 4 + 2);
			}
		};
	};
	/**
	 * The countdown for slot 3, using totalTime3 and ishandler3.
	 */
	private Handler handler3 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (totalTime3 > 0) {
				--totalTime3;
				updatetime3();

				System.out.println("four................................");
				android.os.Message msg2 = new android.os.Message();
				if (!ishandler3) {
					handler3.sendMessageDelayed(msg2, 1000);
				}

            } else {
				overTime(currentView * 4 + 3);
			}
		};
	};
	
	/**
	 * Takes a didList index. position % 4 picks the tile: for example, position 5 is slot 1 on
	 * page 1, so its image turns black and tv1 shows the timeout text.
	 */
	void overTime(int position) {
		// Stops only this device's stream; the other tiles keep playing.
		NativeCaller.StopPPPPLivestream(didList.get(position));// 释放掉P2P视频播放源
		switch (position % 4) {
		case 0:
			imgViewOne.setBackgroundColor(Color.BLACK);
			tv.setText(R.string.over_time);
			isView = false;
			bTimeoutStarted = false;
			break;
		case 1:
			imgViewTwo.setBackgroundColor(Color.BLACK);
			tv1.setText(R.string.over_time);
			isView1 = false;
			bTimeoutStarted1 = false;
			break;
		case 2:
			imgViewThree.setBackgroundColor(Color.BLACK);
			tv2.setText(R.string.over_time);
			isView2 = false;
			bTimeoutStarted2 = false;
			break;
		case 3:
			imgViewFour.setBackgroundColor(Color.BLACK);
			tv3.setText(R.string.over_time);
			isView3 = false;
			bTimeoutStarted3 = false;
			break;
		}
	}

	/**
	 * Builds the text as prefix string + seconds left + seconds-unit string, for example the
	 * prefix, then 179, then the unit.
	 */
	void updatetime() {
		tv.setText(getString(R.string.p2p_relay_mode_time_out) + totalTime
				+ getString(R.string.str_second));
	}

	// bTimeoutStarted keeps repeated frames from posting extra ticks, which would speed up the
	// countdown. After a page change isView clears the guard again until a tick is posted.
	void startTime() {
		if (!bTimeoutStarted) {
			android.os.Message msg2 = new android.os.Message();
			handler.sendMessageDelayed(msg2, 1000);
			bTimeoutStarted = true;
			isView = false;
		}
		if (isView) {
			bTimeoutStarted = false;
		}
	}

	void updatetime1() {
		tv1.setText(getString(R.string.p2p_relay_mode_time_out) + totalTime1
				+ getString(R.string.str_second));
	}

	/**
	 * Unlike startTime, this also clears ishandler1 before posting, so the new tick is allowed to
	 * repost.
	 */
	void startTime1() {
		if (!bTimeoutStarted1) {
			ishandler1 = false;
			android.os.Message msg2 = new android.os.Message();
			handler1.sendMessageDelayed(msg2, 1000);
			bTimeoutStarted1 = true;
			isView1 = false;
		}
		if (isView1) {
			bTimeoutStarted1 = false;
		}
	}

	void updatetime2() {
		tv2.setText(getString(R.string.p2p_relay_mode_time_out) + totalTime2
				+ getString(R.string.str_second));
	}

	/**
	 * Slot 2 version of startTime1.
	 */
	void startTime2() {
		if (!bTimeoutStarted2) {
			ishandler2 = false;
			android.os.Message msg2 = new android.os.Message();
			handler2.sendMessageDelayed(msg2, 1000);
			bTimeoutStarted2 = true;
			isView2 = false;
		}
		if (isView2) {
			bTimeoutStarted2 = false;
		}
	}

	void updatetime3() {
		tv3.setText(getString(R.string.p2p_relay_mode_time_out) + totalTime3
				+ getString(R.string.str_second));
	}

	/**
	 * Slot 3 version of startTime1.
	 */
	void startTime3() {
		if (!bTimeoutStarted3) {
			ishandler3 = false;
			android.os.Message msg2 = new android.os.Message();
			handler3.sendMessageDelayed(msg2, 1000);
			bTimeoutStarted3 = true;
			isView3 = false;
		}
		if (isView3) {
			bTimeoutStarted3 = false;
		}
	}

	/**
	 * Only the back button is handled. finish then leads to onDestroy, which stops the streams and
	 * unbinds because isClick is still false.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	public void findView() {
		btnBack = (Button) findViewById(R.id.back);
		// myScroll must be found here before addLayout adds pages to it.
		myScroll = (MyScrollLayout) findViewById(R.id.image_hor);
	}

	public void setOnListener() {
		myScroll.setOnScreenChangeListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Takes one frame for one device and routes it to a slot. The switch uses the number of
	 * devices on the current page, getIndex gives the slot, and the ID must equal didList at
	 * currentView * 4 + slot. This drops frames from devices not on the page shown. For example,
	 * with 9 devices on page 1, an ID equal to didList.get(5) has index 1 and fills the slot-1
	 * fields.
	 */
	public void setVideoData(final String did, final byte[] videobuf,
			final int h264Data, final int len, final int width,
			final int height) {

		Log.d("", did + "videobuf:" + videobuf + "Call VideoData...h264Data: "
				+ h264Data + " len: " + len + " videobuf len: " + len
				+ "width: " + width + "height: " + height);
		
		if (currentView != 0) {
			for (int i = 0; i < startdid.size(); i++) {
				if (did.equals(startdid.get(i))) {
					break;
				}
			}
		}
		// Any arriving frame re-enables reposting for all four countdowns, including ones stopped
		// during paging.
		ishandler = false;
		ishandler1 = false;
		ishandler2 = false;
		ishandler3 = false;
		 switch (startdid.size()) {
		 // A page with one device can only fill slot 0, so getIndex is not needed.
		 case 1:
			 if(did.equals(didList.get(currentView * 4))){
			  videodata = videobuf;
			  videoDataLen = len;
			  nVideoWidth = width;
			  nVideoHeight = height;
			  dataType = h264Data;
			  strDID = did;
			  Message msg = new Message();
			  Bundle bu = new Bundle();
			  bu.putString("did", strDID);
			  msg.setData(bu);
			  // The handlers read only the did from the Bundle. what records whether dataType was
			  // 1.
			  if (dataType == 1) {
			   msg.what = 1;
			  } else {
			   msg.what = 2;
			  }
			  // mhandler was created on the main thread, so its handleMessage runs there.
			  mhandler.sendMessage(msg);
			 }
			 break;
		 case 2:
			 int n = getIndex(did);
			 switch (n % 4) {
			 case 0:
			  if(did.equals(didList.get(currentView * 4))){
			  videodata = videobuf;
			  videoDataLen = len;
			  nVideoWidth = width;
			  nVideoHeight = height;
			  dataType = h264Data;
			  strDID = did;
			  Message msg = new Message();
			  Bundle bu = new Bundle();
			  bu.putString("did", strDID);
			  msg.setData(bu);
			  if (dataType == 1) {
			   msg.what = 1;
			  } else {
			   msg.what = 2;
			  }
			  mhandler.sendMessage(msg);
			  }
			  break;
			 case 1:
			  if(did.equals(didList.get(currentView * 4+1))){
			  videodata1 = videobuf;
			  videoDataLen1 = len;
			  nVideoWidth1 = width;
			  nVideoHeight1 = height;
			  dataType1 = h264Data;
			  strDID1 = did;
			  Message msg = new Message();
			  Bundle bu = new Bundle();
			  bu.putString("did", strDID1);
			  msg.setData(bu);
			  if (dataType1 == 1) {
			   msg.what = 1;
			  } else {
			   msg.what = 2;
			  }
			  mhandler1.sendMessage(msg);
			  }
			  break;
			 default:
			  break;
			 }
			 break;
		 case 3:
			 int mm = getIndex(did);
			 switch (mm % 4) {
			 case 0:
			  if(did.equals(didList.get(currentView * 4))){
			  videodata = videobuf;
			  videoDataLen = len;
			  nVideoWidth = width;
			  nVideoHeight = height;
			  dataType = h264Data;
			  strDID = did;
			  Message msg = new Message();
			  Bundle bu = new Bundle();
			  bu.putString("did", strDID);
			  msg.setData(bu);
			  if (dataType == 1) {
			   msg.what = 1;
			  } else {
			   msg.what = 2;
			  }
			  mhandler.sendMessage(msg);
			  }
			  break;
			 case 1:
			  if(did.equals(didList.get(currentView * 4+1))){
			  videodata1 = videobuf;
			  videoDataLen1 = len;
			  nVideoWidth1 = width;
			  nVideoHeight1 = height;
			  dataType1 = h264Data;
			  strDID1 = did;
			  Message msg = new Message();
			  Bundle bu = new Bundle();
			  bu.putString("did", strDID1);
			  msg.setData(bu);
			  if (dataType1 == 1) {
			   msg.what = 1;
			  } else {
			   msg.what = 2;
			  }
			  mhandler1.sendMessage(msg);
			  }
			  break;
			 case 2:
			  if(did.equals(didList.get(currentView * 4+2))){
			  videodata2 = videobuf;
			  videoDataLen2 = len;
			  nVideoWidth2 = width;
			  nVideoHeight2 = height;
			  dataType2 = h264Data;
			  strDID2 = did;
			  Message msg = new Message();
			  Bundle bu = new Bundle();
			  bu.putString("did", strDID2);
			  msg.setData(bu);
			  if (dataType2 == 1) {
			   msg.what = 1;
			  } else {
			   msg.what = 2;
			  }
			  mhandler2.sendMessage(msg);
			  }
			  break;
			 default:
			  break;
			 }
			 break;
		 case 4:
			 int p = getIndex(did);
			 switch (p % 4) {
			 case 0:
			  if(did.equals(didList.get(currentView * 4))){
			  videodata = videobuf;
			  videoDataLen = len;
			  nVideoWidth = width;
			  nVideoHeight = height;
			  dataType = h264Data;
			  strDID = did;
			  Message msg = new Message();
			  Bundle bu = new Bundle();
			  bu.putString("did", strDID);
			  msg.setData(bu);
			  if (dataType == 1) {
			   msg.what = 1;
			  } else {
			   msg.what = 2;
			  }
			  mhandler.sendMessage(msg);
			  }
			  break;
			 case 1:
			  if(did.equals(didList.get(currentView * 4+1))){
			  videodata1 = videobuf;
			  videoDataLen1 = len;
			  nVideoWidth1 = width;
			  nVideoHeight1 = height;
			  dataType1 = h264Data;
			  strDID1 = did;
			  Message msg = new Message();
			  Bundle bu = new Bundle();
			  bu.putString("did", strDID1);
			  msg.setData(bu);
			  if (dataType1 == 1) {
			   msg.what = 1;
			  } else {
			   msg.what = 2;
			  }
			  mhandler1.sendMessage(msg);
			  }
			  break;
			 case 2:
			  if(did.equals(didList.get(currentView * 4+2))){
			  videodata2 = videobuf;
			  videoDataLen2 = len;
			  nVideoWidth2 = width;
			  nVideoHeight2 = height;
			  dataType2 = h264Data;
			  strDID2 = did;
			  Message msg = new Message();
			  Bundle bu = new Bundle();
			  bu.putString("did", strDID2);
			  msg.setData(bu);
			  if (dataType2 == 1) {
			   msg.what = 1;
			  } else {
			   msg.what = 2;
			  }
			  mhandler2.sendMessage(msg);
			  }
			  break;
			 case 3:
			  if(did.equals(didList.get(currentView * 4+3))){
			  videodata3 = videobuf;
			  videoDataLen3 = len;
			  nVideoWidth3 = width;
			  nVideoHeight3 = height;
			  dataType3 = h264Data;
			  strDID3 = did;
			  Message msg = new Message();
			  Bundle bu = new Bundle();
			  bu.putString("did", strDID3);
			  msg.setData(bu);
			  if (dataType3 == 1) {
			   msg.what = 1;
			  } else {
			   msg.what = 2;
			  }
			  mhandler3.sendMessage(msg);
			  }
			  break;
			 default:
			  break;
			 }
			 break;
		 default:
			 break;
		 }
		
	}
	
	/**
	 * Starts one FrameDecoder thread per accepted frame, but only if the ID is still slot 0 of
	 * startdid and the page has a device there. getIndex also returns 0 for an unknown ID, so the
	 * equals check against startdid.get(0) filters those out.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			String did = msg.getData().getString("did");
			int i = getIndex(did);
			if (i == 0&&didList.size() > currentView * 4) {
				if ((did.equals(startdid.get(i)))) {
					FrameDecoder mm = new FrameDecoder();
					new Thread(mm).start();
				}
			}
		}
	};

	/**
	 * Same check for slot 1 before starting FrameDecoder1.
	 */
	private Handler mhandler1 = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			String did = msg.getData().getString("did");
			int i = getIndex(did);
			if (i == 1&& didList.size() > currentView * 4 + 1) {
				if ((did.equals(startdid.get(i)))) {
					FrameDecoder1 mm = new FrameDecoder1();
					new Thread(mm).start();
				}
			}
		}
	};

	/**
	 * Same check for slot 2 before starting FrameDecoder2.
	 */
	private Handler mhandler2 = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			String did = msg.getData().getString("did");
			int i = getIndex(did);
			if (i == 2&& didList.size() > currentView * 4 + 2) {
				if ((did.equals(startdid.get(i)))) {
					FrameDecoder2 mm = new FrameDecoder2();
					new Thread(mm).start();
				}
			}
		}
	};

	/**
	 * Same check for slot 3 before starting FrameDecoder3.
	 */
	private Handler mhandler3 = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			String did = msg.getData().getString("did");
			int i = getIndex(did);
			if (i == 3 && didList.size() > currentView * 4 + 3) {
				if ((did.equals(startdid.get(i)))) {
					FrameDecoder3 mm = new FrameDecoder3();
					new Thread(mm).start();
				}
			}
		}
	};

	/**
	 * Scans startdid linearly. An ID that is missing gives 0, the same as the first slot, so
	 * callers compare the ID again.
	 */
	public int getIndex(String did) {
		for (int i = 0; i < startdid.size(); i++) {
			if (did.equals(startdid.get(i))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Runs on a worker thread. It turns the slot-0 frame into a bitmap scaled to (width - 6) / 2
	 * by height / 4 - 20, which is 537×460 on a 1080×1920 screen.
	 */
	class FrameDecoder implements Runnable {
		@Override
		public void run() {
			Bitmap bmp = null;
			switch (dataType) {
			case 0:
				bmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
				System.out.println(bmp + ",..............." + strDID);
				if(bmp != null){
					bitmap = Bitmap.createScaledBitmap(bmp, (width - 6) / 2, height / 4 - 20, true);
				}
				break;
			case 1: 
				// RGB_565 uses 2 bytes per pixel, so a 640×360 frame needs 640*360*2 = 460800
				// bytes, the byte count copyPixelsFromBuffer reads.
				byte[] rgb = new byte[nVideoWidth * nVideoHeight * 2];
				NativeCaller.YUV4202RGB565(videodata, rgb, nVideoWidth, nVideoHeight);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				// Bitmap.createBitmap rejects a zero width or height, so a frame without a size
				// makes no bitmap.
				if (nVideoHeight != 0 && nVideoWidth != 0) {
					bmp = Bitmap.createBitmap(nVideoWidth, nVideoHeight, Bitmap.Config.RGB_565);
					bmp.copyPixelsFromBuffer(buffer);
					bitmap = Bitmap.createScaledBitmap(bmp, (width - 6) / 2, height / 4 - 20, true);
				}
                break;
			}
			
			// bitmap keeps the previous frame when a decode fails, so the tile may be redrawn with
			// the older image. Views may only be touched on the main thread, so drawing goes
			// through pahandler.
			if (bitmap != null&& didList.size() > currentView * 4) {
				Message msg1 = new Message();
				pahandler.sendMessage(msg1);
			}
		}
	}

	/**
	 * Runs on the main thread. When strDID is still on the page, it hides the spinner, sets the
	 * device name and shows the bitmap. It starts the countdown only when the device's stype is 2.
	 */
	private Handler pahandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			for (int i = 0; i < startdid.size(); i++) {
				if (strDID.equals(startdid.get(i))) {
					par.setVisibility(View.GONE);
					tvname.setText(nameList.get(currentView * 4));
					nP2PMode = stypeList.get(currentView * 4);
					if (nP2PMode == 2) {
						updatetime();
						tv.setVisibility(View.VISIBLE);
						startTime();
					}
					imgViewOne.setImageBitmap(bitmap);
				}
			}
		};
	};

	/**
	 * Slot 1 decoder, the same as FrameDecoder but on the slot-1 fields and bitmap1.
	 */
	class FrameDecoder1 implements Runnable {
		@Override
		public void run() {
			Bitmap bmp = null;
			switch (dataType1) {
			case 0:
				bmp = BitmapFactory.decodeByteArray(videodata1, 0, videoDataLen1);
				if(bmp != null){
					bitmap1 = Bitmap.createScaledBitmap(bmp, (width - 6) / 2, height / 4 - 20, true);
				}
				break;
			case 1:
				byte[] rgb = new byte[nVideoWidth1 * nVideoHeight1 * 2];
				NativeCaller.YUV4202RGB565(videodata1, rgb, nVideoWidth1, nVideoHeight1);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				if (nVideoHeight1 != 0 && nVideoWidth1 != 0) {
					bmp = Bitmap.createBitmap(nVideoWidth1, nVideoHeight1,Bitmap.Config.RGB_565);
					bmp.copyPixelsFromBuffer(buffer);
					bitmap1 = Bitmap.createScaledBitmap(bmp, (width - 6) / 2, height / 4 - 20, true);
				}
				break;
			}
			
			if (bitmap1 != null && didList.size() > currentView * 4 + 1) {
				Message msg1 = new Message();
				pahandler1.sendMessage(msg1);
			}
		}
	}

	/**
	 * Slot 1 drawing, the same as pahandler but using strDID1 and the slot-1 views.
	 */
	private Handler pahandler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			for (int i = 0; i < startdid.size(); i++) {
				if (strDID1.equals(startdid.get(i))) {
					par1.setVisibility(View.GONE);
					tvname1.setText(nameList.get(currentView * 4 + 1));
					nP2PMode1 = stypeList.get(currentView * 4 + 1);
					if (nP2PMode1 == 2) {
						updatetime1();
						tv1.setVisibility(View.VISIBLE);
						
						startTime1();
					}
					imgViewTwo.setImageBitmap(bitmap1);
				}
			}
		};
	};

	/**
	 * Slot 2 decoder, using the slot-2 fields and bitmap2.
	 */
	class FrameDecoder2 implements Runnable {
		@Override
		public void run() {
			Bitmap bmp = null;
			switch (dataType2) {
			case 0:
				bmp = BitmapFactory.decodeByteArray(videodata2, 0, videoDataLen2);
				if(bmp != null){
					bitmap2 = Bitmap.createScaledBitmap(bmp, (width - 6) / 2,
						height / 4 - 20, true);
				}
				break;
			case 1:
				byte[] rgb = new byte[nVideoWidth2 * nVideoHeight2 * 2];
				NativeCaller.YUV4202RGB565(videodata2, rgb, nVideoWidth2, nVideoHeight2);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				if (nVideoHeight2 != 0 && nVideoWidth2 != 0) {
					bmp = Bitmap.createBitmap(nVideoWidth2, nVideoHeight2, Bitmap.Config.RGB_565);
					bmp.copyPixelsFromBuffer(buffer);
					bitmap2 = Bitmap.createScaledBitmap(bmp, (width - 6) / 2, height / 4 - 20, true);
				}
				break;
			}
			if (bitmap2 != null && didList.size() > currentView * 4 + 2) {
				Message msg1 = new Message();
				pahandler2.sendMessage(msg1);
			}
		}
	}

	/**
	 * Slot 2 drawing, using strDID2 and the slot-2 views.
	 */
	private Handler pahandler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			for (int i = 0; i < startdid.size(); i++) {
				if (strDID2.equals(startdid.get(i))) {
					par2.setVisibility(View.GONE);
					tvname2.setText(nameList.get(currentView * 4 + 2));
					nP2PMode2 = stypeList.get(currentView * 4 + 2);
					if (nP2PMode2 == 2) {
						updatetime2();
						tv2.setVisibility(View.VISIBLE);
						startTime2();
					}
					imgViewThree.setImageBitmap(bitmap2);
				}
			}
		};
	};

	/**
	 * Slot 3 decoder, using the slot-3 fields and bitmap3.
	 */
	class FrameDecoder3 implements Runnable {
		@Override
		public void run() {
			Bitmap bmp = null;
			switch (dataType3) {
			case 0:
				bmp = BitmapFactory.decodeByteArray(videodata3, 0, videoDataLen3);
				if(bmp != null){
					bitmap3 = Bitmap.createScaledBitmap(bmp, (width - 6) / 2, height / 4 - 20, true);
				}
				break;
			case 1:

				byte[] rgb = new byte[nVideoWidth3 * nVideoHeight3 * 2];
				NativeCaller.YUV4202RGB565(videodata3, rgb, nVideoWidth3, nVideoHeight3);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				if (nVideoHeight3 != 0 && nVideoWidth3 != 0) {
					bmp = Bitmap.createBitmap(nVideoWidth3, nVideoHeight3, Bitmap.Config.RGB_565);
					bmp.copyPixelsFromBuffer(buffer);
					bitmap3 = Bitmap.createScaledBitmap(bmp, (width - 6) / 2, height / 4 - 20, true);
				}
				break;
			}
			
			if (bitmap3 != null && didList.size() > currentView * 4 + 2) {
				Message msg1 = new Message();
				pahandler3.sendMessage(msg1);
			}
		}
	}

	/**
	 * Slot 3 drawing, using strDID3 and the slot-3 views.
	 */
	private Handler pahandler3 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			for (int i = 0; i < startdid.size(); i++) {
				if (strDID3.equals(startdid.get(i))) {
					par3.setVisibility(View.GONE);
					tvname3.setText(nameList.get(currentView * 4 + 3));
					nP2PMode3 = stypeList.get(currentView * 4 + 3);
					if (nP2PMode3 == 2) {
						updatetime3();
						tv3.setVisibility(View.VISIBLE);
						startTime3();
					}
					imgViewFour.setImageBitmap(bitmap3);
				}
			}
		};
	};

	/**
	 * The stype of each slot's device, copied in the pahandlers. A value of 2 turns on that slot's
	 * countdown.
	 */
	private int nP2PMode = 1;
	private int nP2PMode1 = 1;
	private int nP2PMode2 = 1;
	private int nP2PMode3 = 1;

	/**
	 * Set by a tile click, so onDestroy knows the service is already unbound.
	 */
	private boolean isClick = false;
	private boolean isView = false;
	private boolean isView1 = false;
	private boolean isView2 = false;
	private boolean isView3 = false;

	/**
	 * Called by MyScrollLayout, which gets this listener in setOnListener. It stops the old page,
	 * rebuilds startUID, binds the new page's tiles, resets every slot's frame and timer state,
	 * and then starts the new page's streams.
	 */
	@Override
	public void onScreenChange(int currentIndex) {
		if(currentView != currentIndex){
			// Marks every tile as changed by paging, until startTime posts the tile's first tick
			// on the new page.
			isView = true;
			isView1 = true;
			isView2 = true;
			isView3 = true;
			// Streams are stopped before startdid is cleared, because after that the old IDs are
			// gone.
			for (int i = 0; i < startdid.size(); i++) {
				NativeCaller.StopPPPPLivestream(startdid.get(i));
			}
			ishandler = true;
			ishandler1 = true;
			ishandler2 = true;
			ishandler3 = true;
			// A frame clears those flags again, so the old page's ticks are also taken back.
			handler.removeMessages(0);
			handler1.removeMessages(0);
			handler2.removeMessages(0);
			handler3.removeMessages(0);
			
			// startdid is emptied and then replaced by the new page's list from the freshly built
			// startUID.
			startdid.clear();
			getDID();
			 startdid = startUID.get(currentIndex);
			currentView = currentIndex;
			// Must come before the resets below, so the placeholder, text and spinner changes land
			// on the new page's tiles.
			bindPage(currentIndex);
			
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.defaultblack);
			imgViewOne.setImageBitmap(bmp);
			imgViewTwo.setImageBitmap(bmp);
			imgViewThree.setImageBitmap(bmp);
			imgViewFour.setImageBitmap(bmp);
			tv.setText("");
			tv.setVisibility(View.GONE);
			tv1.setText("");
			tv1.setVisibility(View.GONE);
			tv2.setText("");
			tv2.setVisibility(View.GONE);
			tv3.setText("");
			tv3.setVisibility(View.GONE);
			// Spinners show only for the slots that have a device. A last page with 2 devices
			// shows slots 0 and 1 and hides slots 2 and 3.
			if (startdid.size() == 1) {
				par.setVisibility(View.VISIBLE);
				par1.setVisibility(View.INVISIBLE);
				par2.setVisibility(View.INVISIBLE);
				par3.setVisibility(View.INVISIBLE);
			} else if(startdid.size() == 2){
				par.setVisibility(View.VISIBLE);
				par1.setVisibility(View.VISIBLE);
				par2.setVisibility(View.INVISIBLE);
				par3.setVisibility(View.INVISIBLE);
			}else if(startdid.size() == 3){
				par.setVisibility(View.VISIBLE);
				par1.setVisibility(View.VISIBLE);
				par2.setVisibility(View.VISIBLE);
				par3.setVisibility(View.INVISIBLE);
			}else if(startdid.size() == 4){
				par.setVisibility(View.VISIBLE);
				par1.setVisibility(View.VISIBLE);
				par2.setVisibility(View.VISIBLE);
				par3.setVisibility(View.VISIBLE);
			}
			tvname.setText("");
			tvname1.setText("");
			tvname2.setText("");
			tvname3.setText("");
			// Clearing the bitmaps keeps a decoder from redrawing an old page's frame before a new
			// one arrives.
			bitmap = null;
			bitmap1 = null;
			bitmap2 = null;
			bitmap3 = null;
			bTimeoutStarted = false;
			bTimeoutStarted1 = false;
			bTimeoutStarted2 = false;
			bTimeoutStarted3 = false;
			videodata = null;
			videoDataLen = 0;
			nVideoWidth = 0;
			nVideoHeight = 0;
			// 2 matches neither decode case in FrameDecoder, so a tile decodes nothing until a real
			// frame sets its type.
			dataType = 2;
			videodata1 = null;
			videoDataLen1 = 0;
			nVideoWidth1 = 0;
			nVideoHeight1 = 0;
			dataType1 = 2;
			videodata2 = null;
			videoDataLen2 = 0;
			nVideoWidth2 = 0;
			nVideoHeight2 = 0;
			dataType2 = 2;
			videodata3 = null;
			videoDataLen3 = 0;
			nVideoWidth3 = 0;
			nVideoHeight3 = 0;
			dataType3 = 2;
			totalTime = 180;
			totalTime1 = 180;
			totalTime2 = 180;
			totalTime3 = 180;
			// Streams start only for an index inside 0..totalView-1, using the same streamType as
			// the initial start.
			if(currentView >= 0 && currentView < totalView){
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StartPPPPLivestream(startdid.get(i), streamType);
				}
			}
		}
	}

	/**
	 * Adds the remaining pages once MyThread signals. Only the constructor with a context is used
	 * here.
	 */
	class MyHandler extends Handler {

		private PlayActivity_four mContext;

		public MyHandler(Context conn, int what) {
			mContext = (PlayActivity_four) conn;
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rmsg = msg.getData().getString("rmsg");
			if ("1".equals(rmsg)) {
				System.out.println(didList.size());
				System.out.println(totalView + "@@@@@@@@@@@@");
				// onCreate built one page, so totalView - 1 more are added. For example, 3 pages
				// means 2 more calls, giving 3 children.
				for (int i = 0; i < totalView - 1; i++) {
					addLayout();
				}
				dataLoad.bindScrollViewGroup(myScroll);
				// addLayout leaves the tile fields on the last page added, so they are pointed
				// back at the page being shown.
				bindPage(currentView);
			}
		}
	}

	/**
	 * Waits 3 s on a worker thread, then sends the message with rmsg "1" that makes myHandler add
	 * the remaining pages.
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String msglist = "1";
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("rmsg", msglist);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns false, so the event is left unhandled here.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Keeps the page count of the scroll layout and registers a second page-change listener with
	 * it.
	 */
	class DataLoading {
		private int count;

		public void bindScrollViewGroup(MyScrollLayout scrollViewGroup) {
			count = scrollViewGroup.getChildCount();
			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new MyScrollLayout.OnScreenChangeListenerDataLoad() {

						@Override
						public void onScreenChange(int currentIndex) {
							generatePageControl(currentIndex);

						}

					});
		}

		// 指示器的方法：指定页卡的position
		private void generatePageControl(int currentIndex) {

		}

	}
	
	// Runs off the main thread at startup. On the first pass for page 0 it only binds
	// BridgeService, and the streams start in onServiceConnected. Later passes start the streams
	// directly with streamType.
	class StreamStarter implements Runnable {
		@Override
		public void run() {
			Log.i("info", "---currentView "+ currentView);
			// At startup startdid is the empty list from getDataFormater, so this cleanup is
			// skipped on the first pass.
			if(startdid.size() != 0){
				System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StopPPPPLivestream(startdid.get(i));
					mBridgeService.unbindSetNull("PlayActivity_four");
					unbindService(conn);
					System.out.println("9999999999999999999999999999");
				}
				startdid.clear();
			}
			
			// Takes the current page's IDs from startUID, so getDID must already have run.
			startdid = startUID.get(currentView);
			
			System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			// Pages after the first start their streams here directly and return, without binding
			// the service.
			if(currentView > 0 && currentView < totalView){
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StartPPPPLivestream(startdid.get(i), streamType);
				}
				return;
			} else{
				if(currentView == 0){
					// The first pass binds BridgeService with BIND_AUTO_CREATE; the streams then
					// start in onServiceConnected. Later passes on page 0 start the streams here.
					if(n == 0){
						n++;
						Intent intent = new Intent();
						intent.setClass(PlayActivity_four.this, BridgeService.class);
						bindService(intent, conn, Context.BIND_AUTO_CREATE);
						
					}else{
						for (int i = 0; i < startdid.size(); i++) {
							NativeCaller.StartPPPPLivestream(startdid.get(i), streamType);
						}
					}
				}
			}
		
		}
		}
}
