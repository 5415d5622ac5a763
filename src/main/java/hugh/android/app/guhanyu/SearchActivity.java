/*
 * A single-character dictionary screen that keeps three pages in one ViewFlipper: the character
 * detail (Out), a browse index (Grid) and a result list (List_). Searches, browse picks, random
 * picks and list taps all go through toNext, which fills the target page from a Cursor, closes the
 * cursor and clears the LIST/BASE flags; the caller then sets whichever flag describes the new
 * state. toBack and onBackPressed read those flags, plus savedMenuTitle and TTL, to choose the
 * previous page or a double-press exit. The dictionary lives in the static DB.db prepared by
 * initDB, favorites go through FDB, and a selection in the detail text opens a dialog that looks
 * the selection up.
 */
package hugh.android.app.guhanyu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;

import hugh.android.app.common.Config;
import hugh.android.app.common.FDB;
import hugh.android.app.common.HUGH;
import hugh.android.app.common.ListGridAdapter;
import hugh.android.app.common.MyDialog;
import hugh.android.app.common.ST;
import hugh.android.app.common.TxtView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Navigation state is three flags: LIST says Out was opened from a result list, BASE says Out is
 * the base page so back counts toward exit, and RANDOM says the list on screen came from the
 * random long-press and has no Grid behind it.
 */
public class SearchActivity extends Activity {
	/*------------------ ↓↓↓↓↓    全局变量    ↓↓↓↓↓ ------------------*/
	private static final int DLG_AFTER_SELECTED = 1;
	// variables
	Context ctx;
	/*---↓↓↓↓↓↓↓↓↓↓↓组件↓↓↓↓↓↓↓↓↓↓↓---*/
	LinearLayout background;
	// top
	EditText key;
	// view flipper
	ViewFlipper viewFlipper;
	// menu
	RelativeLayout menu;
	// title bar
	TextView titleView;
	// ListView
	ListView list;
	/**
	 * The detail text view; its selection state drives the DLG_AFTER_SELECTED dialog.
	 */
	TxtView out;
	/**
	 * Title captured when Grid is shown; restored when backing out of a List_ page to the Grid.
	 */
	String savedMenuTitle = "";
	/**
	 * List title including its count, written by toNext for List_ and restored when backing from
	 * Out to the list.
	 */
	String TTL = "";// list title
	// F
	ToggleButton tb_star;
	/**
	 * Text selected in out at the end of a touch; the dialog buttons read it when clicked.
	 */
	String strSelected = "";
	ScrollView lead;
	// time stamp
	private static long BAKLASTPRESS = 0;

	ToggleButton tb_night;
	/*---↑↑↑↑↑↑↑↑↑↑↑组件↑↑↑↑↑↑↑↑↑↑↑---*/

	/*------------------ ↓↓↓↓↓    过程变量    ↓↓↓↓↓ ------------------*/

	// from intent
	String extraZi = null;
	/**
	 * Set only after a list item opens Out, so back returns to the list instead of counting as an
	 * exit press.
	 */
	boolean LIST = false;
	/**
	 * Starts true, so the first back press on a fresh screen goes to the exit check, not to
	 * toBack.
	 */
	boolean BASE = true;
	/**
	 * Set only after the random long-press opens its list; toNext clears it on every List_ page.
	 */
	boolean RANDOM = false;

	/**
	 * id of current zi
	 */
	private int id_cur = -1;
	/**
	 * Paired with id_cur, which stays -1 until a character is shown; addToFavorite refuses to
	 * store while it is -1.
	 */
	private String zi_cur = "";

