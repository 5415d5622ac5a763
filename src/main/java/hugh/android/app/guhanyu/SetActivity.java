/*
 * Shows the current settings, then writes every change straight into Config's static fields, which
 * the other screens read when they resume. The size and colour buttons carry their values in their
 * tags, read by size and color.
 */
package hugh.android.app.guhanyu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import hugh.android.app.common.Config;

/**
 * Settings: traditional display (Config.S_T), font size and font colour. Each choice is stored at
 * once; the screens apply them when they resume.
 */
public class SetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);

		CheckBox st = (CheckBox) findViewById(R.id.set_cb_st);
		st.setChecked(Config.S_T);
		st.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				Config.S_T = isChecked;
			}
		});

		RadioGroup size = (RadioGroup) findViewById(R.id.set_rg_size);
		RadioGroup color = (RadioGroup) findViewById(R.id.set_rg_color);
		// The buttons are checked before the listeners are attached, so this setup doesn't write
		// back into Config; the button whose tag parses to the current value is the one checked.
		for (int i = 0; i < size.getChildCount(); i++) {
			((RadioButton) size.getChildAt(i)).setChecked(size(size.getChildAt(i)) == Config.FONT_SIZE);
		}
		for (int i = 0; i < color.getChildCount(); i++) {
			((RadioButton) color.getChildAt(i)).setChecked(color(color.getChildAt(i)) == Config.FONT_COLOR);
		}
		size.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Config.FONT_SIZE = size(findViewById(checkedId));
			}
		});
		color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Config.FONT_COLOR = color(findViewById(checkedId));
			}
		});
	}

	/** A size choice's tag is its size in sp. */
	static float size(View choice) {
		return Float.parseFloat((String) choice.getTag());
	}

	/** A colour choice's tag is its ARGB value in hex. */
	static int color(View choice) {
		// Parsing as long takes values past the int range, then the cast keeps the bits:
		// "FFFFFFFF" gives 4294967295, which becomes -1, the int form of 0xFFFFFFFF.
		return (int) Long.parseLong((String) choice.getTag(), 16);
	}
}
