package hugh.android.app.common;

import java.util.HashMap;

/**
 * Settings shared by the screens. The activities apply them in onCreate and again in onResume,
 * so a change made on another screen shows on return.
 */
public class Config {
	/** State found at start, such as "SD" (YES or NO) from DB.checkDataBase. */
	public static HashMap<String, String> BBOX = new HashMap<String, String>();
	/** Shows text in traditional characters. */
	public static boolean S_T = false;
	/** Day colour; the night toggle sets black and restores this. */
	public static int BG_COLOR = 0xFFFCD285;
	/** Readable on both the day and the night background. */
	public static int FONT_COLOR = 0xFFA0522D;
	/** In sp. */
	public static float FONT_SIZE = 20;
}
