/*
 * Keeps the favourites in their own SQLite file under DB.DB_PATH, through one shared instance that
 * getDB creates on first use and that opens the file and its table at once. addF stamps each row
 * with the current time in a sortable text form, getF lists the rows by that stamp, and the delete
 * methods take either one id or a comma-separated run.
 */
package hugh.android.app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hugh.android.app.guhanyu.DB;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The favourites: one row per starred character, keyed by its dictionary id, with the date and
 * time it was added. FActivity backs this file up and restores it.
 */
public class FDB {
	public static final String PATH = DB.DB_PATH + "favorite_hugh";
	private static final String TABLE = "favorite";

	/** Cleared when FActivity's backup or restore copy ends, so the next getDB opens the file anew. */
	public static FDB fdb;

	private final SQLiteDatabase db;

	private FDB() {
		// openOrCreateDatabase creates the file but not its folders, which may not exist on a
		// first run.
		new File(PATH).getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(PATH, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY, zi TEXT, date TEXT)");
	}

	/**
	 * ctx is not read; every caller shares the one instance until fdb is set to null.
	 */
	public static FDB getDB(Context ctx) {
		if (fdb == null) {
			fdb = new FDB();
		}
		return fdb;
	}

	/** _id, zi and date of every favourite, oldest first. */
	public Cursor getF() {
		return db.query(TABLE, new String[] { "_id", "zi", "date" }, null, null, null, null, "date");
	}

	/** @param f the dictionary id and the character */
	public void addF(String[] f) {
		ContentValues v = new ContentValues();
		v.put("_id", f[0]);
		v.put("zi", f[1]);
		// The pattern's fields run from largest to smallest, so text order is time order, which
		// getF's ORDER BY date relies on.
		v.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// Starring an id that is already stored replaces its row, so there is never a duplicate
		// and the date moves to now.
		db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean isF(int id) {
		Cursor c = db.query(TABLE, new String[] { "_id" }, "_id = ?", new String[] { String.valueOf(id) },
				null, null, null);
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	public void delF(int id) {
		delF(id + ",");
	}

	/** @param ids ids each followed by a comma, such as "3,7," */
	public void delF(String ids) {
		// split drops trailing empty strings, so "3,7," gives "3" and "7", and delF(5) passes "5,"
		// to give just "5".
		for (String id : ids.split(",")) {
			db.delete(TABLE, "_id = ?", new String[] { id });
		}
	}

	public void delFA() {
		db.delete(TABLE, null, null);
	}
}
