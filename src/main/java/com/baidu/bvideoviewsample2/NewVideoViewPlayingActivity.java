/*
 * Reads the url and optional playlist extras, builds one row per address for Apdater.MyApdater,
 * and plays the url in the VideoView; each completion moves on to the next playlist entry.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.VideoView;

import com.baidu.bvideoviewsample2.apdater.Apdater;
import com.baidu.bvideoviewsample2.pub_pkg.PubClass;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Plays the address it is given full screen and, when a video ends, the next address of the
 * playlist, wrapping round. Beside the video it lists the playlist (or just the address), each
 * row with its download button.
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
		setContentView(R.layout.videoviewplaying);
		mVV = (VideoView) findViewById(R.id.videoView);
		mVV.setOnCompletionListener(this);
		ArrayList<PubClass.ItemContext> items = new ArrayList<PubClass.ItemContext>();
		// A null or empty playlist still gives one row, for the url itself.
		for (String entry : playlist == null || playlist.isEmpty() ? Collections.singletonList(mVideoSource) : playlist) {
			PubClass.ItemContext item = new PubClass.ItemContext();
			item.iv_num = String.valueOf(items.size() + 1);
			// Row text is the part after the last slash, so a/b/c.mp4 shows c.mp4, and an address
			// with no slash shows whole.
			item.iv_msg = entry.substring(entry.lastIndexOf('/') + 1);
			item.url = entry;
			item.savepath = entry;
			items.add(item);
		}
		((ListView) findViewById(R.id.playListView)).setAdapter(new Apdater.MyApdater(this, items));
		play(mVideoSource);
	}

	private void play(String url) {
		// Recording the current address is what lets onCompletion find its place in the playlist.
		mVideoSource = url;
		mVV.setVideoPath(url);
		mVV.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist == null || playlist.isEmpty()) {
			return;
		}
		// With a, b, c and b playing, index 1 gives 2, which is c; with c playing, 3 % 3 = 0 gives
		// a; an address not in the list gives -1 + 1 = 0, the first entry.
		int next = (playlist.indexOf(mVideoSource) + 1) % playlist.size();
		play(playlist.get(next));
	}
}
