/*
 * Lists the mp3 files of a remote directory page and plays the tapped one. initView checks the
 * network and starts LoadListThread, which fetches the page, collects file names into mymp4 and
 * then sends message 1 to handler. On the main thread, handler calls initListData, which turns
 * each name into an item with an address and a public storage save path and binds the list to the
 * ListView. A tap sends that item's address and name to NewPlayActivity.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bvideoviewsample2.apdater.Apdater;
import com.baidu.bvideoviewsample2.common.MyGameInfo;
import com.baidu.bvideoviewsample2.common.NetWorkTool;
import com.baidu.bvideoviewsample2.common.Pubclass;
import com.baidu.bvideoviewsample2.dl.services.DownloadInfo;
import com.baidu.bvideoviewsample2.pub_pkg.PubClass;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NewMusicloadActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private TextView downtip;
	private PubClass.Threathe mThreathe = new PubClass.Threathe();
	private List<PubClass.ItemContext> m_lItemContext = new ArrayList<PubClass.ItemContext>();
	private List<PubClass.ItemContext> m_lItemContext2 = new ArrayList<PubClass.ItemContext>();
	/** downloadFavorite **/
	private Button mautoloadvideo = null;
	private Apdater.MyApdater2 theatreApdater2; 
	private ListView m_theatreListView2 = null;
	
	private Boolean longclick=true;
	private boolean isauto=true;
	ArrayList fileList = null;
	private DownloadInfo info;
	Pubclass.GameDownLoadMember item;
	Pubclass.GameDownLoadMember listMember = new Pubclass.GameDownLoadMember();
	public ArrayList<String> allvideotype = new ArrayList<String>();
	HashMap<String, String> m_mapThreathe = new HashMap<String, String>();
	int loadedcount = 1;
	HashMap<String, String> m_mapfavorite = new HashMap<String, String>();

	MyGameInfo mMyGameInfo;
	SharedPreferences userInfo ;
	List<DownloadInfo> mGameDLInfoList;
	
	/**
	 * Listing page address, and the prefix put before every track name to form its address.
	 */
	String newhttpnet="http://media.example/CORAN/CORAN_ARABIC/";
	/**
	 * Directory name passed to getExternalStoragePublicDirectory, so a track a.mp3 gets the save
	 * path <public root>/MyTv/Public/a.mp3.
	 */
	String LOADFILE = "/MyTv/Public/";
	
	List<String> mymp4=new ArrayList<String>();
	boolean isautoload=false;
	/**
	 * Offset added to item ids; it stays 0 here, so ids start at 1.
	 */
	int initdlcount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.ourmusic);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initView() {
		// With neither connection the thread never starts, so no message arrives and the ListView
		// never gets an adapter.
		if (!NetWorkTool.isConnectInternet(this)
				&& !NetWorkTool.isConnectwifi(this)) {
			Toast.makeText(this, "no network", Toast.LENGTH_LONG).show();
		} else {
			Thread t= new LoadListThread();
			t.start();
		}
	}
	
	public static byte[] readStream(InputStream inputStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, len);
		}
		inputStream.close();
		byteArrayOutputStream.close();
		return byteArrayOutputStream.toByteArray();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

	/**
	 * Linear scan of mGameDLInfoList that returns true at the first entry with the given id.
	 */
	private boolean haveDownloadInfo(int id) {
		for (DownloadInfo info : mGameDLInfoList) {
			if (info.id == id)
				return true;
		}
		return false;
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long l) {
		// position indexes m_lItemContext, the same list the adapter shows, so the row and its
		// address match.
		String mVideoSource = m_lItemContext.get(position).url;
		Intent intent = new Intent(NewMusicloadActivity.this, NewPlayActivity.class);
		Bundle b = new Bundle();
		b.putString("url", mVideoSource);
		b.putString("name", m_lItemContext.get(position).iv_msg);
		intent.putExtras(b);
		startActivity(intent);
}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there; only what == 1 does anything.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				initListData();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Rebuilds items from mymp4. For ["a.mp3", "b.mp3"] it makes "chn: 1" with id 1 and address
	 * newhttpnet + "a.mp3", then "chn: 2" with id 2. m_lItemContext is cleared first, but
	 * allvideotype and m_mapThreathe are not, so another call appends to them again.
	 */
	private void initListData() {

		m_lItemContext.clear();
		int paixu=1;
		for (int k = 0; k < mymp4.size(); k++) {
			PubClass.ItemContext cxt = new PubClass.ItemContext();
			cxt.iv_num="chn: "+paixu;
			cxt.id = initdlcount+paixu;
			paixu++;
			cxt.iv_favorite = false;
			cxt.iv_msg = mymp4.get(k);
			cxt.url = newhttpnet + mymp4.get(k);
			cxt.savepath = Environment.getExternalStoragePublicDirectory(
					LOADFILE).toString()
					+ "/" + cxt.iv_msg;
			allvideotype.add(cxt.savepath);
			m_lItemContext.add(cxt);
			// A repeated name keeps only its last address in the map.
			m_mapThreathe.put(cxt.iv_msg, cxt.url);
		}
		fileList = new ArrayList();
		// A new adapter and listener are attached on each call, so the ListView shows the rebuilt
		// list.
		theatreApdater2 = new Apdater.MyApdater2(NewMusicloadActivity.this, m_lItemContext);
		m_theatreListView2 = (ListView) findViewById(R.id.favoriteListView);
		m_theatreListView2.setAdapter(theatreApdater2);
		m_theatreListView2.setOnItemClickListener(this);
		theatreApdater2.notifyDataSetChanged();
	}
	
	class LoadListThread extends Thread {

		@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(newhttpnet);
			try {
				HttpResponse rsp = httpClient.execute(httpGet);
				int code = rsp.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					HttpEntity entity = rsp.getEntity();
					InputStream is = entity.getContent();
					byte[] data = readStream(is);
					String html = new String(data);
					String realhtml = Html.fromHtml(html).toString();
					// The page text from Html.fromHtml is cut at each non-breaking space followed
					// by an object replacement character. A piece that contains "mp3" keeps its
					// text up to the first "mp3", so "t1.mp3 4M" becomes "t1.mp3".
					String[] strarray = realhtml.split("\u00A0\uFFFC");

	                for(int i=0;i<strarray.length;i++){
	                	if(strarray[i].contains("mp3")){
	                		String[] newarray = strarray[i].split("mp3");
	                		mymp4.add(newarray[0]+"mp3");
	                    } 	                	
	                }

	                System.out.println("SIZE = " + mymp4.size());
				}
			} catch (Exception e) {
				e.printStackTrace();				      
			}
			
			// Sent after both success and failure, so the list is built even when mymp4 is empty.
			handler.sendEmptyMessage(1);
		}
		
	}

}
