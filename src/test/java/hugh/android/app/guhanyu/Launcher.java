/*
 * Runs the search screen once as a JVM test, with the card mounted, and prints the title and the
 * result text to standard output. An empty or absent zi property leaves the intent without the
 * extra, so the screen opens with no character given.
 */
package hugh.android.app.guhanyu;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start command: plays the launcher's part under Robolectric, on a phone with a card,
 * passing the character given as -Dzi the way another app would, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		// -Dzi sets this system property; the empty default stands for none.
		String zi = System.getProperty("zi", "");
		if (!zi.isEmpty()) {
			intent.putExtra("zi", zi);
		}
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		System.out.println(((TextView) activity.findViewById(R.id.tv_tpx)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.out)).getText());
	}
}
