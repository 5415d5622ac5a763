/*
 * Opens a prebuilt SQLite dictionary file as one process-wide static database and looks up rows of
 * one table by id, character, radical, pinyin or stroke count. checkDataBase picks the folder
 * (external storage when mounted, else the app's databases folder) and sets the file path.
 * copyDataBase and upZipFile then use that folder: the first writes the zipped asset there, the
 * second extracts it into the database file. getDB builds the shared instance and opens myDataBase
 * from the current path; the query methods need that open handle.
 */
package hugh.android.app.guhanyu;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.BaseColumns;

import hugh.android.app.common.Config;
import hugh.android.app.common.ST;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * SQLiteOpenHelper supplies only the constructor here, with empty onCreate and onUpgrade; queries
 * go through the static myDataBase opened straight from the file path.
 */
public class DB extends SQLiteOpenHelper { // 继承自SQLiteOpenHelper

	public final static String TABLE1 = "ghy_yunghugh",
			COLUMN = BaseColumns._ID;
	// 表格中的列名
	public final static String COLUMN1 = "zi";
	public final static String COLUMN2 = "yinjie";
	public final static String COLUMN3 = "bs";
	public final static String COLUMN4 = "bsbh";
	public final static String COLUMN5 = "zbh";
	public final static String COLUMN6 = "shiyi";
	public final static String COLUMN7 = "bsh";
	public final static String ZII = "zii";

	private static final String ASSETS_NAME = "gyh_yunghugh.awb";
	private static final String DB_NAME = "GHY.DAT";
	public final static String DB_PATH = "/data/data/hugh.android.app.guhanyu/databases/";

	/**
	 * Set true only when checkDataBase accepts an existing file; nothing here sets it back to
	 * false.
	 */
	public static boolean DBFS = false;
	/**
	 * Minimum size in bytes for an existing file to count as complete; a smaller file is deleted.
	 */
	private static final int LENGTH = 2483200;
	private static String SD_PATH = "/hugh.android/";

	private static String DBP_CUR = "";
	/**
	 * Starts in the internal databases folder and is reassigned by checkDataBase; openDataBase and
	 * upZipFile both read it.
	 */
	private static String DB = DB_PATH + DB_NAME;
	private Context ctx;

	public DB(Context ctx) {
		super(ctx, DB_NAME, null, 1);
		this.ctx = ctx;
	}

	public static DB db;

	/**
	 * Only the first call creates and opens; later calls return the same instance whatever context
	 * they pass. If opening throws, db is already set, so later calls return it without trying to
	 * open again.
	 */
	public static DB getDB(Context ctx) {
		if (db == null) {
			db = new DB(ctx);
			openDataBase();
		}
		return db;
	}

