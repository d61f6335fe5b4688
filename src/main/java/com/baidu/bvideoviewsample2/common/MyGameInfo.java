package com.baidu.bvideoviewsample2.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The video files on the card, by path, with the folder marker each belongs to.
 */
public class MyGameInfo {
	private static MyGameInfo instance;
	private Map<String, String> mGames = new HashMap<String, String>();

	public static synchronized MyGameInfo getInstance(Context c) {
		if (instance == null) {
			instance = new MyGameInfo();
		}
		return instance;
	}

	public synchronized void addGame(String path, String type) {
		mGames.put(path, type);
	}

	public synchronized void removeGame(String path) {
		mGames.remove(path);
	}

	public synchronized void removeAllGame() {
		mGames.clear();
	}

	public synchronized boolean isHaveGame(String path) {
		return mGames.containsKey(path);
	}
}
