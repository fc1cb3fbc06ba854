/*
 * onCreate fills the four fields from the launching intent, defaults the user to admin and
 * remembers the starting id. OK checks the id, uses the id as the name when the name is blank, and
 * sends an app-local broadcast with the option, the values and, when editing, the starting id,
 * then closes. Cancel closes without sending anything.
 */
package object.vstc2.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import object.jszxsm.client.R;

/**
 * Form to add a camera (camera_option absent or 1) or edit one (camera_option 2). OK broadcasts
 * the values to IpcamClientActivity's CameraInfoReceiver, which saves and connects the camera.
 */
public class AddCameraActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AddCameraActivity";
	/**
	 * Must match the action the receiver registers for, or the broadcast reaches no one.
	 */
	private static final String ACTION_CAMERA_INFO = "object.ipcam.client.camerainforeceiver";

	private EditText editName;
	private EditText editDid;
	private EditText editUser;
	private EditText editPwd;

	private int option;
	private String oldDid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera);

		editName = (EditText) findViewById(R.id.editDevName);
		editDid = (EditText) findViewById(R.id.editDID);
		editUser = (EditText) findViewById(R.id.edit);
		editPwd = (EditText) findViewById(R.id.editPwd);
		((Button) findViewById(R.id.ok)).setOnClickListener(this);
		((Button) findViewById(R.id.cancel)).setOnClickListener(this);

		Intent intent = getIntent();
		// Any option other than 2, including a missing extra, becomes 1, so only 1 or 2 is sent
		// on.
		option = intent.getIntExtra("camera_option", 1) == 2 ? 2 : 1;
		// A missing cameraid extra gives null, which leaves the id field empty.
		oldDid = intent.getStringExtra("cameraid");
		String user = intent.getStringExtra("camera_user");
		editName.setText(intent.getStringExtra("camera_name"));
		editDid.setText(oldDid);
		editUser.setText(user != null ? user : "admin");
		editPwd.setText(intent.getStringExtra("camera_pwd"));
		Log.d(TAG, "option:" + option + " did:" + oldDid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			String did = editDid.getText().toString().trim();
			// The id is trimmed first, so a blank or spaces-only id shows a toast and keeps the
			// form open.
			if (did.length() == 0) {
				Toast.makeText(this, R.string.input_camera_id, Toast.LENGTH_SHORT).show();
				return;
			}
			String name = editName.getText().toString().trim();
			if (name.length() == 0) {
				// Example: an empty name with id ABC sends the name ABC.
				name = did;
			}
			Intent in = new Intent(ACTION_CAMERA_INFO);
			// setPackage limits delivery to receivers in this app.
			in.setPackage(getPackageName());
			in.putExtra("camera_option", option);
			in.putExtra("camera_name", name);
			in.putExtra("cameraid", did);
			in.putExtra("camera_user", editUser.getText().toString().trim());
			// The password is not trimmed, so leading or trailing spaces stay part of it.
			in.putExtra("camera_pwd", editPwd.getText().toString());
			if (option == 2) {
				// Sent only when editing, next to the cameraid that may have been changed.
				in.putExtra("camera_old_id", oldDid);
			}
			sendBroadcast(in);
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}
}
