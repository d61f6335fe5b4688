package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * Plays the address it is given full screen and, when a video ends, the next address of the
 * playlist, wrapping round.
 */
public class NewVideoViewPlayingActivity extends Activity implements MediaPlayer.OnCompletionListener {
	private VideoView mVV;
	private ArrayList<String> playlist;
	private String mVideoSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mVideoSource = getIntent().getStringExtra("url");
		playlist = getIntent().getStringArrayListExtra("playlist");
		mVV = new VideoView(this);
		setContentView(mVV);
		mVV.setOnCompletionListener(this);
		play(mVideoSource);
	}

	private void play(String url) {
		mVideoSource = url;
		mVV.setVideoPath(url);
		mVV.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist == null || playlist.isEmpty()) {
			return;
		}
		int next = (playlist.indexOf(mVideoSource) + 1) % playlist.size();
		play(playlist.get(next));
	}
}
