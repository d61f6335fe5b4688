/*
 * Lists the mp4 videos of one channel, chosen by the launching intent's URI, and keeps the
 * memory-card copies in step with server directory listings while driving their downloads.
 * onCreate picks the channel's local folder (LOADFILE) from the URI, checks the card and registers
 * a download receiver; initView then either starts LoadListThread or, offline, lists local files
 * at once. The thread scrapes link texts into allm_mapThreathe or mymp4 and posts message 1, so
 * initListData runs on the main thread, builds the remote list, prunes and lists local files, and
 * may queue downloads. MyDLReceiver callbacks keep mGameDLInfoList and the on-screen download row
 * current.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.FileUtils;

import com.baidu.bvideoviewsample2.apdater.Apdater;
import com.baidu.bvideoviewsample2.common.MyGameInfo;
import com.baidu.bvideoviewsample2.common.NetWorkTool;
import com.baidu.bvideoviewsample2.common.Pubclass;
import com.baidu.bvideoviewsample2.dl.services.DownloadBroadcastReceiver;
import com.baidu.bvideoviewsample2.dl.services.DownloadInfo;
import com.baidu.bvideoviewsample2.dl.services.DownloadManager;
import com.baidu.bvideoviewsample2.pub_pkg.PubClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewUpdateActivity extends Activity implements  AdapterView.OnItemClickListener,View.OnClickListener{
	private PubClass.Threathe mThreathe = new PubClass.Threathe();
	/**
	 * Remote entries built by initListData, each with a url, a savepath and id = url.hashCode();
	 * autoloadvideo and goloadvideo walk this list to queue or resume downloads.
	 */
	private List<PubClass.ItemContext> m_lItemContext = new ArrayList<PubClass.ItemContext>();	
	/**
	 * Backs the list view, so onItemClick reads it by the clicked position.
	 */
	private List<PubClass.ItemContext> m_lItemContext2 = new ArrayList<PubClass.ItemContext>(); //已经下载完成的文件
	private Apdater.MyApdater2 theatreApdater2;	
	private Button mautoloadvideo=null;
	private ListView m_theatreListView2 = null;
    /**
     * Tasks the receiver has reported as running (status 1); entries leave on delete, completion
     * or error, matched by id.
     */
    List<DownloadInfo> mGameDLInfoList;
    MyGameInfo mMyGameInfo;
    private DownloadInfo info;
    private int currentid;
    private TextView downtip;
    Pubclass.GameDownLoadMember item;
    SharedPreferences userInfo;
    private static final String USB_PATH = "/storage/external_storage";
    private static final String SD_PATH ="/storage/external_storage/sdcard1";
    private Boolean longclick=true;
    private MyDLReceiver dlReceiver=null;
    private boolean isauto=true;
    ArrayList fileList=null;
    Pubclass.GameDownLoadMember listMember=new Pubclass.GameDownLoadMember();
    /**
     * Names of remote files in the current LOADFILE folder; readFile keeps a local mp4 only if its
     * bare name is here.
     */
    public ArrayList<String> allvideotype=new ArrayList<String>();
	HashMap<String, String> m_mapThreathe = new HashMap<String, String>();
    /**
     * Retry count per download id, read and raised by retrydownload.
     */
    Map<Integer,Integer> mapErrList = new HashMap<Integer,Integer>();
    /**
     * Starts at 1 and grows with each completed download, numbering new rows after the files
     * already in fileList.
     */
    int loadedcount=1;
    HashMap<String, String> m_mapfavorite = new HashMap<String, String>();
    /**
     * Replaced in onCreate by the intent's URI string.
     */
    String newhttpnet="http://streamtv.example/public/";
    /**
     * Folder under SD_PATH for the current channel; also used as the download type and as the key
     * compared with myfiledir entries.
     */
    String LOADFILE="/MyTv/Public/";
    List<String> mymp4=new ArrayList<String>();
    /**
     * Keyed by a myfiledir folder, holding the mp4 names scraped from the matching mydownloadpath
     * page.
     */
    HashMap<String, List<String>> allm_mapThreathe = new HashMap<String, List<String>>();
    /**
     * Set only for the first channel URI; initListData then calls autoloadvideo, and the stop
     * button clears it.
     */
    boolean isautoload=false;	
    int initdlcount=0;
    /**
     * Selects the per-folder Jsoup scrape (true) or the single-page HttpClient fetch of newhttpnet
     * (false) in LoadListThread and initListData.
     */
    boolean iswebload=true;
    // Set when the current folder's listing could not be read; its local files are then kept.
    boolean loadfailed=false;
    /**
     * Relative folders, parallel by index with mydownloadpath.
     */
    List <String> myfiledir=new ArrayList<String>();
    List<String> mydownloadpath=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ourplayer);
        SharedPreferences paraInfo = getSharedPreferences("ourproject", Context.MODE_PRIVATE);
        // With settime below 1 nothing else is initialised. dlReceiver stays null, which is why
        // onDestroy checks it.
        int mycode = paraInfo.getInt("settime",0);
        System.out.println("MYCODE =="+mycode);
        if(mycode<1) {
        	  Toast.makeText(NewUpdateActivity.this, "TV box error",Toast.LENGTH_LONG).show();
        } else {
            // The launching intent must carry a data URI; its string becomes newhttpnet.
            Uri uriPath =this.getIntent().getData();
            System.out.println(uriPath.toString());
            newhttpnet= uriPath.toString();
            TextView titleview=(TextView)findViewById(R.id.textView);
        	  // A URI matching none of the branches keeps the defaults: LOADFILE "/MyTv/Public/",
        	  // isautoload false and the layout's own title.
        	  if(newhttpnet.equals("http://public-updates.example/")) {
        		  LOADFILE="/MyTv/Public/";
        		  initdlcount=0;
        		  isautoload=true;
        		  titleview.setText("LIST STREAMTV 1 PRINCIPAL");
        	  }
        	  else if(newhttpnet.equals("http://catalog-b.example/")){
        		  LOADFILE="/MyTv/French/";
        		  initdlcount=200;
        		  titleview.setText("List STREAMTV 2 FRANCAIS FRENCH");
        	  }
        	  else if(newhttpnet.equals("http://site-two.example/")) {
        		  LOADFILE="/MyTv/English/";
        		  initdlcount=400;
        		  titleview.setText("List STREAMTV 3 ANGLAIS ENGLISH");
        	  }
        	  else if(newhttpnet.equals("http://site-b.example/")) {
        		  LOADFILE="/MyTv/Child/";
        		  initdlcount=600;
        		  titleview.setText("List STREAMTV 4 ENFANTS CHILDREN");
        	  }
        	  else if(newhttpnet.equals("http://site-a.example/")) {
        		  LOADFILE="/MyTv/Recipe/";
        		  initdlcount=800;
        		  titleview.setText("List STREAMTV 5\u00a0 RECETTE RECIPE");
        	  }
        	  myfiledir=Publicss.setLoadtype();
        	  mydownloadpath=Publicss.setLoadfile();
        	  // If the card folder is missing or MyTv cannot be made, only a toast shows and
        	  // initView never runs. When MyTv already exists, short-circuiting skips makeDirs.
        	  if (!FileUtils.isFolderExist(SD_PATH)) {
        		  Toast.makeText(NewUpdateActivity.this, "No TF Card ",Toast.LENGTH_LONG).show();   
		        }  else if(!FileUtils.isFolderExist(SD_PATH+"/MyTv/")&&!FileUtils.makeDirs(SD_PATH+"/MyTv/")) {
		        	Toast.makeText(NewUpdateActivity.this, "No TF Card ",Toast.LENGTH_LONG).show();   
		        } else {
        	// The crash handler is installed for every thread in the process, not just this
        	// activity.
        	MyCrashHandler crashHandler = MyCrashHandler.getInstance();
	        crashHandler.init(getApplicationContext());
	        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	        DownloadManager.eagleStart();
	        mMyGameInfo = MyGameInfo.getInstance(this);
	        // The game list is emptied here and refilled by addGame for each local mp4 found
	        // later.
	        mMyGameInfo.removeAllGame();
	        dlReceiver = new MyDLReceiver();
	        dlReceiver.registerReceiver(NewUpdateActivity.this);
	        // The receiver is also published through NewGameId; autoloadvideo and goloadvideo read
	        // it from there and skip every item while it is null.
	        NewGameId.getInstance(this).m_dlReceiver=dlReceiver;
	        allm_mapThreathe.clear();
	        initView();
		        }
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dlReceiver is null when onCreate returned early, so unregistering is skipped then.
		if (null != dlReceiver)
			dlReceiver.unregisterReceiver(this);
        }
	/************自定义控件***********************/
	private void initView() {
		m_theatreListView2 = (ListView)findViewById(R.id.favoriteListView);      
		m_theatreListView2.requestFocus();	
        mautoloadvideo = (Button)findViewById(R.id.autodownload); 
		Button stopdown = (Button)findViewById(R.id.stopautodownload);
		mautoloadvideo.setOnClickListener(this);
		stopdown.setOnClickListener(this);
		// Fills listMember with the download-row views; onClick and the receiver use them
		// afterwards.
		item=getItemView();
		downtip=(TextView)findViewById(R.id.tips);
		mGameDLInfoList=new ArrayList<DownloadInfo>();
       // Online, listing runs on a worker thread; offline, local files are listed at once with no
       // pruning against the server.
       if(NetWorkTool.isConnectInternet(this)||NetWorkTool.isConnectwifi(this)) {
		   Thread t = new LoadListThread();
		   t.start();
        } else{
      	  Toast.makeText(this,"no network,loading local resources",Toast.LENGTH_LONG).show();
      	  fileList=new ArrayList();
      	readFilelocal();	
      	int count = fileList.size();
		System.out.println("count == "+count);
		m_lItemContext2.clear();	
		int j=1;
		for(int k=0;k<count;k++){
		PubClass.ItemContext mycxt = new PubClass.ItemContext();
		mycxt.url = fileList.get(k).toString();
		mycxt.savepath = fileList.get(k).toString();
        // Keeps the text after the last slash, e.g. ".../Public/a.mp4" gives "a.mp4".
        String apkname = mycxt.savepath.substring(mycxt.savepath.lastIndexOf("/")+1,mycxt.savepath.length());
        mycxt.iv_num = "chn: "+j;
        j=j+1;
		mycxt.iv_msg = apkname;
		m_lItemContext2.add(mycxt);
		// Registers each local file under the current folder.
		mMyGameInfo.addGame(fileList.get(k).toString(),LOADFILE);
		}
		theatreApdater2 = new Apdater.MyApdater2(this, m_lItemContext2);
		m_theatreListView2.setAdapter(theatreApdater2);
		m_theatreListView2.setOnItemClickListener(this);
		theatreApdater2.notifyDataSetChanged();
        }
	}	
	
	/**
	 * Counts subfolders of USB_PATH whose path starts with the "sd" prefix, excluding SD_PATH
	 * itself; e.g. sdcard1 is skipped, while a folder named sda1 is counted.
	 */
	private int ResearchUsb(){
        File root = new File(USB_PATH);
        int dev_count = 0;
        if (root.exists() && root.isDirectory()){
            File[] files = root.listFiles();
            if (files != null){
                for (File file : files) {
                    if (file.isDirectory()) {
                        String devicePath = file.getAbsolutePath();                        
                        if (devicePath.startsWith("/storage/external_storage/sd") && !devicePath.equals(SD_PATH)) {
                            dev_count ++;
                            System.out.println("USB ="+devicePath);
                        }
                    }
                }
            }
        }
	    return dev_count;
    }
	
    /**
     * Creates SD_PATH plus each myfiledir entry; the second check calls mkdirs if makeDirs left
     * the folder missing.
     */
    private void mkdirfile() {
    	for(int i=0;i<myfiledir.size();i++) {
    		File folder = new File(SD_PATH+myfiledir.get(i));
    		System.out.println("foler === "+folder.getPath());
    		if(!FileUtils.isFolderExist(folder.getPath())) {
    			System.out.println("foler222222222222 === "+folder.getPath());
    			FileUtils.makeDirs(folder.getPath());
    		}
    		if (!folder.exists() || !folder.isDirectory()){  
    			System.out.println("foler22222222222211111 === "+folder.isDirectory());
    		folder.mkdirs();
    		}
    	}
    }
      
	/**
	 * Makes the folder first, so listFiles sees an existing directory; the recursive overload also
	 * tolerates a null array.
	 */
	private void readFilelocal(){
		File folder = new File(SD_PATH+LOADFILE);
		if (!folder.exists() || !folder.isDirectory()){  
			folder.mkdirs();
			}
		String pathlocal=folder.toString();
		System.out.println("pathlocal == "+pathlocal);
		File[] file = new File(pathlocal).listFiles();
		readFilelocal(file);
		}
	
	/**
	 * Recurses into subfolders and sorts fileList after every add; the final order equals one sort
	 * at the end.
	 */
	private void readFilelocal(File[] file) {
		for(int i = 0; file != null && i < file.length; i++){
			if (file[i].isFile()&& file[i].getName().endsWith("mp4")){
			fileList.add(file[i].toString());
			CEComplexComparator com1 = new CEComplexComparator();
			Collections.sort(fileList,com1);
			}
			else if (file[i].isDirectory()) {
					File[] newFileList = new File(file[i].getAbsolutePath()).listFiles();
					readFilelocal(newFileList);
			}
		}
	}

	
	  /**
	   * Copies the stream in 1024-byte chunks until read returns -1, then closes the input stream.
	   */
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
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	

	
	/**
	 * Linear scan of mGameDLInfoList by id.
	 */
	private boolean haveDownloadInfo(int id){
		for(DownloadInfo v : mGameDLInfoList){
			if(v.id == id) return true;
		}
		return false;
	}

	/*****************ListView的点击事件******************************/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg) {
		// Position indexes m_lItemContext2, which is the list the adapter shows.
		String mVideoSource = m_lItemContext2.get(position).savepath;
        Intent intent = new Intent(this, NewVideoViewPlayingActivity.class);
        Bundle b = new Bundle();  
        ArrayList<String> myfileList=new ArrayList<String>();
        for(int k=0;k<m_lItemContext2.size();k++) {
        myfileList.add(m_lItemContext2.get(k).savepath);
        }
        // The player gets every local path as a playlist, plus the clicked path and the folder.
        b.putStringArrayList("playlist", myfileList);
		b.putString("url", mVideoSource);
		b.putString("type", LOADFILE);
		intent.putExtras(b);
		intent.putExtra("isHW", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
	}

	@Override
	public void onClick(View view) {
	    switch (view.getId()) {
	    case R.id.autodownload:
	    // Relies on getItemView having filled listMember, which happens only inside initView.
	    listMember.downloaditem.setVisibility(View.VISIBLE);
	    // While auto download is on, only a toast shows; otherwise goloadvideo resumes tasks the
	    // receiver already knows.
	    if(!isautoload) {
	    	goloadvideo();
	    }else{
	    	Toast.makeText(NewUpdateActivity.this, "auto downloading",Toast.LENGTH_LONG).show();
	    }
	    break;
	    case R.id.stopautodownload:
	   	 Toast.makeText(NewUpdateActivity.this, "Stop download",Toast.LENGTH_LONG).show();
	     listMember.downloaditem.setVisibility(View.GONE);
	     // Clearing isautoload stops a later initListData run from calling autoloadvideo.
	     isautoload=false;
	     DownloadManager.pauseAllTask(this);
	    break;
	    }
		
	}

	/*****************解析文件******************************/

	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				switch (msg.what){
				case 1:
					initListData();
					break;

				}
			super.handleMessage(msg);
			}
		};
		
		/**
		 * Rebuilds both lists on each call; the remote list must come first because readFile uses
		 * allvideotype.
		 */
		private  void initListData() {
			m_lItemContext.clear();
			int i=1;
			allvideotype.clear();
			if(iswebload) {
			// Index a pairs myfiledir.get(a) with mydownloadpath.get(a). LoadListThread keys the
			// map by myfiledir, one entry per mydownloadpath index, so both lists must line up.
			for(int a=0;a<allm_mapThreathe.size();a++){
				List<String> real=allm_mapThreathe.get(myfiledir.get(a));
			for (int k =0;k<allm_mapThreathe.get(myfiledir.get(a)).size();k++){
				// Drops names that resolve outside the folder, e.g. "../x.mp4".
				if(!isInsideFolder(SD_PATH+myfiledir.get(a), real.get(k))) {
					continue;
				}
				PubClass.ItemContext cxt = new PubClass.ItemContext();
				cxt.iv_num = "chn: "+i;
				i=i+1;
				cxt.iv_favorite = false;
				cxt.iv_msg = real.get(k);
				cxt.type = myfiledir.get(a);
				// The url is the folder's listing address plus the name, and its hash serves as
				// the download task id, so the same url maps to the same task.
				cxt.url = mydownloadpath.get(a)+real.get(k);
				cxt.id = cxt.url.hashCode();
				System.out.println("ctx.type ="+cxt.type);
				System.out.println("ctx.url ="+cxt.url);
				System.out.println("ctx.iv_msg ="+cxt.iv_msg);
		        cxt.savepath = SD_PATH+myfiledir.get(a)+"/"+cxt.iv_msg;
		        System.out.println("ctx.savepath ="+cxt.savepath);
		        // Every folder's entries go into m_lItemContext and so get queued, but only the
		        // current folder's names protect local files.
		        if(myfiledir.get(a).equals(LOADFILE)) {
		        System.out.println("ctx.id jinlaide ="+cxt.id);	
		        allvideotype.add(cxt.iv_msg);
		        }
				m_lItemContext.add(cxt);
				// Maps name to url; a name present in two folders keeps the later folder's url.
				m_mapThreathe.put(cxt.iv_msg, cxt.url);			
				System.out.println("ctx.id =="+cxt.id);
			}
		    }
	} else {
		// Single-page mode uses newhttpnet as the base and LOADFILE as the only folder.
		for (int k =0;k<mymp4.size();k++){
			if(!isInsideFolder(SD_PATH+LOADFILE, mymp4.get(k))) {
				continue;
			}
			PubClass.ItemContext cxt = new PubClass.ItemContext();
			cxt.iv_num = "chn: "+i;
			i=i+1;
			cxt.iv_favorite = false;
			cxt.iv_msg = mymp4.get(k);
			cxt.url = newhttpnet+mymp4.get(k);
			cxt.id = cxt.url.hashCode();
			cxt.type=LOADFILE;
	        cxt.savepath = SD_PATH+LOADFILE+"/"+cxt.iv_msg;
	        allvideotype.add(cxt.iv_msg);
			m_lItemContext.add(cxt);
			m_mapThreathe.put(cxt.iv_msg, cxt.url);	
	}
	}
	System.out.println("SIZE = "+m_lItemContext.size());
	// Order matters: allvideotype must be filled before readFile runs, since readFile deletes
	// every local mp4 whose name is not in it. If the listing came back empty, every mp4 under
	// LOADFILE is removed; if it could not be read, the local files are only listed.
	mkdirfile();
	// A fresh list, so rows from an earlier call are not repeated.
	fileList=new ArrayList();
	if(loadfailed) {
		readFilelocal();
	} else {
		readFile();
	}
	int count = fileList.size();
	System.out.println("count == "+count);
	m_lItemContext2.clear();			
    int j=1;
	// Numbers rows from 1 in the comparator's order.
	for(int k=0;k<count;k++){
	PubClass.ItemContext mycxt = new PubClass.ItemContext();
	mycxt.url = fileList.get(k).toString();
	mycxt.savepath = fileList.get(k).toString();
    String apkname = mycxt.savepath.substring(mycxt.savepath.lastIndexOf("/")+1,mycxt.savepath.length());
    mycxt.iv_num = "chn: "+j;
    j=j+1;
	mycxt.iv_msg = apkname;
	m_lItemContext2.add(mycxt);
	mMyGameInfo.addGame(fileList.get(k).toString(),LOADFILE);
	}
	System.out.println("m_lItemContext2.size == "+m_lItemContext2.size());
	theatreApdater2 = new Apdater.MyApdater2(this, m_lItemContext2);
	// Looked up again because initView's lookup is not reached on every path.
	m_theatreListView2 = (ListView)findViewById(R.id.favoriteListView); 
	m_theatreListView2.setAdapter(theatreApdater2);
	m_theatreListView2.setOnItemClickListener(this);
	theatreApdater2.notifyDataSetChanged();
     if(isautoload){
    autoloadvideo();  
    }
	}
	
	/**
	 * Compares canonical paths and requires a trailing separator, so a sibling such as "/a/bc"
	 * does not pass for base "/a/b". Example: base "/a/b" with "c.mp4" gives "/a/b/c.mp4",
	 * accepted; "../c.mp4" gives "/a/c.mp4", rejected. An IOException also rejects.
	 */
	private static boolean isInsideFolder(String base, String name) {
		try {
			String dir = new File(base).getCanonicalPath();
			String target = new File(base, name).getCanonicalPath();
			return target.startsWith(dir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Same folder handling as readFilelocal, but the overload deletes files the server no longer
	 * lists.
	 */
	private void readFile(){
		File folder = new File(SD_PATH+LOADFILE);
		if (!folder.exists() || !folder.isDirectory()){  
			folder.mkdirs();
			}
		String pathlocal=folder.toString();
		System.out.println("pathlocal == "+pathlocal);
		File[] file = new File(pathlocal).listFiles();
		readFile(file);
		}
	
	
	/**
	 * Deletes directory contents depth-first before the directory itself; does nothing if the file
	 * does not exist.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
		if (file.isFile()) {
		file.delete();
		} else if (file.isDirectory()) {
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
		deleteFile(files[i]);
		}
		}
		file.delete();
		} 
		}
	
	// Deletes local mp4 files no longer listed on the server and collects the rest.
	private void readFile(File[] file) {
		for(int i = 0; file != null && i < file.length; i++){
			if(file[i].isFile()&&file[i].getName().endsWith("mp4")&&!allvideotype.contains(file[i].getName())) {
			System.out.println("detele ==="+file[i].toString());
			mMyGameInfo.removeGame(file[i].toString());
			deleteFile(file[i]);
			}
			// A file deleted above fails this test, since its name is not in allvideotype, and it
			// is not a directory, so it is not listed. Subfolders are matched by bare name too.
			if (file[i].isFile()&& file[i].getName().endsWith("mp4")&&allvideotype.contains(file[i].getName())){
		fileList.add(file[i].toString());
		CEComplexComparator com1 = new CEComplexComparator();
		Collections.sort(fileList,com1);
		}
		
			else if (file[i].isDirectory()) {
					File[] newFileList = new File(file[i].getAbsolutePath()).listFiles();
					readFile(newFileList);
			}
		}
	}

	/*****************请求服务器获取文件******************************/	

class LoadListThread extends Thread{
        
        @Override
        public void run() {
           // One listing per mydownloadpath index, stored under the myfiledir entry at the same
           // index.
           if(iswebload) {
        	   for(int k=0;k<mydownloadpath.size();k++) {
        		   System.out.println("mydownloadpath.size()"+mydownloadpath.size());
        		   System.out.println("mydownloadpath.get()----" + k + "---"+mydownloadpath.get(k));
        		   StringBuffer sff=new StringBuffer();
        		   List<String> mydata=new ArrayList<String>();
        		   try { 
        			   // Each link text of the fetched page is gathered, one per anchor with an
        			   // href.
        			   Document doc = Jsoup.connect(mydownloadpath.get(k)).get();
        			   Elements links = doc.select("a[href]");        			   
        			   for (Element link : links) {
        				   sff.append(link.text()).append(" ");
        			   }
        			   String myString=sff.toString();
        			   System.out.println("myString ---="+myString);
        			   // Link texts were joined with single spaces, so this splits at each one. Each
        			   // piece is cut at its first "mp4" and the suffix re-added. For example,
        			   // "a.mp4 b.mp4" yields "a.mp4" and "b.mp4".
        			   String[] strarray = myString.split(" ");
        			   for(int i=0;i<strarray.length;i++) {
        				   if(strarray[i].contains("mp4")){
							String[] newarray = strarray[i].split("mp4");
							mydata.add(newarray[0]+"mp4");
						}
        			   }
        		   }catch (Exception e) {
        		  // After a failure the list keeps whatever was added before it; only a failure
        		  // for the current folder sets loadfailed, so its local files are kept.
        		  e.getMessage();
        		  e.printStackTrace();
        		  if(myfiledir.get(k).equals(LOADFILE)) {
        			  loadfailed=true;
        		  }
        		  }
        		   // Stored even after a failure, so initListData finds a key for every folder.
        		   allm_mapThreathe.put(myfiledir.get(k), mydata);
        	   }
           }else{
            // Single-page mode fetches newhttpnet once, converts the HTML to text and splits it at
            // a fixed separator sequence.
            HttpClient httpClient=new DefaultHttpClient();
            HttpGet httpGet=new HttpGet(newhttpnet);
            try {
                HttpResponse rsp=httpClient.execute(httpGet);
                int code=rsp.getStatusLine().getStatusCode();
                // A non-200 reply leaves mymp4 empty without setting loadfailed, so readFile would
                // then delete the local mp4 files.
                if(code==HttpStatus.SC_OK){
                    HttpEntity entity=rsp.getEntity();
                    InputStream is=entity.getContent();
                    byte[] data=readStream(is);
                    String html=new String(data);  
                    String realhtml=Html.fromHtml(html).toString(); 
                    String[] strarray = realhtml.split("\u00a0\ufffc");
                    for(int i=0;i<strarray.length;i++){
                    	if(strarray[i].contains("mp4")){
                    		String[] newarray = strarray[i].split("mp4");
                    		mymp4.add(newarray[0]+"mp4");
                    	}
                    }
                    System.out.println("SIZE = "+mymp4.size());
                }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadfailed=true;
                }  
           }         
            // Posted after success and failure alike, so the list is always rebuilt.
            handler.sendEmptyMessage(1);
        }
    }   
    
    // Orders names starting with a digit first, then a letter, then anything else.
    class CEComplexComparator implements Comparator<String> {
    	   public int compare(String str1, String str2) {
    		   // Only first characters decide the class, lowercased; ties fall back to
    		   // case-sensitive compareTo. Example: "1x" vs "b" gives 1 - 2 = -1, so "1x" comes
    		   // first; "B" vs "a" gives "B" first. An empty name throws from charAt(0).
    		   char c[] ={str1.toLowerCase().charAt(0) ,str2.toLowerCase().charAt(0)};
    		   String s[] = {str1.substring(0, 1), str2.substring(0, 1)};
    		   int i[] = {9, 9};
    		   for(int m=0; m<2; m++) {
    		    if (c[m] >= '0' && c[m] <= '9') {
    		     i[m] = 1;
    		    } else if (c[m] >= 'a' && c[m] <= 'z'){
    		     i[m] = 2;
    		    } else {
    		     i[m] = 3;
    		    }    
    		   }
    		    if (i[0] == i[1]) {
    		     return str1.compareTo(str2);      
    		    } else {
    		     return i[0] - i[1];
    		    }
    		   }
    }

   // Removes the broken partial file and retries the download up to five times.
   public void retrydownload(DownloadInfo downloadInfo){
       System.out.println("DELETE............................DETELE....");
   	// The partial file lives at saveDir plus ".download".
   	File errorfile = new File(downloadInfo.saveDir+".download");
   	deleteFile(errorfile);
   	System.out.println("downloadInfo.id..........."+downloadInfo.id);
   	DownloadManager.removeTask(this, downloadInfo.id);
   	// A first error stores 0, then it rises to 1 and the task is re-added; once the count reaches
   	// 5 the task stays removed, so at most five retries per id while this activity lives.
   	Integer errTime = mapErrList.get(downloadInfo.id);
   	if(errTime == null){
   		errTime = 0;
   		mapErrList.put(downloadInfo.id,errTime);
   	}
   	if(errTime < 5){
   		errTime = errTime + 1;
   		mapErrList.put(downloadInfo.id,errTime);
   		DownloadManager.addTask(this, downloadInfo);
   	}
   }
   	   
   
   /**
    * For each remote item, a new task with status 0 is added when the shared receiver reports no
    * task for its id; otherwise that task is resumed.
    */
   public void autoloadvideo() {
		if (NetWorkTool.isConnectInternet(this)||NetWorkTool.isConnectwifi(this)){
			DownloadInfo downloadInfo;
        for(int k=0;k<m_lItemContext.size();k++){
	        if(NewGameId.getInstance(this).m_dlReceiver==null)continue;
           if(!NewGameId.getInstance(this).m_dlReceiver.haveDownloadInfo(m_lItemContext.get(k).id)){
       			downloadInfo = new DownloadInfo();
       			downloadInfo.id = m_lItemContext.get(k).id;
       			downloadInfo.url = m_lItemContext.get(k).url;
       			downloadInfo.saveDir = m_lItemContext.get(k).savepath;
       			downloadInfo.type=m_lItemContext.get(k).type;
       			System.out.println("downloadInfo.id = "+downloadInfo.id);
       			downloadInfo.status = 0;
       			DownloadManager.addTask(NewUpdateActivity.this, downloadInfo);
           } else{
           System.out.println("exit downloadInfo.id = "+m_lItemContext.get(k).id);
          	DownloadManager.continueTask(this, m_lItemContext.get(k).id);
           }
        }     	        
		}else{
	           Toast.makeText(NewUpdateActivity.this, "no network",Toast.LENGTH_LONG).show();		
		    }
   }  
   
    /**
     * Unlike autoloadvideo, unknown items are only logged, so nothing new is queued.
     */
    public void goloadvideo() {
		if (NetWorkTool.isConnectInternet(this)||NetWorkTool.isConnectwifi(this)){
        for(int k=0;k<m_lItemContext.size();k++){
	        if(NewGameId.getInstance(this).m_dlReceiver==null)continue;
           if(!NewGameId.getInstance(this).m_dlReceiver.haveDownloadInfo(m_lItemContext.get(k).id)){
           			System.out.println("xinlellllllllllllllllllllllllllllllllllllllllaile ");
           } else{
           System.out.println("exit="+k);
          	DownloadManager.continueTask(this, m_lItemContext.get(k).id);
           }
        }     	        
		}else{
	           Toast.makeText(NewUpdateActivity.this, "no network",Toast.LENGTH_LONG).show();		
		    }
   }  
   
    /**
     * Binds the download-row views into listMember, the same object item refers to, so status and
     * progress updates reach the screen.
     */
    public Pubclass.GameDownLoadMember getItemView(){
        listMember.downloaditem=(RelativeLayout)findViewById(R.id.downloaditem);
        listMember.name = (TextView) findViewById(R.id.download_title);
        listMember.ctrlBtn = (ImageView)findViewById(R.id.mygametitle_gameDown);
        listMember.loadstatus=(LinearLayout)findViewById(R.id.gametitle_Download5);  
        listMember.downloadimage=(ImageView)findViewById(R.id.download_icon);
        listMember.newgamelayout=(RelativeLayout)findViewById(R.id.other_layout);
        listMember.status_text=(TextView)findViewById(R.id.status_text);
        listMember.downprogress=(ProgressBar)findViewById(R.id.download_progress);
        listMember.loadsize=(TextView)findViewById(R.id.size_text);
        listMember.gamesize=(TextView)findViewById(R.id.loadgamesize);
        listMember.downloadspeed=(TextView)findViewById(R.id.loadgamespeed);
        listMember.loadprogress=(TextView)findViewById(R.id.tips);
        
        listMember.gametype = (TextView) findViewById(R.id.loadgametitle_gameEmulator2);
        listMember.gamebar = (RatingBar) findViewById(R.id.loadgametitle_gameLevel); 
        return listMember;
        }
    
    /**
     * Mirrors download-manager broadcasts into mGameDLInfoList, the download row and, on
     * completion, the local list.
     */
    public class MyDLReceiver extends DownloadBroadcastReceiver{
    	@Override
    	public void addTask(DownloadInfo info) {
    		// Only running tasks are tracked; their id becomes currentid and the file name shows
    		// in the download row.
    		if(info.status == 1){
    			mGameDLInfoList.add(info);	
    			    String apkname = info.saveDir.substring(info.saveDir.lastIndexOf("/")+1,info.saveDir.length());
    				currentid=info.id;
    				System.out.println("currentid ==" + currentid);
    				 listMember.name.setText(apkname);
    		}
    	}
    	@Override
    	public void delTask(DownloadInfo info) {
    		// Breaking right after remove avoids continuing the for-each over a changed list.
    		for(DownloadInfo v : mGameDLInfoList){
    			if(v.id == info.id){
    				mGameDLInfoList.remove(v);
    				break;
    			}
    		}
    	}
    	@Override
    	public void completeTask(DownloadInfo info) {
    		// The finished task leaves tracking first; the new row is then numbered after existing
    		// rows. Example: 3 local files and loadedcount 1 give "chn: 4", the next completion
    		// "chn: 5".
    		delTask(info);
    		PubClass.ItemContext mycxt = new PubClass.ItemContext();
			mycxt.url = info.url;
			mycxt.savepath = info.saveDir;
	        String apkname = mycxt.savepath.substring(mycxt.savepath.lastIndexOf("/")+1,mycxt.savepath.length());
	        if(fileList!=null) {
	        	mycxt.iv_num = "chn: "+(fileList.size()+loadedcount);
	        }else {
	        mycxt.iv_num = "chn: ";
	        }
	        loadedcount=loadedcount+1;
			mycxt.iv_msg = apkname;
			boolean isexist=false;
			// Matched by file name, so a finished file already listed is not added twice.
			for(int k=0;k<m_lItemContext2.size();k++) {
				if(m_lItemContext2.get(k).iv_msg.equals(apkname)) {
					isexist=true;
				}
			}
			// Only downloads of the current folder join the visible list and the game list.
			if(!isexist&&info.type.equals(LOADFILE)) {
			if(m_lItemContext2!=null&&theatreApdater2!=null) {
				System.out.println(" info.type  = "+info.type);
			m_lItemContext2.add(mycxt);
			theatreApdater2.notifyDataSetChanged();	
			}
			mMyGameInfo.addGame(info.saveDir,LOADFILE);
			}
}

		@Override
		public void errorTask(DownloadInfo info) {
			// Removed from tracking before retrydownload re-adds the task.
			for(DownloadInfo v : mGameDLInfoList){
				if(v.id == info.id){
					mGameDLInfoList.remove(v);
					break;
				}
			}
			retrydownload(info);
		}
		@Override
		public void changeStatus(DownloadInfo info) {
			Log.i("dl.status1",""+info.status);
			// Copies the new status into the tracked entry and zeroes its speed.
			for(DownloadInfo v : mGameDLInfoList){
				if(v.id == info.id){
					v.status = info.status;
					v.dlSpeed = 0;
					break;
				}
			}
			// A task turning to running is tracked if its id is new and its file name is shown.
			if(info.status == 1){
				if(!NewUpdateActivity.this.haveDownloadInfo(info.id)) {
					mGameDLInfoList.add(info);	
				}
				String apkname = info.saveDir.substring(info.saveDir.lastIndexOf("/")+1,info.saveDir.length());
				listMember.name.setText(apkname);
			}
			if(item!=null){	
				Log.i("dl.status2", ""+info.status);
				item.updateDLStatus(info.status);
				// Progress is shown with speed 0 when the status changes.
				item.updateProcess(0L, info.dlSize, info.totalSize);
			}			
		}
		@Override
		public void updateProcess(DownloadInfo info) {
			// Copies size, speed and total into the tracked entry, then refreshes the row.
			for(DownloadInfo v : mGameDLInfoList){
				if(v.id == info.id){
					v.dlSize = info.dlSize;
					v.dlSpeed = info.dlSpeed;
					v.totalSize = info.totalSize;
					break;
				}
			}
			if(item !=null){
				item.updateProcess(info.dlSpeed, info.dlSize, info.totalSize);
			}
		}	
		}
}
