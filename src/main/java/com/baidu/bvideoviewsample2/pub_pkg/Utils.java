/*
 * readObject returns null for any failure, a missing file as well as unreadable data, so callers
 * cannot tell the two apart; saveObject replaces the file and only prints an error.
 */
package com.baidu.bvideoviewsample2.pub_pkg;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps a Serializable object in a private app file named by its key.
 */
public class Utils {

	public static Object readObject(Context context, String key) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveObject(Context context, String key, Serializable object) {
		try {
			// MODE_PRIVATE replaces any earlier file for the same key.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			out.writeObject(object);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
