/*
 * Static helpers with no state of their own: toasts and an error dialog, process exit, and the
 * intents that open settings, about, sharing and lookups. The screenshot share depends on
 * HUGH.isSDOK for the storage path and falls back to errorReport when writing or sending fails.
 */
package hugh.android.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import hugh.android.app.guhanyu.R;
import hugh.android.app.guhanyu.SearchActivity;
import hugh.android.app.guhanyu.SetActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Toasts, dialogs and the app-wide actions that the screens and the menu share.
 */
public class MyDialog {

	/** @param longer shows the toast for the long duration */
	public static void showToast(Context ctx, int resId, boolean longer) {
		showToast(ctx, ctx.getString(resId), longer);
	}

	public static void showToast(Context ctx, CharSequence text, boolean longer) {
		Toast.makeText(ctx, text, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** Tells the user what went wrong. */
	public static void errorReport(Activity act, Exception e) {
		e.printStackTrace();
		new AlertDialog.Builder(act).setTitle(R.string.error).setMessage(e.toString())
				.setPositiveButton(R.string.btn_confirm, null).show();
	}

	/** Ends the app's process. */
	public static void exit() {
		// Killing the process skips the activities' remaining lifecycle callbacks.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Opens the settings screen. */
	public static void setActivity(Context ctx) {
		ctx.startActivity(new Intent(ctx, SetActivity.class));
	}

	/** Shows what the app is and its version. */
	public static void aboutActivity(Context ctx) {
		String version = "";
		// If the package can't be found, version stays empty and the dialog still opens.
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		new AlertDialog.Builder(ctx).setIcon(R.drawable.icon).setTitle(R.string.app_name)
				.setMessage(ctx.getString(R.string.about, version))
				.setPositiveButton(R.string.btn_confirm, null).show();
	}

	/** Sends a text recommending the app. */
	public static void share(Context ctx) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.share_text));
		ctx.startActivity(Intent.createChooser(send, ctx.getString(R.string.app_name)));
	}

	/** Saves the screenshot as an image file on external storage and sends it with the text. */
	public static void share(Activity act, Bitmap bitmap, String text) {
		String sdPath = HUGH.isSDOK();
		// "-1" is HUGH.isSDOK's value for storage that isn't mounted, so nothing is written.
		if (sdPath.equals("-1")) {
			showToast(act, R.string.sd_off, false);
			return;
		}
		try {
			// A fixed name, so each share overwrites the previous screenshot.
			File shot = new File(sdPath + "/hugh.android/shot.png");
			shot.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(shot);
			// PNG is lossless, so the quality value 100 doesn't change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("image/png");
			// A file URI pointing at the saved image on external storage, passed along with the
			// text to whichever app the user picks.
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shot));
			send.putExtra(Intent.EXTRA_TEXT, text);
			act.startActivity(Intent.createChooser(send, act.getString(R.string.app_name)));
		} catch (Exception e) {
			// Any failure from creating the folder, writing the image or starting the chooser is
			// shown to the user rather than thrown.
			errorReport(act, e);
		}
	}

	/** Opens SearchActivity to look the text up. */
	public static void toZD(Context ctx, String zi) {
		Intent intent = new Intent(ctx, SearchActivity.class);
		// The search screen reads the character from the "zi" extra.
		intent.putExtra("zi", zi);
		ctx.startActivity(intent);
	}
}
