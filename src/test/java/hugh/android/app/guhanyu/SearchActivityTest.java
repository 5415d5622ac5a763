/*
 * Exercises the search screen end to end under Robolectric: preparing the dictionary with or
 * without a card, lookups and their toasts, the random list, browsing by pinyin, radical and
 * stroke count with back stepping through the pages, favourites, night mode, copy and share, the
 * menu and settings, traditional display, selection in the result text, and exiting. The helpers
 * keep the controller and the current activity in fields, so start must run before any view
 * lookup, and reset clears static state that would otherwise carry between tests in the same JVM.
 */
package hugh.android.app.guhanyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import hugh.android.app.common.Config;
import hugh.android.app.common.FDB;
import hugh.android.app.common.TxtView;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * The result text for 好; the out view shows it followed by three newlines, while the copied
	 * text has none.
	 */
	static final String HAO = "好\nhǎo, hào\ngood, excellent, fine; well";
	ActivityController<SearchActivity> controller;
	SearchActivity a;

	@Before
	public void newProcess() {
		reset();
	}

	/** Each test is a new process: no database opened yet, default settings, no favourites. */
	static void reset() {
		DB.db = null;
		// With fdb null the next getDB opens the favourites file again, and deleting the file
		// first means it starts with no rows.
		FDB.fdb = null;
		Config.S_T = false;
		// These must match Config's initial values, since a test may change them through the
		// settings screen or directly.
		Config.BG_COLOR = 0xFFFCD285;
		Config.FONT_SIZE = 20;
		Config.FONT_COLOR = 0xFFA0522D;
		new File(FDB.PATH).delete();
	}

	SearchActivity start(Intent intent) {
		// setup runs the activity through create, start and resume, so the screen is ready to use
		// on return.
		controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		return a = controller.get();
	}

	SearchActivity start() {
		// Most tests need a mounted card; start(Intent) leaves the storage state as the caller set
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return start(null);
	}

	<T extends View> T view(int id) {
		return a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void lookUp(String key) {
		((TextView) view(R.id.key)).setText(key);
		view(R.id.search).performClick();
	}

	int page() {
		return ((ViewFlipper) view(R.id.viewFlipper1)).getDisplayedChild();
	}

	void back(int page, String title) {
		a.onBackPressed();
		assertEquals(page, page());
		assertEquals(title, text(R.id.tv_tpx));
	}

	/** Taps a value in the browse page's grids, as a finger on that grid would. */
	void tapGridValue(String value) {
		ListView rows = view(R.id.lv_grid);
		ListAdapter adapter = rows.getAdapter();
		for (int r = 0; r < adapter.getCount(); r++) {
			// Child 1 is the grid, since ListGridAdapter's getView adds the heading first;
			// clicking on the grid itself makes it the listener's parent, as the screen expects.
			GridView grid = (GridView) ((ViewGroup) adapter.getView(r, null, rows)).getChildAt(1);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (value.equals(grid.getAdapter().getItem(i))) {
					grid.performItemClick(null, i, i);
					return;
				}
			}
		}
		throw new AssertionError("no " + value + " in the grid");
	}

	/** Taps a row of the character list and checks that its character is shown. */
	void tapListRow(int position) {
		ListView list = view(R.id.zi_list);
		list.performItemClick(null, position, position);
		assertEquals(SearchActivity.Out, page());
		// List items are maps whose "zi" entry is the character; the result text starts with that
		// character and a newline.
		assertTrue(text(R.id.out).startsWith(((Map<?, ?>) list.getItemAtPosition(position)).get("zi") + "\n"));
	}

	Intent chosen(Intent chooser) {
		// The screen wraps its sends in a chooser; the intent the user would pick from sits in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void startOnCardPreparesDictionaryThereAndLooksUp() {
		start();
		File card = Environment.getExternalStorageDirectory();
		assertEquals("YES", Config.BBOX.get("SD"));
		// With a card, the dictionary file ends up on the card and the other file does not remain
		// there.
		assertTrue(new File(card, "hugh.android/GHY.DAT").exists());
		assertFalse(new File(card, "hugh.android/gyh_yunghugh.awb").exists());
		assertEquals(a.getString(R.string.app_name), text(R.id.tv_tpx));

		lookUp("好");
		assertEquals(HAO + "\n\n\n", text(R.id.out));
		lookUp("");
		// An empty key shows the tip about random characters instead of a lookup.
		assertEquals(a.getString(R.string.tip_random), ShadowToast.getTextOfLatestToast());
		lookUp("ab");
		// More than one character is refused with this toast.
		assertEquals("无效的输入[ab]！\n请输入单字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startWithoutCardKeepsDictionaryInAppData() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start(null);
		assertEquals("NO", Config.BBOX.get("SD"));
		// Without a card the dictionary goes under DB.DB_PATH in app data.
		assertTrue(new File(DB.DB_PATH + "GHY.DAT").exists());
		lookUp("一");
		assertTrue(text(R.id.out).startsWith("一\nyī"));
	}

	@Test
	public void longPressListsTwentyRandomCharactersAndBackReturns() {
		start();
		// A long press on the search button fills the list page with 20 random characters, the
		// count shown in the title.
		view(R.id.search).performLongClick();
		assertEquals(SearchActivity.List_, page());
		assertEquals(a.getString(R.string.t_random) + " (共20)", text(R.id.tv_tpx));
		ListView list = view(R.id.zi_list);
		assertEquals(20, list.getAdapter().getCount());

		tapListRow(3);
		// Back from a result reached from the list returns to that list with its title, and back
		// again to the result page.
		back(SearchActivity.List_, a.getString(R.string.t_random) + " (共20)");
		back(SearchActivity.Out, a.getString(R.string.app_name));
	}

	@Test
	public void browseByPinyinRadicalAndStrokesStepsBack() {
		start();
		String grid = a.getString(R.string.t_py);
		view(R.id.btn_py).performClick();
		assertEquals(SearchActivity.Grid, page());
		assertEquals(grid, text(R.id.tv_tpx));
		tapGridValue("hao");
		// The title gives the value, the sort order and the count of characters found.
		String list = "拼音[hao] 按笔画排序 (共60)";
		assertEquals(list, text(R.id.tv_tpx));
		assertEquals(SearchActivity.List_, page());
		tapListRow(0);
		back(SearchActivity.List_, list);
		back(SearchActivity.Grid, grid);
		back(SearchActivity.Out, a.getString(R.string.app_name));

		view(R.id.btn_bs).performClick();
		tapGridValue("女");
		assertEquals("部首[女] 按笔画排序 (共476)", text(R.id.tv_tpx));
		// Two presses step back from the list to the grid and then to the result page, where the
		// strokes button is.
		a.onBackPressed();
		a.onBackPressed();
		view(R.id.btn_bh).performClick();
		tapGridValue("6");
		assertEquals("笔画[6] 按部首笔画排序 (共584)", text(R.id.tv_tpx));
		ListView chars = view(R.id.zi_list);
		// The list holds as many rows as the title's count.
		assertEquals(584, chars.getAdapter().getCount());
	}

	@Test
	public void starAddsAndRemovesTheCharacterShown() {
		start();
		ToggleButton star = view(R.id.tb_f);
		// With nothing looked up the star stays off and the toast says there is nothing to add.
		star.performClick();
		assertFalse(star.isChecked());
		assertEquals(a.getString(R.string.f_no), ShadowToast.getTextOfLatestToast());

		lookUp("好");
		star.performClick();
		assertEquals(a.getString(R.string.f_done), ShadowToast.getTextOfLatestToast());
		// 2942 is 好's dictionary id, stored by the star.
		assertTrue(FDB.getDB(a).isF(2942));
		lookUp("一");
		// The star follows the character shown, so it is off for 一 and on again for 好.
		assertFalse(star.isChecked());
		lookUp("好");
		assertTrue(star.isChecked());
		star.performClick();
		assertFalse(FDB.getDB(a).isF(2942));
	}

	@Test
	public void nightModeCopyAndScreenshotShare() {
		start();
		ToggleButton night = view(R.id.tb_night);
		night.performClick();
		// Night mode paints the background black; the second tap brings back Config.BG_COLOR.
		assertEquals(0xFF000000, ((ColorDrawable) view(R.id.ll_bg).getBackground()).getColor());
		assertEquals(a.getString(R.string.night_mode), ShadowToast.getTextOfLatestToast());
		night.performClick();
		assertEquals(0xFFFCD285, ((ColorDrawable) view(R.id.ll_bg).getBackground()).getColor());

		lookUp("好");
		view(R.id.iv_copy).performClick();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard gets the result text without the trailing newlines that the out view
		// shows.
		assertEquals(HAO, cm.getPrimaryClip().getItemAt(0).getText().toString());

		view(R.id.iv_send).performClick();
		Intent send = chosen(shadowOf(a).getNextStartedActivity());
		assertEquals("image/png", send.getType());
		assertEquals(HAO + "\n\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
		// The stream extra is a file URI, so its path names the saved screenshot.
		File shot = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(shot.length() > 0);
	}

	@Test
	public void menuSettingsShowOnReturnAboutAndShare() {
		start();
		view(R.id.iv_menu).performClick();
		assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
		ListView menu = view(R.id.lv_menu);
		menu.performItemClick(null, 0, 0);
		assertEquals(View.GONE, view(R.id.menu).getVisibility());
		Intent set = shadowOf(a).getNextStartedActivity();
		assertEquals(SetActivity.class.getName(), set.getComponent().getClassName());

		// The search screen is paused while settings are open and resumed after, the point where
		// it applies Config again.
		controller.pause();
		SetActivity settings = Robolectric.buildActivity(SetActivity.class, set).setup().get();
		settings.findViewById(R.id.set_cb_st).performClick();
		ViewGroup sizes = settings.findViewById(R.id.set_rg_size);
		// Child 2 of each group: the size gives 26 sp and the colour gives white, as the checks
		// below expect.
		sizes.getChildAt(2).performClick();
		ViewGroup colours = settings.findViewById(R.id.set_rg_color);
		colours.getChildAt(2).performClick();
		controller.resume();
		TxtView out = view(R.id.out);
		// getTextSize is in pixels, so 26 sp is scaled by scaledDensity; the delta allows for
		// float rounding.
		assertEquals(26 * a.getResources().getDisplayMetrics().scaledDensity, out.getTextSize(), 0.01);
		assertEquals(0xFFFFFFFF, out.getCurrentTextColor());
		lookUp("学");
		// With traditional display on, the simplified key's result shows in traditional
		// characters.
		assertTrue(text(R.id.out).startsWith("學\n"));

		// Opening the options menu shows the screen's own menu view instead.
		a.onMenuOpened(0, null);
		assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
		menu.performItemClick(null, 1, 1);
		// About shows the version name, expected here to contain "1.0".
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.0"));
		menu.performItemClick(null, 2, 2);
		Intent share = chosen(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void traditionalKeyIsConvertedBeforeTheLookup() {
		// Set before start, so the screen applies it from onCreate.
		Config.S_T = true;
		start();
		lookUp("學");
		// The traditional key still finds its entry, and the result is shown in traditional
		// characters.
		assertTrue(text(R.id.out).startsWith("學\nxué\n"));
	}

	/** Drags along the foot of out's first line in selecting mode; returns the dialog that lifting opens. */
	AlertDialog select() {
		TxtView out = view(R.id.out);
		// Item 0 of the context menu puts out into selecting mode; idling runs what that posts.
		assertTrue(out.onContextMenuItem(0));
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Two pixels above the first line's bottom, so the touch lands inside that line; x runs
		// from the text's left edge to the line's end.
		int y = out.getTotalPaddingTop() + out.getLayout().getLineBottom(0) - 2;
		int x = out.getTotalPaddingLeft(), end = x + (int) out.getLayout().getLineWidth(0);
		out.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		out.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, end, y, 0));
		out.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, end, y, 0));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Native graphics give the layout real text measures, which the drag coordinates depend on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void selectionLooksUpReselectsOrCancels() {
		start();
		lookUp("好");
		TxtView out = view(R.id.out);
		// Positive looks the selection up in a new SearchActivity and leaves selecting mode.
		click(select(), DialogInterface.BUTTON_POSITIVE);
		Intent zd = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), zd.getComponent().getClassName());
		assertEquals("好", zd.getStringExtra("zi"));
		assertFalse(out.isInSelectMode());

		// Neutral keeps selecting mode and collapses the selection, so a new drag can start.
		click(select(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(out.isInSelectMode());
		assertEquals(out.getSelectionStart(), out.getSelectionEnd());

		// Negative leaves selecting mode.
		click(select(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(out.isInSelectMode());
	}

	@Test
	public void openedWithZiShowsItAndBackExits() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("zi", "好");
		start(intent);
		assertEquals(HAO + "\n\n\n", text(R.id.out));
		// Opened with a character, one back press ends the process with no exit tip.
		a.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backOnResultPageExitsOnSecondPressOnly() {
		start();
		// On the result page the first back press only warns; the second ends the process.
		a.onBackPressed();
		assertEquals(a.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		a.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void clearEmptiesTheSearchBox() {
		start();
		((TextView) view(R.id.key)).setText("好");
		view(R.id.ibtn_clear).performClick();
		assertEquals("", text(R.id.key));
	}
}
