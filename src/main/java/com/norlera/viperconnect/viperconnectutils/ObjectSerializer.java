package com.norlera.viperconnect.viperconnectutils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object (e.g. the filter lists) into a String that can be kept in shared
 * preferences, and back. The Java-serialized bytes are stored as Base64 text.
 */
public class ObjectSerializer {

	/**
	 * @return the object as Base64 text, or null if it could not be serialized
	 */
	public static String serialize(Serializable obj) {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			objectStream.writeObject(obj);
			objectStream.close();
			return Base64.encodeToString(byteStream.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the object written by serialize, or null for empty or unreadable text
	 */
	public static Object deserialize(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
			ObjectInputStream objectStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object obj = objectStream.readObject();
			objectStream.close();
			return obj;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// Not Base64 text.
			e.printStackTrace();
		}
		return null;
	}
}
