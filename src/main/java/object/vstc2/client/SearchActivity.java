/*
 * Lists cameras found by a timed native search. Once the activity binds to BridgeService, it
 * registers itself there and starts a search: a spinner is shown, the native search runs, and
 * after SEARCH_TIME a queued runnable stops it, hides the spinner and asks the list to redraw.
 * setSearchResultData adds each reported camera to the adapter in between, and tapping a row opens
 * AddCameraActivity for that camera. Refresh, from the menu or the image, clears the list and
 * repeats the search; onStop and onDestroy stop the search and release the binding.
 */
package object.vstc2.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

import object.jszxsm.client.R;
import object.p2pipcam.adapter.SearchListAdapter;

import vstc2.nativecaller.NativeCaller;

public class SearchActivity extends Activity {

    private static final String LOG_TAG       = "SearchActivity";        // LOG Cat Label

    /**
     * Search window in milliseconds; the stop runnable is posted this long after each search
     * starts.
     */
    private static final int    SEARCH_TIME   = 3000;

    private static final int    MENU_ID_REFRESH     = Menu.FIRST;

    private ListView            searchList                = null;                    // List widget
    private SearchListAdapter   listAdapter               = null;                    // List content adapter
    private ImageView           imgRefresh                = null;

    private ProgressDialog      progressdlg               = null;

    /**
     * Set only after the service connects, so it stays null if the activity is destroyed before
     * binding completes, which onDestroy checks.
     */
    private BridgeService       mServiceBridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "SearchActivity onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search);

        progressdlg = new ProgressDialog(this);
        progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdlg.setMessage( getString(R.string.searching_tip) );

        findView();
        setControlListener();

        listAdapter = new SearchListAdapter(this);
        searchList.setAdapter(listAdapter);

        Intent intent = new Intent();
        intent.setClass(this, BridgeService.class);
        bindService(intent, mConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only the MAC, name and device id are stored in the list; cameraType, IP address and port are
     * dropped.
     */
    public void setSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {

        listAdapter.AddCamera(strMac, strName, strDeviceID);
    }

    
    /**
     * Handle interactions with the main service.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        
        public void onServiceDisconnected(ComponentName name) {
        }

        // The search begins only after the service has been given this activity.
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServiceBridge = ((BridgeService.ControllerBinder)service).getBridgeService();
            mServiceBridge.setSearchActivity(SearchActivity.this);
            
            startSearch();
        }
    };
    
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ID_REFRESH, 0, R.string.refresh).setIcon(R.drawable.refresh);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onMenuItemSelected(int featureid, MenuItem item) {
        boolean bRet = true;

        switch( item.getItemId() ) {
            case MENU_ID_REFRESH:
                RefreshSearchList();
                break;

            default:
                bRet = super.onMenuItemSelected(featureid, item);
                break;
        }

        return bRet;
    }

    private void startSearch() {
        progressdlg.show();
        NativeCaller.StartSearch();
        
        // Schedules updateThread on the main-thread handler to end the search after 3000 ms.
        handler.postDelayed(updateThread, SEARCH_TIME);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending stop runnable keeps it from touching the dismissed dialog and the
        // adapter after destruction.
        handler.removeCallbacks(updateThread);
        progressdlg.dismiss();
        
        if (mServiceBridge != null) {
            mServiceBridge.unbindSetNull("SearchActivity");
        }
        unbindService(mConn);
    }



    @Override
    protected void onStop() {
        // The native search halts whenever the activity leaves the screen, even if the timed stop
        // has not run yet.
        NativeCaller.StopSearch();
        super.onStop();
        
    }

    private void setControlListener() {
        searchList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent in = null;
                String strCameraID = null;
                String strName = null;

                // When the adapter returns null for the tapped position, nothing is opened.
                Map<String, Object> mapItem = listAdapter.getItemContent(arg2);
                if( mapItem != null ) {
                    strName = (String) mapItem.get("camera_name");

                    strCameraID = (String) mapItem.get("cameraid");

                    in = new Intent( SearchActivity.this, AddCameraActivity.class );
                    // Option value 1 is passed along with the found camera's name and id and a
                    // fixed user name and password.
                    in.putExtra("camera_option", 1);
                    in.putExtra("camera_name", strName);

                    in.putExtra("camera_user", "admin");
                    in.putExtra("camera_pwd", "");

                    in.putExtra("cameraid", strCameraID);
                   
                    SearchActivity.this.startActivity(in);
                }
            }
        } );

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                RefreshSearchList();
            }
        });
        
        progressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallowing Back keeps the spinner up until the timed stop dismisses it.
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
    }
    
    private void RefreshSearchList() {
        // Stops any running search before clearing; startSearch then shows the spinner again and
        // posts a new timed stop.
        NativeCaller.StopSearch();
        listAdapter.ClearAll();
        listAdapter.notifyDataSetChanged();
        startSearch();
    }

    private void findView() {
        searchList = (ListView) findViewById(R.id.cameralist);
        imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
    }

    Handler     handler = new Handler();
    Runnable    updateThread = new Runnable() {

        public void run() {
            
            NativeCaller.StopSearch();

            progressdlg.dismiss();
            
            // The list redraw is sent as message 1 to updateListHandler, which ignores any other
            // code.
            Message msg = updateListHandler.obtainMessage();
            msg.what = 1;
            updateListHandler.sendMessage(msg);
        }
    };

    Handler updateListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ( msg.what == 1) {
                listAdapter.notifyDataSetChanged();
            }
        }
    };
    
}
