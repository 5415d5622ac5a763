/*
 * Builds the browse page's rows from one query against the open dictionary database: each result
 * row gives a value and its heading, and the constructor starts a new group whenever the heading
 * changes. getView then draws a heading over a grid of that group's values, using a grid subclass
 * that measures to full height so every value shows inside a list row. DB.myDataBase must be open
 * before the adapter is built.
 */
package hugh.android.app.common;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hugh.android.app.guhanyu.DB;
import hugh.android.app.guhanyu.R;

import java.util.ArrayList;

/**
 * The browse page: one list row per group, each a heading over a grid of the values that the
 * lookups take. Type 23: the pinyin, a row for each first letter; 15: the radicals, a row for each
 * radical stroke count; 1: the stroke counts. A tap on a value goes to the listener, whose parent
 * is the grid and whose item is the value.
 */
public class ListGridAdapter extends BaseAdapter {
	private final Context ctx;
	private final AdapterView.OnItemClickListener listener;
	private final ArrayList<String> heads = new ArrayList<String>();
	private final ArrayList<ArrayList<String>> values = new ArrayList<ArrayList<String>>();

	public ListGridAdapter(Context ctx, int type, AdapterView.OnItemClickListener listener) {
		this.ctx = ctx;
		this.listener = listener;
		String sql;
		// Each query puts the value in column 0 and the heading in column 1; the default query has
		// one fixed heading, so all stroke counts form a single row.
		switch (type) {
		case 23:
			sql = "SELECT DISTINCT yinjie, upper(substr(yinjie, 1, 1)) FROM ghy_yunghugh WHERE yinjie <> '' ORDER BY yinjie";
			break;
		case 15:
			sql = "SELECT DISTINCT bs, bsbh || ' 画' FROM ghy_yunghugh ORDER BY bsbh, bs";
			break;
		default:
			sql = "SELECT DISTINCT zbh, '笔画' FROM ghy_yunghugh ORDER BY zbh";
		}
		Cursor c = DB.myDataBase.rawQuery(sql, null);
		while (c.moveToNext()) {
			String head = c.getString(1);
			// Grouping compares only with the last heading, so rows of one heading must come out
			// together; each query's ORDER BY sorts on what its heading is built from, such as
			// yinjie for its first letter.
			if (heads.isEmpty() || !heads.get(heads.size() - 1).equals(head)) {
				heads.add(head);
				values.add(new ArrayList<String>());
			}
			values.get(values.size() - 1).add(c.getString(0));
		}
		c.close();
	}

	public int getCount() {
		return heads.size();
	}

	public Object getItem(int position) {
		return heads.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built on every call and convertView is ignored, so each row always shows
		// its group's values.
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.VERTICAL);
		TextView head = new TextView(ctx);
		head.setText(heads.get(position));
		head.setTextColor(ctx.getResources().getColor(R.color.white));
		head.setBackgroundResource(R.color.bar);
		head.setPadding(12, 4, 12, 4);
		row.addView(head);
		GridView grid = new FullGrid(ctx);
		grid.setNumColumns(GridView.AUTO_FIT);
		// 72 dp turned into pixels: at density 2 each column is 144 px wide.
		grid.setColumnWidth((int) (72 * ctx.getResources().getDisplayMetrics().density));
		grid.setAdapter(new ArrayAdapter<String>(ctx, R.layout.listitem_menu, values.get(position)));
		grid.setOnItemClickListener(listener);
		row.addView(grid);
		return row;
	}

	/** A grid as tall as all its lines, since inside a list row it would show only the first. */
	static class FullGrid extends GridView {
		FullGrid(Context ctx) {
			super(ctx);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// MeasureSpec keeps its mode in the top two bits, so the largest size it can carry is
			// Integer.MAX_VALUE >> 2, 536870911; AT_MOST with that lets the grid take the height
			// of all its lines.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
}