	/*------------------ ↓↓↓↓↓    初始化    ↓↓↓↓↓ ------------------*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every init step needs the inflated layout, and getByZi at the end needs key, out,
		// titleView and tb_star, so this order must hold.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		// -----------------------------------------------
		ctx = this;
		background = (LinearLayout) findViewById(R.id.ll_bg);
		// Runs before any page can query DB.
		initDB();
		initTitleBar();
		initSearchBar();
		init();
		initMenu();

		// from intent
		extraZi = getIntent().getStringExtra("zi");
		// When started with a "zi" extra the character is shown at once, and onBackPressed then
		// exits on the first press.
		if (extraZi != null) {
			key.setText(extraZi);
			getByZi(extraZi);
		}
		// -----------------------------------------------
	}

	/**
	 * DB.db is static, so later instances in the same process skip the check, copy and unzip; a
	 * failure is reported and leaves DB.db as it was.
	 */
	void initDB() {// the dictionary, prepared once per process
		if (DB.db != null) {
			return;
		}
		try {
			// checkDataBase sets the path that copyDataBase, upZipFile and getDB use
			DB helper = new DB(ctx);
			// Only when the check fails is the file copied and then unzipped; the two calls run in
			// this order.
			if (!helper.checkDataBase()) {
				helper.copyDataBase();
				helper.upZipFile();
			}
			// Opens the database into the static DB.db used by all DB queries below.
			DB.getDB(ctx);
		} catch (Exception e) {
			MyDialog.errorReport(this, e);
		}
	}

