/*
 * Shows the settings menu for one camera passed in by intent. The upper list always offers edit
 * and delete. The lower list of five device settings and its heading appear only when the status
 * extra parses to 2. Edit opens AddCameraActivity, and each settings row opens its own activity
 * with the camera id and name. Delete asks for confirmation, removes the camera from the database
 * and finishes. Every exit goes through setBackData, which returns result code 200 and, after a
 * delete, the caller's list position and the camera id.
 */
package object.vstc2.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import object.jszxsm.client.R;
import object.p2pipcam.adapter.SettingListAdapter;
import object.p2pipcam.utils.DatabaseUtil;

public class SettingActivity extends Activity implements
	AdapterView.OnItemClickListener,View.OnClickListener {
    private static final String LOG_TAG = "SettingActivity";
    private int selectPosition;
    private TextView tvCameraName;
    private TextView tvSet;
    private ListView mListView = null;
    private ListView editListView = null;
    private List<String> listItems;
    private List<String> elistItems;
    private String strDID;
    private String cameraName;
    private String user;
    private String pwd;
    private int status;
    /**
     * Position constants for the lower list; they must match the order in which initData adds the
     * five settings, from WIFI at 0 through SDCard at 4.
     */
    private final int WIFI = 0;
    private final int USER = 1;
    private final int ALERM = 2;
    private final int DATETIME = 3;
    private final int SDCard = 4;
    private final int RESULT_CODE=200;
    private final int ringtone=5;
    private DatabaseUtil dbUtil = null;
    Context context;
    String temp="temp";
    /**
     * The extras bundle and result intent are fields shared by the Back key, the back button and
     * the delete dialog, so all values put in before setBackData are returned together.
     */
    Bundle b=new Bundle();
    Intent it=new Intent();
    private Button back;
    /**
     * Becomes true only after a confirmed delete, which is what makes setBackData add backPosition
     * and DID.
     */
    private boolean isDismiss=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Intent extras are read before the layout and lists are built, because initData and findView
	// both branch on status.
	getDataFromOther();
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.setting);
	initData();
	findView();
	SettingListAdapter adapter1=new SettingListAdapter(this,elistItems);
	editListView.setAdapter(adapter1);
	editListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Row 0 is edit and row 1 is delete, matching the order in which initData fills
			// elistItems.
			if(arg2==0){
				Intent in = new Intent(SettingActivity.this, AddCameraActivity.class );
                // Option value 2 is sent with the current name, id and credentials.
                in.putExtra("camera_option", 2);
                in.putExtra("camera_name", cameraName);
                in.putExtra("cameraid", strDID );
                in.putExtra("camera_user", user );
                in.putExtra("camera_pwd", pwd );
                startActivity( in );
			}else if(arg2==1){
				showDelSureDialog(strDID);
			}
			
		}
		
	});
	SettingListAdapter adapter = new SettingListAdapter(this, listItems);
	mListView.setAdapter(adapter);
	mListView.setOnItemClickListener(this);
	tvCameraName.setText(cameraName + " "
		+ getResources().getString(R.string.setting));

    }

    private void showDelSureDialog(String did) {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage(R.string.del_alert);
	builder.setPositiveButton(R.string.str_ok,
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,
			    int whichButton) {
		    	Log.i("info", "@@@@@@@@@__did"+strDID);
		    	// The database is opened and closed around the single delete.
		    	dbUtil.open();
				dbUtil.deleteCamera(did);
				dbUtil.close();
				isDismiss=true;
				// Finishes the activity straight away, returning the deleted camera's position and
				// id.
				setBackData();	
		    }
		});
	builder.setNegativeButton(R.string.str_cancel,
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,
			    int whichButton) {
		    }
		});
	builder.show();
    }

    private void getDataFromOther() {
	Intent intent = getIntent();
	// Defaults to 0 when the caller sent no position.
	selectPosition = intent.getIntExtra("selectPosition", 0);
	strDID = intent.getStringExtra("cameraid");
	Log.i("info", "DID-----"+strDID);
	cameraName = intent.getStringExtra("camera_name");
	user = intent.getStringExtra("camera_user");
	pwd = intent.getStringExtra("camera_pwd");
	String mess = intent.getStringExtra("status");
	// Integer.parseInt throws NumberFormatException if the status extra is missing or not a
	// number, which would stop onCreate.
	status = Integer.parseInt(mess);
    }

    private void initData() {
    	dbUtil=new DatabaseUtil(this);
		elistItems = new ArrayList<String>();
	listItems = new ArrayList<String>();
	Resources resources = this.getResources();
	elistItems.add(resources.getString(R.string.edit_camera));
	elistItems.add(resources.getString(R.string.delete_camera));
	// With any status other than 2, the lower list stays empty.
	if (status == 2) {
	    listItems.add(resources.getString(R.string.setting_wifi));
	    listItems.add(resources.getString(R.string.setting_user));
	    listItems.add(resources.getString(R.string.setting_alerm));
	    listItems.add(resources.getString(R.string.setting_time));
	    listItems.add(resources.getString(R.string.setting_sdcard));
	}

    }

    private void findView() {
		editListView=(ListView)this.findViewById(R.id.editcameralist);
	mListView = (ListView) this.findViewById(R.id.settinglist);
	tvCameraName = (TextView) this.findViewById(R.id.tv_camera_setting);
	tvSet = (TextView) this.findViewById(R.id.tvset);
	if (status == 2) {
	    tvSet.setVisibility(View.VISIBLE);
	} else {
	    tvSet.setVisibility(View.GONE);
	}
	back = (Button) findViewById(R.id.back);
	back.setOnClickListener(this);
	RelativeLayout layout = (RelativeLayout) findViewById(R.id.top);
	// The top bar background is the top_bg bitmap tiled in both directions, with dithering on.
	Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
		R.drawable.top_bg);
	BitmapDrawable drawable = new BitmapDrawable(bitmap);
	drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	drawable.setDither(true);
	layout.setBackgroundDrawable(drawable);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
	    long id) {
	// Positions beyond SDCard fall into default and open nothing.
	switch (position) {
	case WIFI:
	    Intent intent = new Intent(this, SettingWifiActivity.class);
	    intent.putExtra("cameraid", strDID);
	    intent.putExtra("camera_name", cameraName);
	    startActivity(intent);
	    break;
	case USER:
	    Intent intent1 = new Intent(this, SettingUserActivity.class);
	    intent1.putExtra("cameraid", strDID);
	    intent1.putExtra("camera_name", cameraName);
	    startActivity(intent1);
	    break;
	case ALERM:
	    Intent intent2 = new Intent(this, SettingAlarmActivity.class);
	    intent2.putExtra("cameraid", strDID);
	    intent2.putExtra("camera_name", cameraName);
	    startActivity(intent2);
	    break;
	case DATETIME:
	    Intent intent3 = new Intent(this, SettingDateActivity.class);
	    intent3.putExtra("cameraid", strDID);
	    intent3.putExtra("camera_name", cameraName);
	    startActivity(intent3);
	    break;
	case SDCard:
	    Intent intent6 = new Intent(this, SettingSDCardActivity.class);
	    intent6.putExtra("cameraid", strDID);
	    intent6.putExtra("camera_name", cameraName);
	    startActivity(intent6);
	    break;
	default:
	    break;
	}
    }
    /**
     * 穿数据到父界面
     */
    public void setBackData(){
    	// Without a delete, only what is already in the bundle, such as the temp marker, is
    	// returned.
    	if(isDismiss){
	    	b.putInt("backPosition", selectPosition);
	    	b.putString("DID", strDID);
    	}
    	it.putExtras(b);
    	setResult(RESULT_CODE, it);
    	Log.i("info", "back返回数据OK");
    	this.finish();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring repeat count 0 acts once per press, so holding Back does not repeat the
		// finish.
		if(keyCode== KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			b.putString("temp", temp);
			setBackData();
			return true;
	    }else{
	    	return super.onKeyDown(keyCode, event);
	    }

	}

@Override
public void onClick(View v) {
	// The back button takes the same path as the Back key.
	b.putString("temp", temp);
	setBackData();
}

}