	public static SQLiteDatabase myDataBase = null;

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public boolean checkDataBase() {

		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			DBP_CUR = Environment.getExternalStorageDirectory() + SD_PATH;
			// Deletes the file at whatever path DB held before this call, which on a first call is
			// the internal databases folder.
			File f = new File(DB);
			if(f.exists()){
				f.delete();
			}
			Config.BBOX.put("SD", "YES");
		}else{
			DBP_CUR = DB_PATH;
			Config.BBOX.put("SD", "NO");
		}
		DB = DBP_CUR + DB_NAME;
		File f = new File(DB);
		// E.g. a 1000-byte leftover fails the check and is deleted, so the caller can copy it
		// afresh.
		boolean ret = f.exists() && (f.length() >= LENGTH);
		if (!ret) {
			f.delete();
		}else{
			DBFS=true;
		}
		return ret;
	}

	public void copyDataBase() throws Exception {
		// The archive is written under its asset name inside the chosen folder, where upZipFile
		// expects to find it.
		String outFileName = DBP_CUR + ASSETS_NAME;

		File dd = new File(DBP_CUR);
		if (!dd.exists()) {
			dd.mkdirs();
		}

		File of = new File(outFileName);
		if (!of.exists()) {
			of.createNewFile();
		}

		// 关联到assets目录的文件流
		InputStream myInput = ctx.getAssets().open(ASSETS_NAME);
		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;

		try {
			// 流形式写到目标文件中
			while ((length = myInput.read(buffer)) > 0) {

				myOutput.write(buffer, 0, length);

			}

			myOutput.flush();
		} finally {
			// 最后关闭所有的连接
			myOutput.close();

			myInput.close();
		}

	}

	public void upZipFile() throws Exception {

		File folder = new File(DBP_CUR);
		if (!folder.exists())
			folder.mkdirs();

		ZipFile zf = new ZipFile(DBP_CUR + ASSETS_NAME);

		for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
			ZipEntry entry = entries.nextElement();

			InputStream in = zf.getInputStream(entry);

			// Every entry is written to the same file DB, each one replacing the last, so with
			// several entries only the final one remains.
			File desFile = new File(DB);

			if (!desFile.exists()) {
				File fileParentDir = desFile.getParentFile();
				if (!fileParentDir.exists()) {
					fileParentDir.mkdirs();
				}
				desFile.createNewFile();
			}
			OutputStream out = new FileOutputStream(desFile);

			try {
				byte buffer[] = new byte[1024 * 10];

				int realLength;

				while ((realLength = in.read(buffer)) > 0) {

					out.write(buffer, 0, realLength);

				}
			} finally {
				in.close();

				out.close();
			}

		}
		zf.close();
		File f = new File(DBP_CUR + ASSETS_NAME);
	
		// The archive is removed only after every entry has been extracted; if extraction throws,
		// this line is not reached.
		f.delete();

	}


	/**
	 * Returns the text in COLUMN6 for row id i, or an empty string when no row matches.
	 */
	public static String getById(int i) {
		Cursor cursor = myDataBase.query(TABLE1, new String[] { COLUMN6 },
				COLUMN + " = " + i, null, null, null, null);
		String js = "";
		if (cursor != null && cursor.moveToFirst()) {
			js = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}

		return js;
	}

	/**
	 * ids goes into the SQL unchanged as the IN list, e.g. "3,17,42"; the caller must close the
	 * returned cursor.
	 */
	public static Cursor getByIds(String ids) {
		Cursor cursor = myDataBase.query(TABLE1, new String[] {
				COLUMN, COLUMN1,
				COLUMN2, COLUMN3,
				COLUMN4, COLUMN5,
				COLUMN6, COLUMN7 }, COLUMN
				+ " in (" + ids + ")", null, null, null, null);

		return cursor;
	}

	/**
	 * With Config.S_T set, the character is first passed through ST.getS and then matched exactly;
	 * rows are ordered by COLUMN5.
	 */
	public static Cursor getByZi(String 字) {
		if (Config.S_T) {
			字 = ST.getS(字);
		}
		Cursor cursor = myDataBase.query(TABLE1, new String[] {
				COLUMN, COLUMN1,
				COLUMN2, COLUMN3,
				COLUMN4, COLUMN5,
				COLUMN6, COLUMN7 }, COLUMN1
				+ " = ?", new String[] { 字 }, null, null, COLUMN5);

		return cursor;
	}

	public static Cursor getByBuShou(String 部首) {
		Cursor cursor = myDataBase.query(TABLE1, new String[] {
				COLUMN, COLUMN1,
				COLUMN2, COLUMN3,
				COLUMN4, COLUMN5,
				COLUMN6, COLUMN7 }, COLUMN3
				+ " = ?", new String[] { 部首 }, null, null, COLUMN5);

		return cursor;
	}

	/**
	 * Matches the whole value or the forms &p&, p& and &p. Unless 拼音 holds % or _, these LIKE patterns
	 * carry no wildcard and compare whole values, ignoring ASCII case.
	 */
	public static Cursor getByPinyin(String 拼音) {
		Cursor cursor = myDataBase.query(TABLE1, new String[] {
				COLUMN, COLUMN1,
				COLUMN2, COLUMN3,
				COLUMN4, COLUMN5,
				COLUMN6, COLUMN7 }, COLUMN2
				+ " like ?" + " or " + COLUMN2 + " like ? or "
				+ COLUMN2 + " like ? or "
				+ COLUMN2 + " like ?", new String[] { 拼音, "&" + 拼音 + "&",
				拼音 + "&", "&" + 拼音 }, null, null, COLUMN5);

		return cursor;
	}

	/**
	 * Exact match on COLUMN5 with rows ordered by COLUMN4; the caller closes the cursor.
	 */
	public static Cursor getByBihua(String 笔画) {
		Cursor cursor = myDataBase.query(TABLE1, new String[] {
				COLUMN, COLUMN1,
				COLUMN2, COLUMN3,
				COLUMN4, COLUMN5,
				COLUMN6, COLUMN7 }, COLUMN5
				+ " = ?", new String[] { 笔画 }, null, null, COLUMN4);

		return cursor;
	}

	/**
	 * Opens whatever path DB holds at the time of the call, so checkDataBase must already have run
	 * for the chosen folder to be used.
	 */
	public static void openDataBase() throws SQLException {
		// 打开数据库
		myDataBase = SQLiteDatabase.openDatabase(DB, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	public static void closeDataBase() throws SQLException {
		if (myDataBase != null && myDataBase.isOpen()) {
			myDataBase.close();
		}
	}

}
