/*
 * Wraps private SharedPreferences files. saveBySp writes every map entry as a string in a single
 * edit, and getBySp returns a new one-entry map holding the key's value, or "" when the key is
 * absent.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharePerefenceUtils {

	/** 保存到名为file的sp中，已有的其他键保留 */
	public static void saveBySp(Context context, String file, Map<String, String> map) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}

	/** 读取名为file的sp中key的值，没有时为"" */
	@SuppressWarnings("rawtypes")
	public static HashMap getBySp(Context context, String file, String key) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, ""));
		return map;
	}
}
