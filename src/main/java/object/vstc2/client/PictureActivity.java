/*
 * Lists the cameras passed in as a serializable extra, with two tab buttons that switch the
 * adapter between mode 1 (phone pictures) and mode 2 (remote). In mode 1 a tap opens
 * LocalPicOrVedioList for that camera; in mode 2 it shows a toast unless the camera status is 2. A
 * receiver registered in onCreate and unregistered in onDestroy applies camera_status_change
 * broadcasts to the adapter.
 */
package object.vstc2.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import object.jszxsm.client.R;
import object.p2pipcam.adapter.PictureActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;

/**
 * 图片界面，从扩展界面进入
 * 
 */
public class PictureActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Button bntPhone;

	private Button bntRemote;

	/**
	 * Static, so every instance shares it; it is the same list given to the adapter and is cleared
	 * and set to null in onDestroy.
	 */
	private static ArrayList<CameraParamsBean> arrayList;

	private ListView listView;

	private PictureActivityAdapter mAdapter;

	private MyStatusBroadCast broadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the adapter is built, because the adapter takes this list.
		getDataFromOther();
		setContentView(R.layout.pictureactivity);
		findView();
		setListener();
		mAdapter = new PictureActivityAdapter(this,arrayList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		broadcast = new MyStatusBroadCast();
		IntentFilter filter = new IntentFilter(
				"camera_status_change");
		registerReceiver(broadcast, filter);
	}

	/**
	 * 事件监听设置
	 */
	private void setListener() {
		bntPhone.setOnClickListener(this);
		bntRemote.setOnClickListener(this);
	}

	/**
	 * 初始得到传来的数据
	 */
	@SuppressWarnings("unchecked")
	private void getDataFromOther() {
		arrayList = (ArrayList<CameraParamsBean>) getIntent().getSerializableExtra("listcamera");
	}

	/**
	 * 所有的控件初始化
	 */
	private void findView() {
		bntPhone = (Button) findViewById(R.id.picture_phone);
		bntRemote = (Button) findViewById(R.id.picture_remote);
		listView = (ListView) findViewById(R.id.piclistview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_phone:
			bntPhone.setBackgroundResource(R.drawable.checktopleft_pressed);
			bntRemote.setBackgroundResource(R.drawable.checkright_normal);
			// The tab buttons swap pressed and normal backgrounds and set the mode that
			// onItemClick reads.
			mAdapter.setMode(1);
			break;
		case R.id.picture_remote:
			bntRemote.setBackgroundResource(R.drawable.checkright_pressed);
			bntPhone.setBackgroundResource(R.drawable.checkleft_normal);
			mAdapter.setMode(2);
			break;
		}
		// Runs for any click this listener receives, so the list redraws in the new mode.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The row position indexes the same list the adapter shows.
		CameraParamsBean bean = arrayList.get(position);
		String did = bean.getDid();
		String name = bean.getName();
		int status = bean.getStatus();
		
		int mode = mAdapter.getMode();
		switch(mode){
			// 本地图片
			case 1:
				Intent intentpic = new Intent(this, LocalPicOrVedioList.class);
				intentpic.putExtra("camera_name", name);
				intentpic.putExtra("cameraid", did);
				startActivity(intentpic);
				break;
			case 2:
				// Any status other than 2 shows the offline toast; status 2 does nothing more
				// here.
				if (status != 2) {
					showToast(R.string.remote_pic_offline);
				} 
				break;
		}
	}
	/**
	 * The string version shows a short toast, while the resource-id version shows a long one.
	 */
	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	public void showToast(int rid) {
		Toast.makeText(this, getResources().getString(rid), Toast.LENGTH_LONG)
				.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcast);
		arrayList.clear();
		arrayList = null;
	}
	/**
	 * 用于接收摄像头的在线状态
	 * 
	 */
	private class MyStatusBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("camera_status_change".equals(action)) {
				String did = intent.getStringExtra("cameraid");
				// -1 when the extra is missing; the adapter gets the device id and status as
				// received.
				int status = intent.getIntExtra("pppp_status", -1);
				mAdapter.changeCameraStatus(did, status);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
