/*
 * Wraps the debug log, reports whether external storage is usable and how much room it has, and
 * draws random ids. isSDOK(int) builds on isSDOK(), so both use the same "-1" signal for storage
 * that isn't mounted.
 */
package hugh.android.app.common;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Random;

/**
 * Small helpers: the debug print, the external storage checks and random ids.
 */
public class HUGH {
	private static final Random RANDOM = new Random();

	/** Debug print. */
	public static void p(String text) {
		Log.d("HUGH", String.valueOf(text));
	}

	/**
	 * @return "-1" when external storage isn't mounted, else its path
	 */
	public static String isSDOK() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "-1";
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * @return as isSDOK(), and "0" when less than mb MB are free there
	 */
	public static String isSDOK(int mb) {
		String path = isSDOK();
		// Long multiplication keeps large sizes right: 4096 MB is 4294967296 bytes, past the int
		// range.
		if (!path.equals("-1") && new StatFs(path).getAvailableBytes() < mb * 1024L * 1024L) {
			return "0";
		}
		return path;
	}

	/**
	 * @return n distinct random whole numbers from min to max, joined by commas, such as "3,17,9"
	 */
	public static String getRandomn(int min, int max, int n) {
		LinkedHashSet<Integer> picked = new LinkedHashSet<Integer>();
		while (picked.size() < n) {
			// nextInt(max - min + 1) gives 0 to max - min, so with min 1 and max 3 the values are
			// 1, 2 or 3; a repeat is absorbed by the set and drawn again.
			picked.add(min + RANDOM.nextInt(max - min + 1));
		}
		StringBuilder ids = new StringBuilder();
		// The linked set keeps the order of drawing, so the ids come out in random order rather
		// than sorted.
		for (Integer id : picked) {
			ids.append(ids.length() == 0 ? "" : ",").append(id);
		}
		return ids.toString();
	}
}
