/*
 * Lists radio stations read from a remote text file and plays the one tapped. If a network is
 * present, onCreate shows a loading layout and starts a thread that parses the file into mylist.
 * That thread reports through mHandler. Message 1 binds mylist to the ListView via initUI, and
 * message 2 hides the loading view and shows a toast. A tap sends the station address, the Roid
 * type and the full address list to NewVideoViewPlayingActivity.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.bvideoviewsample2.common.NetWorkTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class RadioMainActivity extends Activity implements
		AdapterView.OnItemClickListener {

	ArrayList<String> alllist;
	private final String TAG = "MainActivity";
	private ListView listView;
	private EditText mSourceET;
	private Button mPlayBtn;
	private boolean IsFirst = false;
	LinearLayout loadlist;
	/**
	 * Written by the download thread and read by initUI only after message 1 arrives on the main
	 * thread.
	 */
	ArrayList<UrlList> mylist = new ArrayList<UrlList>();
	String testurl = "http://stations.example/radio.txt";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A custom title must be requested before setContentView, as the framework requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.radioactivity_main);
		listView = (ListView) findViewById(R.id.listView22);
		loadlist = (LinearLayout) findViewById(R.id.newloading_layout);

		if ((!NetWorkTool.isConnectInternet(this))
				&& (!NetWorkTool.isConnectwifi(this))) {
			Toast.makeText(this, "no network", Toast.LENGTH_LONG).show();
		} else {
			loadlist.setVisibility(View.VISIBLE);
			getmessageText();
		}

	}


	/**
	 * alllist gathers every station address in list order to serve as the playlist. The adapter
	 * displays each UrlList through toString, which returns the name.
	 */
	private void initUI(ListView listView) {

        loadlist.setVisibility(View.GONE);
		alllist = new ArrayList<String>();
		alllist.clear();
		for (int i = 0; i < mylist.size(); i++) {
			alllist.add(mylist.get(i).url);
		}
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);

		listView.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_expandable_list_item_1, mylist));
		listView.setOnItemClickListener(this);

	}

	// 读取电台列表，每行格式为 名称;地址
	public Runnable getmessageRunnable = new Runnable() {
		public void run() {

			StringBuffer sff = new StringBuffer();
			String line = null;
			try {
				URL url = new URL(testurl);
				HttpURLConnection connt = (HttpURLConnection) url
						.openConnection();
				connt.connect();
				int length = connt.getContentLength();
				InputStream is = connt.getInputStream();
				// No charset is given, so lines are decoded with the platform default.
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				while ((line = br.readLine()) != null) {
					// Each line is "name;address". A line without ";" is skipped. Fields after the
					// second are ignored.
					String[] arrs = line.split(";");
					if (arrs.length < 2) {
						continue;
					}
					System.out.println(arrs[0] + " : " + arrs[1]);
					mylist.add(new UrlList(arrs[0], arrs[1]));

				}
				// Sent only after every line is read, so mylist is complete before the UI uses it.
				// On IOException message 2 goes out instead.
				mHandler.sendEmptyMessage(1);
				br.close();
				isr.close();
				is.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
			}
			
		}
	};

	// 下载文件的线程
	public void getmessageText() {
		Thread downLoadThread = new Thread(getmessageRunnable);
		downLoadThread.start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initUI(listView);
				break;
			case 2:
				loadlist.setVisibility(View.GONE);
				Toast.makeText(RadioMainActivity.this, "no network", Toast.LENGTH_LONG).show();
				break;

			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Constructor takes the name first, matching the file's name;address order.
	 */
	class UrlList {
		String url;
		String name;

		UrlList(String name, String url) {
			this.url = url;
			this.name = name;
		}

		public String toString() {
			return name;
		};
	}

	/**
	 * alllist is set in initUI, which also sets the adapter, so it exists before any row can be
	 * tapped.
	 */
	private void playVideo(String name, String url) {
		Intent intent = new Intent(this, NewVideoViewPlayingActivity.class);
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("type", Publicss.Roid);
		b.putStringArrayList("playlist", alllist);
		intent.putExtras(b);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

		// The adapter was built over mylist, so getItem(i) is the UrlList in row i.
		UrlList urlList = (UrlList) listView.getAdapter().getItem(i);
		if (urlList != null) {
			System.out.println("urlList.url  ===" + urlList.url);
			playVideo(urlList.name, urlList.url);
		}
	}
}
