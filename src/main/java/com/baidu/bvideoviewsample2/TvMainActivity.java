/*
 * Shows a list of named streams downloaded as text and plays the chosen one in
 * NewVideoViewPlayingActivity. onCreate checks connectivity, shows a loading layout and starts a
 * worker thread that parses each name;url line into mylist. The worker reports back through
 * mHandler: message 1 builds the list on the main thread, and message 2 hides the loader and shows
 * a toast. Tapping an entry passes its url together with every url in list order as a playlist.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class TvMainActivity extends Activity implements AdapterView.OnItemClickListener{
	private final String TAG = "MainActivity";
	private ListView listView;
	private EditText mSourceET;
	private Button mPlayBtn;
	private boolean IsFirst = false;
	LinearLayout loadlist;
	ArrayList<UrlList> mylist=new ArrayList<UrlList>(); 
	ArrayList<String> alllist;
	String testurl = "http://media.example/APK/webtv.txt";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.tvactivity_main);
		Log.d("TvMainActivity", "TvMainActivity1111111111111111111111111111111111111111111111111");
		listView = (ListView)findViewById(R.id.listView23);
		loadlist = (LinearLayout) findViewById(R.id.newloading_layout);
		    // When neither connection check passes, no download starts and the list stays empty.
		    if (NetWorkTool.isConnectInternet(this) || NetWorkTool.isConnectwifi(this)) {
		    	loadlist.setVisibility(View.VISIBLE);
				getmessageText();
		} else {
			Toast.makeText(this, "no network", Toast.LENGTH_LONG).show();
		}
	}
	private void initUI(ListView listView){
		loadlist.setVisibility(View.GONE);
		// alllist mirrors mylist in the same order, so an entry's index in the playlist equals its
		// list position.
		alllist = new ArrayList<String>();
		alllist.clear();
		for(int i = 0;i<mylist.size();i++){
			alllist.add(mylist.get(i).url);
		}
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		// ArrayAdapter displays each UrlList through its toString, which is the name.
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1,mylist));
		listView.setOnItemClickListener(this);
	}
	public void getmessageText() {
		Thread downLoadThread = new Thread(getmessageRunnable);
		downLoadThread.start();
	}
	// downloads the "name;url" list and fills mylist
	private Runnable getmessageRunnable = new Runnable() {
		@Override
		public void run() {
			InputStream is = null;
			try {
				URL url = new URL(testurl);
				HttpURLConnection connt = (HttpURLConnection) url
						.openConnection();
				connt.connect();
				connt.getContentLength();
				is = connt.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String mystr;
                // Each line is split on semicolons: A;B;C gives name A and url B and ignores the
                // extra field, a line with no semicolon is skipped, and A; is skipped too because
                // split drops trailing empty strings.
                while((mystr=br.readLine())!=null){
                	String[] arrs = mystr.split(";");
                	if (arrs.length < 2) {
                		continue;
                	}
                	System.out.println(arrs[0]+" : "+arrs[1]);
                	// mylist is filled on this worker thread and read on the main thread only
                	// after message 1 arrives.
                	mylist.add(new UrlList(arrs[0],arrs[1]));
                }
                // On IOException message 2 is sent instead.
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

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private void playVideo(String name, String path) {
		Intent i = new Intent(this,NewVideoViewPlayingActivity.class);
		Bundle b=new Bundle();
	    b.putString("url", path);
	    b.putString("type", Publicss.Roid);
	    // The receiving activity gets the whole url list under playlist, alongside the chosen url.
	    b.putStringArrayList("playlist", alllist);
	    i.putExtras(b);
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // The entry is taken from the adapter, which wraps mylist, at the clicked position.
		 UrlList urlList = (UrlList) listView.getAdapter().getItem(position);
		 if (urlList != null) {
			 System.out.println("urlList.url  ==="+urlList.url);
			 playVideo(urlList.name, urlList.url);
		 }
	}
	/**
	 * Created without a Looper argument while the activity is being constructed, so handleMessage
	 * runs on the main thread, where the views may be changed.
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				initUI(listView);
				break;
			// Message 2 means the download failed.
			case 2:
				loadlist.setVisibility(View.GONE);
				Toast.makeText(TvMainActivity.this, "no network", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Holds one parsed line: name is what the list shows and url is what gets played.
	 */
	class UrlList {
		String url;
		String name;
		 UrlList(String name, String url) {
			this.url = url;
			this.name = name;
		}
		@Override
		public String toString() {
			return name;// text shown in the list
		}
	}
}
