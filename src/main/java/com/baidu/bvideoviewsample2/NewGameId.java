/*
 * Holds one shared, lazily created instance with game id lists and a download receiver. The
 * Context from the first getInstance call is kept, and later calls ignore theirs.
 */
package com.baidu.bvideoviewsample2;

import android.content.Context;

import com.baidu.bvideoviewsample2.dl.services.DownloadBroadcastReceiver;

import java.util.ArrayList;

public class NewGameId {
	public ArrayList<Integer> gameid= null;
	public ArrayList<Integer> laogameid= null;
	private static NewGameId instance;
	public DownloadBroadcastReceiver m_dlReceiver = null;
    private Context m_context;
	private NewGameId (Context c) {
        m_context = c;
	}
	
	public static NewGameId getInstance(Context c){
        if(instance == null) {
            instance = new NewGameId(c);
        }
        return  instance;
    }
}