	void initTitleBar() {// title bar
		titleView = (TextView) findViewById(R.id.tv_tpx);
		ImageView f = (ImageView) findViewById(R.id.iv_f);
		f.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the favorites screen in FActivity.
				showF();
			}
		});
	}

	void initSearchBar() {// search box
		key = (EditText) findViewById(R.id.key);
		// TYPE_NULL keeps the keyboard from popping up on its own; the click handler switches to
		// text input and shows the keyboard only when the box is tapped.
		key.setInputType(InputType.TYPE_NULL);
		key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				key.setInputType(InputType.TYPE_CLASS_TEXT);
				showSoftInput();
			}
		});
		ImageView clear = (ImageView) findViewById(R.id.ibtn_clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				key.setText("");
			}
		});
		Button search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap searches the typed text; a long press instead lists random characters.
				searchByZi();
			}
		});
		search.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The three arguments are passed to HUGH.getRandomn as they stand, and the ids it
				// returns feed DB.getByIds.
				String ids = HUGH.getRandomn(13, 20889, 20);
				titleView.setText(R.string.t_random);
				// RANDOM is set after toNext, which clears it on opening a list. toBack reads it to
				// send the random list straight back to Out.
				toNext(List_, DB.getByIds(ids));
				RANDOM = true;
				return true;
			}
		});
	}

	void init() {
		// ViewFlipper
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);

		// ---------------ListView-------------
		list = (ListView) findViewById(R.id.zi_list);
		// A zero cache colour hint lets the list background show through while scrolling.
		list.setCacheColorHint(0);
		// Item Click
		list.setOnItemClickListener(new ListView.OnItemClickListener() {
			// The row map was built by toNext for List_, so "_id", "zi" and "shiyi" are always
			// present; "\r\n" is turned into "\n" before display.
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) list.getItemAtPosition(position);
				String id = map.get("_id");
				String zi = map.get("zi");
				String shiyi = map.get("shiyi").replace("\r\n", "\n");
				String oos = zi + "\n" + shiyi;
				if (Config.S_T) {
					oos = ST.getT(oos);
				}
				zi_cur = zi;
				// Setting id_cur and zi_cur lets the star toggle and toNext's favorite check work
				// for a character opened from a list.
				id_cur = Integer.parseInt(id);
				out.setText(oos);
				toNext(Out, null);
				// Set after toNext, which clears LIST on entry.
				LIST = true;
			}
		});

		View.OnTouchListener viewTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (out.isInSelectMode()) {
					// in selection mode, force to focus
					out.requestFocus();

				}
				// Acts only when a non-empty range is selected in select mode and the finger lifts
				// or the touch is cancelled; returning false lets the TxtView still handle the
				// touch itself.
				if (out.getSelectionEnd() - out.getSelectionStart() != 0 && out.isInSelectMode()) {
					// in selection mode
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						// finish selection

						// execute
						strSelected = out.getText().subSequence(out.getSelectionStart(), out.getSelectionEnd())
								.toString();

						if (strSelected.length() > 0) {
							showDialog(DLG_AFTER_SELECTED);
						}
					}
				}

				return false;
			}
		};

		// out
		out = (TxtView) findViewById(R.id.out);
		out.setOnTouchListener(viewTouch);
		// The font settings come from Config and are applied again in onResume.
		out.setTextSize(Config.FONT_SIZE);
		out.setTextColor(Config.FONT_COLOR);

		// F
		tb_star = (ToggleButton) findViewById(R.id.tb_f);
		tb_star.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// isChecked already reflects the new state after the click; on an exception the
				// toggle is flipped back so it keeps matching the stored favorites.
				if (tb_star.isChecked()) {
					// add
					try {
						addToFavorite();
					} catch (Exception e) {
						tb_star.setChecked(false);
					}
				} else {

					// delete
					try {
						// Removes the favorite by the id of the character on screen.
						FDB.getDB(ctx).delF(id_cur);
						tb_star.setChecked(false);
					} catch (Exception e) {
						tb_star.setChecked(true);
					}
				}
			}
		});

		/*------------------night mode------------------*/
		tb_night = (ToggleButton) findViewById(R.id.tb_night);
		tb_night.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Night mode writes the shared Config.BG_COLOR, so onResume repaints with it after
				// other screens.
				if (((CompoundButton) v).isChecked()) {
					Config.BG_COLOR = Color.BLACK;
					background.setBackgroundColor(Config.BG_COLOR);
					MyDialog.showToast(ctx, R.string.night_mode, false);
				} else {
					Config.BG_COLOR = 0xFFFCD285;
					background.setBackgroundColor(Config.BG_COLOR);
				}

			}
		});

		/*------------------copy------------------*/
		ImageView copy = (ImageView) findViewById(R.id.iv_copy);
		copy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				copyToClipboard();
			}
		});

		/*------------------share------------------*/
		ImageView send = (ImageView) findViewById(R.id.iv_send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share();
			}
		});

		/******************** browse ************************/
		Button b_py = (Button) findViewById(R.id.btn_py);
		Button b_bs = (Button) findViewById(R.id.btn_bs);
		Button b_bh = (Button) findViewById(R.id.btn_bh);

		// Each browse button sets its title first, then toNext(Grid) saves that title into
		// savedMenuTitle, and initlg fills the index; 23, 15 and 1 select the pinyin, bushou and
		// bihua queries in initlg.
		b_py.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				titleView.setText(R.string.t_py);
				toNext(Grid, null);
				initlg(23);

			}

		});

		b_bs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				titleView.setText(R.string.t_bs);
				toNext(Grid, null);
				initlg(15);

			}
		});

		b_bh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				titleView.setText(R.string.t_bh);
				toNext(Grid, null);
				initlg(1);

			}
		});
		/******************** browse ************************/
	}

	/**
	 * A new ListGridAdapter is built on every call; its item listener captures type, so a pick
	 * runs the matching DB query with the picked string.
	 */
	void initlg(int type) {
		ListView list_g = (ListView) findViewById(R.id.lv_grid);
		list_g.setCacheColorHint(0);

		// Item Click
		AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked grid entry is the string used both in the title and as the query
				// argument.
				String sel = (String) parent.getAdapter().getItem(position);
				HUGH.p(sel);
				switch (type) {
					case 23:
						// The title gets the pick in brackets before toNext appends the result
						// count.
						titleView.setText(ctx.getString(R.string.rb_py) + "[" + sel + "] "
								+ ctx.getString(R.string.paixu_bh));
						toNext(List_, DB.getByPinyin(sel));
						break;
					case 15:
						titleView.setText(ctx.getString(R.string.rb_bs) + "[" + sel + "] "
								+ ctx.getString(R.string.paixu_bh));
						toNext(List_, DB.getByBuShou(sel));
						break;
					case 1:
						titleView.setText(ctx.getString(R.string.rb_bh) + "[" + sel + "] "
								+ ctx.getString(R.string.paixu_bsbh));
						toNext(List_, DB.getByBihua(sel));
						break;
				}
			}
		};

		ListGridAdapter lgadapter = new ListGridAdapter(ctx, type, gridListener);
		list_g.setAdapter(lgadapter);
	}

	/**
	 * The menu is an overlay that starts hidden; touching it hides it, the menu icon toggles it,
	 * and onMenuOpened does the same for the menu key.
	 */
	void initMenu() {// menu
		menu = (RelativeLayout) findViewById(R.id.menu);
		menu.setVisibility(View.GONE);
		menu.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				menu.setVisibility(View.GONE);
				return false;
			}
		});

		ImageView ivmenu = (ImageView) findViewById(R.id.iv_menu);
		ivmenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (menu.getVisibility() == View.VISIBLE) {
					menu.setVisibility(View.GONE);
				} else {
					menu.setVisibility(View.VISIBLE);
				}

			}
		});
		ListView lvmenu = (ListView) findViewById(R.id.lv_menu);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.menu, R.layout.listitem_menu);
		lvmenu.setAdapter(adapter);

		lvmenu.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of R.array.menu; any position hides the menu after
				// its action.
				switch (position) {
					case 0:// set
						MyDialog.setActivity(ctx);
						break;
					case 1:// about
						MyDialog.aboutActivity(ctx);
						break;
					case 2:
						MyDialog.share(ctx);
						break;
				}
				menu.setVisibility(View.GONE);
			}
		});

	}

	/*------------------ ↓↓↓↓↓    功能函数    ↓↓↓↓↓ ------------------*/
	public void getByZi(String zi) {
		// BASE is set after toNext, which clears it, so a back press here goes to the exit check.
		toNext(Out, DB.getByZi(zi));
		BASE = true;
	}

	/**
	 * Only one character in the range U+4E00 to U+9FA5 is searched: matches needs the whole string
	 * to fit, so "好" passes while "你好" and "a" get the invalid-input toast.
	 */
	public void searchByZi() {
		try {
			String zi = key.getText().toString();
			if (zi.length() <= 0) {
				MyDialog.showToast(ctx, getString(R.string.tip_random), false);
			} else if (zi.matches("[\u4E00-\u9FA5]")) {
				getByZi(zi);
			} else {
				MyDialog.showToast(ctx, "无效的输入[" + key.getText() + "]！\n请输入单字", false);
				key.requestFocus();
			}

		} catch (Exception e) {
			MyDialog.errorReport(this, e);
		}
	}

	/**
	 * id_cur of -1 means nothing has been shown yet; the toggle is unchecked again in that case.
	 */
	private void addToFavorite() {
		if (id_cur == -1) {
			MyDialog.showToast(ctx, R.string.f_no, false);
			tb_star.setChecked(false);
		} else {
			// Stores the id as text together with the character.
			FDB.getDB(ctx).addF(new String[] { String.valueOf(id_cur), zi_cur });
			MyDialog.showToast(ctx, R.string.f_done, false);
		}

	}

	private void showF() {
		Intent intent = new Intent(this, FActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 with RESULT_OK shows the returned "zi"; any other result for that code
		// calls toBack.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String re = data.getStringExtra("zi");
				getByZi(re);
			} else {
				// cancel
				toBack();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/*------------------ ↓↓↓↓↓    页面切换    ↓↓↓↓↓ ------------------*/
	/**
	 * page index
	 */
	final static int Out = 0;
	final static int Grid = 1;
	final static int List_ = 2;

	/**
	 * move view
	 * 
	 * @param n view index to move to
	 * @param c data
	 */
	public void toNext(int n, Cursor c) {
		// Both flags are cleared on every move; callers that need LIST or BASE set them after this
		// returns.
		LIST = false;
		BASE = false;
		switch (n) {
			case SearchActivity.Out:
				titleView.setText(R.string.app_name);
				// With a null cursor Out just shows what out already holds, as after a list tap;
				// otherwise only the first row is read.
				if (c != null) {
					int count = c.getCount();
					if (count <= 0) {
						MyDialog.showToast(this, "没有符合条件的结果！", false);
					} else {
						// The cursor starts before its first row, so one moveToNext reaches row 0.
						c.moveToNext();
						String zi = c.getString(c.getColumnIndex("zi"));
						String shiyi = c.getString(c.getColumnIndex("shiyi"));

						// The three trailing newlines are stripped again by copyToClipboard.
						String oos = zi + "\n" + shiyi + "\n\n\n";

						if (Config.S_T) { // 简繁转换
							zi = ST.getT(zi);
							oos = ST.getT(oos);
						}

						// Column 0 is taken as the id, the same value isF, addF and delF use.
						id_cur = c.getInt(0);
						zi_cur = zi;
						System.out.println(c.getColumnNames());
						out.setText(oos);
						hideSoftInput();
					}
				}

				// The star is synced on every move to Out, including when id_cur is still -1.
				boolean isf = FDB.getDB(this).isF(id_cur);
				if (isf) {
					tb_star.setChecked(true);
				} else {
					tb_star.setChecked(false);
				}

				viewFlipper.setDisplayedChild(SearchActivity.Out);
				break;

			case SearchActivity.Grid:
				viewFlipper.setDisplayedChild(SearchActivity.Grid);
				// Runs after the caller set the browse title, so the saved title is that one.
				savedMenuTitle = titleView.getText().toString();
				break;

			case SearchActivity.List_:
				// Cleared here; the random long-press sets RANDOM after this call.
				RANDOM = false;
				ArrayList<HashMap<String, String>> lstpyItem = new ArrayList<HashMap<String, String>>();
				// A cursor is required on this path; the list is built from every row in order.
				int count = c.getCount();
				// Appends the total, e.g. 12 rows gives " (共12)".
				titleView.setText(titleView.getText() + " (共" + count + ")");
				if (count > 0) {

					for (int i = 0; i < count; i++) {
						c.moveToNext();

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("_id", c.getString(c.getColumnIndex("_id")));
						String zi = c.getString(c.getColumnIndex("zi"));
						if (Config.S_T)
							zi = ST.getT(zi);
						map.put("zi", zi);
						// Multiple readings joined by "&" are shown separated by a full-width
						// comma.
						map.put("yinjie", c.getString(c.getColumnIndex("yinjie")).replaceAll("&", "，"));
						map.put("bs", c.getString(c.getColumnIndex("bs")));
						map.put("bsbh", c.getString(c.getColumnIndex("bsbh")));
						map.put("zbh", c.getString(c.getColumnIndex("zbh")));
						map.put("shiyi", c.getString(c.getColumnIndex("shiyi")));
						// Second list line combining radical, total strokes and readings from the
						// map above.
						String zii = "[" + map.get("bs") + "]部 共[" + map.get("zbh") + "]画 [" + map.get("yinjie") + "]";
						map.put("zii", zii);

						lstpyItem.add(map);
					}

					// Binds "zi" and "zii" to the two text views of listitem_zi.
					SimpleAdapter listItemAdapter = new SimpleAdapter(this, lstpyItem, R.layout.listitem_zi, new String[] {
							"zi", "zii"}, new int[] { R.id.ziitem1, R.id.ziitem2 });

					list.setAdapter(listItemAdapter);
					viewFlipper.setDisplayedChild(SearchActivity.List_);
				} else {
					// With no rows the page does not change, but TTL is still updated below.
					MyDialog.showToast(this, "没有符合条件的结果！", false);
				}
				TTL = titleView.getText().toString();

				break;
		}
		if (c != null) {
			try {
				// The cursor is closed after use on every page; errors while closing are ignored.
				c.close();
			} catch (Exception e) {
			}

		}
	}

	public void toBack() {
		// The checks run in order, so a list reached from Out wins over the random and grid cases.
		int cv = viewFlipper.getDisplayedChild();
		titleView.setText(R.string.app_name);
		if ((cv == SearchActivity.Out) && (LIST)) {
			// Back from a detail opened from a list returns to that list with its saved title.
			viewFlipper.setDisplayedChild(SearchActivity.List_);
			titleView.setText(TTL);
			LIST = false;
		} else if (RANDOM && cv == SearchActivity.List_) {
			// A random list has no Grid behind it, so back goes straight to Out.
			viewFlipper.setDisplayedChild(SearchActivity.Out);
			RANDOM = false;
		} else if ((cv == SearchActivity.Out) && (!LIST)) {
			// Already at the base page: BASE and the timestamp are set so a second back within
			// 2500 ms exits.
			BASE = true;
			BAKLASTPRESS = System.currentTimeMillis();
		} else if (cv == SearchActivity.Grid) {
			// back to basic out
			viewFlipper.setDisplayedChild(SearchActivity.Out);
		} else {
			// Backing from a browse list to the Grid restores the grid's title; showPrevious then
			// moves from child 2 to 1.
			if (cv == SearchActivity.List_) {// back to grid
				titleView.setText(savedMenuTitle);
			}
			// Guards showPrevious so Out, child 0, never wraps around.
			if (cv > 0) {
				viewFlipper.showPrevious();
			}
		}
	}

	/*
	 * 
	 * 综合功能
	 */

	/**
	 * screenshot and share
	 */
	private void share() {
		// The screenshot comes from the decor view's drawing cache, and the cache is turned off
		// only after the bitmap has been handed to MyDialog.share.
		Bitmap bitmap = shot();
		if (bitmap != null) {
			MyDialog.showToast(ctx, "截图成功.", false);
			MyDialog.share(this, bitmap, out.getText().toString());
			// disable the cache
			this.getWindow().getDecorView().setDrawingCacheEnabled(false);
		} else {

			MyDialog.showToast(ctx, "截图失败！", false);
		}
	}

	/**
	 * capture the screen
	 * 
	 * @return bitmap
	 */
	private Bitmap shot() {
		Bitmap bitmap = null;
		try {
			// enable the cache
			this.getWindow().getDecorView().setDrawingCacheEnabled(true);
			// Returns null when the cache cannot be read; share then shows the failure toast.
			bitmap = this.getWindow().getDecorView().getDrawingCache();
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * @description copy the displayed text to clipboard.
	 */
	@SuppressWarnings("deprecation")
	private void copyToClipboard() {
		// Uses the text ClipboardManager; the "\n\n\n" padding from toNext is removed, while the
		// toast shows the full text.
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(out.getText().toString().replace("\n\n\n", ""));
		// notification
		MyDialog.showToast(this, getString(R.string.tip_clipboard_done) + ":\n" + out.getText(), false);
	}

	/**
	 * hide soft input
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hidden after a character is shown so the keyboard does not cover the detail.
		imm.hideSoftInputFromWindow(key.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * show soft input
	 */
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shown only when the search box is tapped, after its input type is switched to text.
		imm.showSoftInput(key, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Built once per id through the Activity's managed dialogs; the buttons read strSelected
		// when clicked, so a reused dialog acts on the latest selection.
		Dialog dialog = null;
		switch (id) {
			case DLG_AFTER_SELECTED:
				dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("查字典", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Looks up the selected text and then clears the selection.
								MyDialog.toZD(ctx, strSelected);
								out.clearSelection();
							}
						}).setNegativeButton("复制", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
							}
						}).setNeutralButton("重新选择", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Puts out back into selection so another range can be picked.
								out.toSelection();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								out.clearSelection();
							}
						}).create();
				break;
		}
		return dialog;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu m) {
		// The menu key toggles the custom overlay; returning true leaves the system menu unused.
		if (menu.getVisibility() == View.GONE) {
			menu.setVisibility(View.VISIBLE);
		} else {
			menu.setVisibility(View.GONE);
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onBackPressed() {
		// A screen opened for a given character exits on the first back press.
		if (extraZi != null) {
			MyDialog.exit();
		} else {
			// Any page other than the base hands off to toBack; on the base page two presses
			// within 2500 ms exit, and the first only shows a tip.
			if (!BASE) {
				toBack();
			} else if (System.currentTimeMillis() - BAKLASTPRESS < 2500) {
				// second press within the interval exits
				MyDialog.exit();
			} else {
				MyDialog.showToast(this, R.string.tip_exit, false);
				BAKLASTPRESS = System.currentTimeMillis();
			}
		}
	}

	/*
	 * Umeng analytics
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
		// Config may have changed on another screen, so colours and font size are applied again
		// each time the screen returns.
		background.setBackgroundColor(Config.BG_COLOR);
		out.setTextColor(Config.FONT_COLOR);
		out.setTextSize(Config.FONT_SIZE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
