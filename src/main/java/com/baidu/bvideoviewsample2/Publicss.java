/*
 * Holds five remote catalog addresses and five local folder paths for the public, French, English,
 * child and recipe sections. It exposes each group as a shared list in which index i of loadfile
 * matches index i of loadtype.
 */
package com.baidu.bvideoviewsample2;

import java.util.ArrayList;
import java.util.List;

public class Publicss {

	public static final String puburlpath = "http://catalog-a.example/";// 公共板块地址
	public static final String frenchpath = "http://catalog-b.example/";// 法语
	public static final String englishpath = "http://catalog-c.example/";// 英语
	public static final String childpath = "http://catalog-d.example/";// 儿童
	public static final String recipepath = "http://catalog-e.example/";// 食谱

	public static final String localone = "/MyTv/Public/";// 公共板块本地存放标识
	public static final String localtwo = "/MyTv/French/";// 法语
	public static final String localthree = "/MyTv/English/";// 英语
	public static final String localfour = "/MyTv/Child/";// 儿童
	public static final String localfive = "/MyTv/Recipe/";// 食谱

	public static final String Roid = "Roid";

	/**
	 * Filled on the first setLoadfile call; later calls return the same list without adding again.
	 * final fixes only the reference, not the contents.
	 */
	public static final List<String> loadfile = new ArrayList<String>();
	public static List<String> setLoadfile() {
		if (loadfile.size() == 0) {
			loadfile.add(puburlpath);// 公共板块地址
			loadfile.add(frenchpath);// 法语
			loadfile.add(englishpath);// 英语
			loadfile.add(childpath);// 儿童
			loadfile.add(recipepath);// 食谱
		}
		return loadfile;
	}

	public static final List<String> loadtype = new ArrayList<String>();
	/**
	 * Same lazy fill as setLoadfile, in the same section order, so indexes line up.
	 */
	public static List<String> setLoadtype() {
		if (loadtype.size() == 0) {
			loadtype.add(localone);// 公共板块本地存放标识
			loadtype.add(localtwo);// 法语
			loadtype.add(localthree);// 英语
			loadtype.add(localfour);// 儿童
			loadtype.add(localfive);// 食谱
		}
		return loadtype;
	}


	
	
}
