/*
 * A read-only EditText whose context menu offers one item that switches it into a mode where
 * touches drag out a text selection instead of reaching the normal touch handling. While the mode
 * is on, ACTION_DOWN fixes an anchor offset, and each MOVE or UP stretches the selection from that
 * anchor to the touched offset. toSelection and clearSelection switch the mode on and off, and
 * isInSelectMode reports it.
 */
package hugh.android.app.common;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

public class TxtView extends EditText {
	/**
	 * Set by the menu item or toSelection and cleared only by clearSelection; while true,
	 * onTouchEvent skips EditText's own touch handling.
	 */
	boolean SelectingMode = false;

	/**
	 * off is the anchor from the last ACTION_DOWN, kept for later MOVE and UP events; line is
	 * recomputed on every event.
	 */
	int line = 0, off = 0;

	public TxtView(Context context) {

		super(context);
	}

	public TxtView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private class MenuHandler implements MenuItem.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			return onContextMenuItem(item.getItemId());
		}
	}

	private static final int C_MENU_BEGIN_SELECTION = 0;

	/**
	 * Returns true only for the begin-selection id, so every other id is reported as unhandled.
	 */
	public boolean onContextMenuItem(int id) {

		switch (id) {
		case C_MENU_BEGIN_SELECTION:
			SelectingMode = true;
			this.setCursorVisible(true);
			return true;
		}
		return false;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		MenuHandler h = new MenuHandler();
		menu.add(0, C_MENU_BEGIN_SELECTION, 0, "划生字查字典")
				.setOnMenuItemClickListener(h);
	}

	@Override
	public boolean getDefaultEditable() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (SelectingMode) {
			int action = event.getAction();
			final Layout layout = this.getLayout();
			switch (action) {
			case MotionEvent.ACTION_DOWN:

				// getX and getY are relative to the view, so the padding is taken off and the scroll
				// added to turn them into layout coordinates.
				line = layout.getLineForVertical(this.getScrollY() - this.getTotalPaddingTop()
						+ (int) event.getY());
				off = layout
						.getOffsetForHorizontal(line, this.getScrollX() - this.getTotalPaddingLeft() + (int) event.getX());
				// A tap gives a collapsed selection, that is a caret, at the touched offset.
				Selection.setSelection(this.getEditableText(), off);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				line = layout.getLineForVertical(this.getScrollY() - this.getTotalPaddingTop()
						+ (int) event.getY());
				final int curOff = layout.getOffsetForHorizontal(line,
						this.getScrollX() - this.getTotalPaddingLeft() + (int) event.getX());
				// Start and end are put in ascending order, e.g. anchor 10 dragged back to 4
				// selects 4..10; equal offsets take the else branch and give an empty selection.
				if (curOff > off) {
					Selection.setSelection(this.getEditableText(), off, curOff);
				} else {
					Selection.setSelection(this.getEditableText(), curOff, off);
				}
				break;
			}
		} else {
			super.onTouchEvent(event);
		}
		// Every event is reported as consumed, even in normal mode, where the result of super is
		// dropped.
		return true;
	}
	
	public void clearSelection(){
		Selection.removeSelection(this.getEditableText());
		SelectingMode = false;
		this.setCursorVisible(false);
	}
	
	public void toSelection(){
		// Any old selection is dropped so that the next ACTION_DOWN starts a fresh anchor.
		Selection.removeSelection(this.getEditableText());
		SelectingMode = true;
		this.setCursorVisible(true);
	}

	 public boolean isInSelectMode(){
		return SelectingMode;
	}
}
