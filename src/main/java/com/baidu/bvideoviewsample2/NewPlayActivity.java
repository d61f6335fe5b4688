/*
 * Shows the name extra as the whole screen and plays the url extra through one MediaPlayer
 * prepared asynchronously, so playback starts in onPrepared without blocking the main thread;
 * onDestroy releases the player.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Plays one sound file from its address and shows its name.
 */
public class NewPlayActivity extends Activity implements MediaPlayer.OnPreparedListener {
	MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView nameView = new TextView(this);
		nameView.setText(getIntent().getStringExtra("name"));
		setContentView(nameView);
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		try {
			mPlayer.setDataSource(getIntent().getStringExtra("url"));
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A bad or missing address fails in setDataSource, and this toast is then all the user
			// sees.
			Toast.makeText(this, "cannot play", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	protected void onDestroy() {
		mPlayer.release();
		super.onDestroy();
	}
}
