/*
 * Shows the mymain layout for four seconds, then starts MainActivity and finishes itself.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class  Myactivity extends Activity {

	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    setContentView(R.layout.mymain);
	    timer = new Timer(); 
	    TimerTask task = new TimerTask() { 
	     
	        public void run() { 
	         Intent in = new Intent(); 
	         in.setClass(Myactivity.this,MainActivity.class); 
	         startActivity(in); 
	         finish(); 
	        } 
	    }; 
	    // The task runs once after 4000 ms on the Timer's own thread, and startActivity and finish
	    // are called from that thread; onDestroy cancels it if the activity goes first.
	    timer.schedule(task, 4000); 
	}

	// Ends the timer's thread, and a start still pending when the user leaves early.
	@Override
	protected void onDestroy() {
	    timer.cancel();
	    super.onDestroy();
	}
}
