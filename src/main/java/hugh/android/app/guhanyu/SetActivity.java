package hugh.android.app.guhanyu;

import android.app.Activity;
import android.os.Bundle;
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
		// each choice's tag is its value: sp for a size, ARGB hex for a colour
		for (int i = 0; i < size.getChildCount(); i++) {
			RadioButton b = (RadioButton) size.getChildAt(i);
			b.setChecked(Float.parseFloat((String) b.getTag()) == Config.FONT_SIZE);
		}
		for (int i = 0; i < color.getChildCount(); i++) {
			RadioButton b = (RadioButton) color.getChildAt(i);
			b.setChecked((int) Long.parseLong((String) b.getTag(), 16) == Config.FONT_COLOR);
		}
		size.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Config.FONT_SIZE = Float.parseFloat((String) findViewById(checkedId).getTag());
			}
		});
		color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Config.FONT_COLOR = (int) Long.parseLong((String) findViewById(checkedId).getTag(), 16);
			}
		});
	}
}
