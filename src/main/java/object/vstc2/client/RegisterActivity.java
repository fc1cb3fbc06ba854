/*
 * Inflates the registration layout, looks up its five input fields and its submit and cancel
 * buttons, and sends touches on both buttons to this activity's single onTouch handler.
 */
package object.vstc2.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import object.jszxsm.client.R;

public class RegisterActivity extends Activity implements View.OnTouchListener{
    private EditText username;
    private EditText userpwd;
    private EditText ensurepwd;
    private EditText useremail;
    private EditText userphone;
    private Button btnSubmit;
    private Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.mainregister);
	this.btnSubmit=(Button)this.findViewById(R.id.submit);	
	this.btnCancel=(Button)this.findViewById(R.id.cancel);
	this.username = (EditText)this.findViewById(R.id.registeruser);
	this.userpwd=(EditText)this.findViewById(R.id.registerpwd);
	this.ensurepwd=(EditText)this.findViewById(R.id.registersurepwd);
	this.useremail=(EditText)this.findViewById(R.id.registeremail);
	this.userphone=(EditText)this.findViewById(R.id.registerphone);
	
	// Both buttons share one listener, so onTouch tells them apart by view id.
	this.btnSubmit.setOnTouchListener(this);
	this.btnCancel.setOnTouchListener(this);
    }
    
    
	public boolean onTouch(View v, MotionEvent event) {
	// Only the initial press is examined; move and release events fall straight through.
	if (event.getAction()==MotionEvent.ACTION_DOWN)
	{
	    switch(v.getId())
	    {
	    case R.id.submit:
	    	break;
	    case R.id.cancel:
	    	break;
	    }	
	}
	// Returning false leaves the touch unconsumed, so each button still runs its default press and
	// click handling.
	return false;
    }
}
