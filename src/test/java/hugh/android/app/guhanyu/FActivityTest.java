/*
 * Drives the favourites screen under Robolectric after starring characters on the search screen:
 * listing with dates, opening an entry's text, deleting chosen rows, clearing, and backing up and
 * restoring the favourites file. Each test starts from SearchActivityTest.reset's state, runs
 * AsyncTasks inline so their work ends before the next check, and mounts the card; stats
 * registered on StatFs decide whether the free-space check passes.
 */
package hugh.android.app.guhanyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hugh.android.app.common.FDB;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FActivityTest {
	FActivity f;

	@Before
	public void newProcess() {
		SearchActivityTest.reset();
		// Runs any AsyncTask on the calling thread, so work the screen starts in one is done
		// before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Stars 好 and 一 on the search screen, then opens the favourites from there. */
	void starTwoAndOpenFavourites() {
		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		for (String zi : new String[] { "好", "一" }) {
			((TextView) search.findViewById(R.id.key)).setText(zi);
			search.findViewById(R.id.search).performClick();
			search.findViewById(R.id.tb_f).performClick();
		}
		search.findViewById(R.id.iv_f).performClick();
		// The intent that the favourites button started is used to build FActivity, so it opens as
		// it would from the search screen.
		Intent open = shadowOf(search).getNextStartedActivity();
		f = Robolectric.buildActivity(FActivity.class, open).setup().get();
	}

	ListAdapter list() {
		return ((ListView) f.findViewById(R.id.favorite_lv_favorite)).getAdapter();
	}

	/** The row showing zi, as the list draws it now. */
	View row(String zi) {
		// Each call asks the adapter for a new row with no view to reuse, so the result reflects
		// the list's state at that moment.
		ListView lv = f.findViewById(R.id.favorite_lv_favorite);
		for (int i = 0; i < list().getCount(); i++) {
			View row = list().getView(i, null, lv);
			if (zi.equals(((TextView) row.findViewById(R.id.fitem_tv_cimu)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + zi);
	}

	String shiyi(String zi) {
		return ((TextView) row(zi).findViewById(R.id.fitem_tv_shiyi)).getText().toString();
	}

	void confirm() {
		SearchActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	void menu(int item) {
		f.findViewById(R.id.favorite_iv_menu).performClick();
		ListView menu = f.findViewById(R.id.favorite_lv_menu);
		// Clicking by position runs the menu's listener; idling the main looper then runs whatever
		// it posted, such as toasts.
		menu.performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsTextDeletesClearsAndCancels() {
		starTwoAndOpenFavourites();
		assertEquals(2, list().getCount());
		String date = ((TextView) row("好").findViewById(R.id.fitem_tv_date)).getText().toString();
		// Matches the yyyy-MM-dd HH:mm:ss stamp that FDB.addF writes.
		assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// A first tap opens the entry's text, the dictionary text for id 2942, and a second tap
		// closes it again.
		row("好").findViewById(R.id.ll_item).performClick();
		assertEquals(DB.getById(2942), shiyi("好"));
		row("好").findViewById(R.id.ll_item).performClick();
		assertEquals("", shiyi("好"));

		View btns = f.findViewById(R.id.favorite_rl_btns);
		f.findViewById(R.id.favorite_edit).performClick();
		assertEquals(View.VISIBLE, btns.getVisibility());
		// In edit mode a tap marks the row for deletion instead of opening it.
		row("好").findViewById(R.id.ll_item).performClick();
		f.findViewById(R.id.favorite_btn_del).performClick();
		String asked = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The confirmation lists each chosen character after a dot on its own line.
		assertEquals(f.getString(R.string.dlg_fdel) + "\n·好\n", asked);
		confirm();
		assertEquals(1, list().getCount());
		row("一");
		// Deleting also leaves edit mode, hiding the buttons.
		assertEquals(View.GONE, btns.getVisibility());

		f.findViewById(R.id.favorite_edit).performClick();
		f.findViewById(R.id.favorite_btn_cancel).performClick();
		assertEquals(View.GONE, btns.getVisibility());
		assertEquals(1, list().getCount());

		f.findViewById(R.id.favorite_edit).performClick();
		f.findViewById(R.id.favorite_btn_clear).performClick();
		confirm();
		assertEquals(0, list().getCount());
	}

	@Test
	public void backupRestoredAfterClearingBringsThemBack() {
		// Plenty of free blocks on the card, so the backup's free-space check passes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		starTwoAndOpenFavourites();
		menu(0);
		File backup = new File(Environment.getExternalStorageDirectory(), "hugh.android/favorite_hugh.guhanyu");
		assertEquals(f.getString(R.string.backup_ok) + "\n" + backup, ShadowToast.getTextOfLatestToast());
		assertTrue(backup.length() > 0);

		// Empties the table behind the screen, so the restore's effect shows in the list.
		FDB.getDB(f).delFA();
		menu(1);
		assertEquals(f.getString(R.string.restore_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(2, list().getCount());
		row("好");
		row("一");
	}

	@Test
	public void backupAndRestoreReportWhatStopsThem() {
		f = Robolectric.setupActivity(FActivity.class);
		// With no stats registered for the card the free-space check fails, and backup reports the
		// card full.
		menu(0);
		assertEquals(f.getString(R.string.sd_full), ShadowToast.getTextOfLatestToast());
		menu(1);
		// No backup file has been made, so restore has nothing to read.
		assertEquals(f.getString(R.string.backup_null), ShadowToast.getTextOfLatestToast());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		menu(0); // no folder of the app's on the card yet
		assertEquals(f.getString(R.string.back_re_fail), ShadowToast.getTextOfLatestToast());

		// With the card removed, both actions stop at the mount check before anything else.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		menu(0);
		assertEquals(f.getString(R.string.sd_off), ShadowToast.getTextOfLatestToast());
		menu(1);
		assertEquals(f.getString(R.string.sd_off), ShadowToast.getTextOfLatestToast());
	}
}
