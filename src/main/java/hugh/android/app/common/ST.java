/*
 * Converts between simplified and traditional Chinese with ICU transliterators, each created on
 * first use and kept for later calls.
 */
package hugh.android.app.common;

import com.ibm.icu.text.Transliterator;

/**
 * Simplified and traditional Chinese conversion, handed on to ICU's transliterators.
 */
public class ST {
	private static Transliterator toT, toS;

	/** Simplified to traditional. */
	public static synchronized String getT(String text) {
		// Lazy creation inside synchronized methods gives one instance per direction, shared
		// across threads.
		if (toT == null) {
			toT = Transliterator.getInstance("Simplified-Traditional");
		}
		return toT.transliterate(text);
	}

	/** Traditional to simplified. */
	public static synchronized String getS(String text) {
		if (toS == null) {
			toS = Transliterator.getInstance("Traditional-Simplified");
		}
		return toS.transliterate(text);
	}
}
