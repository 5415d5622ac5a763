/*
 * Shows the favourites stored through FDB as a list and lets the user expand a row's text, select
 * rows to delete, clear every favourite, or back up and restore the favourites file on external
 * storage. getData fills itemCollection from an FDB cursor, and LvAdapter keeps two arrays beside
 * it, indexed by list position, for checkbox state (itemStatus) and expanded text (jss). Because
 * those arrays are sized when the adapter is built, refreshList is called after every change to
 * the data. The visibility of btns acts as the edit-mode flag that decides what a row tap does.
 * The static ctx is set in onCreate and used by listeners, dialogs and the copy task.
 */
package hugh.android.app.guhanyu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import hugh.android.app.common.Config;
import hugh.android.app.common.FDB;
import hugh.android.app.common.HUGH;
import hugh.android.app.common.MyDialog;
import hugh.android.app.common.ST;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FActivity extends Activity {
	
	private RelativeLayout rootLayout;
	private ListView lv_favorite;
	private Button deleteButton;
	private Button clearButton;
	private Button canceleButton;
	private RelativeLayout btns;
	private LvAdapter lvAdapter;
	private RelativeLayout menu;
	/**
	 * Indexed by list position in cursor order; getData replaces the whole array and LvAdapter
	 * sizes its arrays from its length.
	 */
	Fitem[] itemCollection = null;
	/**
	 * Set to this activity in onCreate; dialogs, toasts, the row inflater and Task_CopyFile read
	 * it.
	 */
	static Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx=this;
		
		initUI();
		refreshList();
		
	}

	/**
	 * getData must run before the LvAdapter constructor, which reads itemCollection.length;
	 * building a new adapter also drops all selections and expanded texts.
	 */
	private void refreshList() {
		getData();
		lvAdapter=new LvAdapter();
		lv_favorite.setAdapter(lvAdapter);
	}
	
	private void getData() {
		Cursor cursor=FDB.getDB(this).getF();
		// Sized from the row count, so slot i holds the i-th row the cursor returns.
		itemCollection=new Fitem[cursor.getCount()];
		int i=0;
		while(cursor.moveToNext()){
			int id=cursor.getInt(cursor.getColumnIndex("_id"));
			String cimu=cursor.getString(cursor.getColumnIndex("zi"));
			// Left empty here; the expanded text for a row lives in LvAdapter.jss, not in Fitem.
			String shiyi="";
			if (Config.S_T) { cimu=ST.getT(cimu); }
			String date=cursor.getString(cursor.getColumnIndex("date"));
			Fitem item=new Fitem(id, cimu, shiyi, date);
			itemCollection[i]=item;
			i++;
		}
		if (cursor != null)
			try { cursor.close(); } catch (Exception e) { }
	
	}

	private void initUI() {
		setContentView(R.layout.favorite);
		ImageView back=(ImageView)findViewById(R.id.favorite_back);
		back.setOnClickListener(new View.OnClickListener(){
			@TargetApi(Build.VERSION_CODES.ECLAIR)
			public void onClick(View v) {
				onBackPressed();
			}			
		});
		ImageView edit=(ImageView)findViewById(R.id.favorite_edit);
		edit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Leaving edit mode rebuilds the list so that the checkbox selections are cleared.
				if (btns.getVisibility()==View.VISIBLE){
					btns.setVisibility(View.GONE);
					refreshList();
				}
				else{
					btns.setVisibility(View.VISIBLE);
					MyDialog.showToast(ctx, R.string.tip_edit, false);
				}
			}			
		});
		
		rootLayout=(RelativeLayout)findViewById(R.id.favorite_rl_bg);
		lv_favorite=(ListView)findViewById(R.id.favorite_lv_favorite);
		lv_favorite.setCacheColorHint(0);//去除拖动时白色背景颜色
		lv_favorite.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		btns=(RelativeLayout)findViewById(R.id.favorite_rl_btns);
		// The activity starts outside edit mode, so a row tap expands text rather than selecting.
		btns.setVisibility(View.GONE);
		deleteButton=(Button)findViewById(R.id.favorite_btn_del);
		deleteButton.setOnClickListener(new DeleteButtonListener());
		
		clearButton=(Button)findViewById(R.id.favorite_btn_clear);		
		canceleButton=(Button)findViewById(R.id.favorite_btn_cancel);
		canceleButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				btns.setVisibility(View.GONE);
				refreshList();
			}			
		});		
		clearButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(FActivity.ctx).
						setIcon(R.drawable.icon).
						setMessage(R.string.dlg_fclear).
						setTitle(R.string.dlg_prompt).
						setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// refreshList runs after the FDB call so the list is re-read from
								// the database; edit mode is then left.
								FDB.getDB(FActivity.ctx).delFA();
								refreshList();
								btns.setVisibility(View.GONE);
							}
						}).
						setNegativeButton(R.string.btn_cancle, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).
						create();
				alertDialog.show();				
			}			
		});	
		
		initMenu();
	}
	void initMenu(){
		menu=(RelativeLayout)findViewById(R.id.favorite_menu);
		menu.setVisibility(View.GONE);
		// A touch on the overlay hides it; returning false leaves the event unconsumed.
		menu.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				menu.setVisibility(View.GONE);				
				return false;
			}
		});		
		ImageView ivmenu=(ImageView)findViewById(R.id.favorite_iv_menu);
		ivmenu.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if (menu.getVisibility()==View.VISIBLE){
					menu.setVisibility(View.GONE);											
				}else{
					menu.setVisibility(View.VISIBLE);
				}		
				
			}
		});
		ListView lvmenu=(ListView)findViewById(R.id.favorite_lv_menu);	
		ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(this,R.array.menu_favorite, R.layout.listitem_menu);
		lvmenu.setAdapter(adapter);
		lvmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Positions follow the order of R.array.menu_favorite, with 0 for backup and 1 for
				// restore; any other position only closes the menu.
				switch (pos) {
				case 0:
					backup();
					break;
				case 1:
					restore();
					break;
				}
				menu.setVisibility(View.GONE);							
			}
		});				
	}
	/**
	 * Hands the favourite's id back to the launching activity in the result extras with RESULT_OK,
	 * then closes.
	 */
	void showCY(int id,int pos){
		Bundle bundle=new Bundle();
		bundle.putInt("id", id);
		Intent mIntent=getIntent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
	private void backup() {
		String cm=FDB.PATH;
		// The string "-1" is treated as no storage, "0" as storage full, and any other value as
		// the base directory.
		String sdPath=HUGH.isSDOK(5);
		if(sdPath.equals("-1")){
			MyDialog.showToast(FActivity.ctx, R.string.sd_off, false);
		}else if(sdPath.equals("0")){
			MyDialog.showToast(FActivity.ctx, R.string.sd_full, false);
		}else{
			// For example, an sdPath of /mnt/sdcard gives
			// /mnt/sdcard/hugh.android/favorite_hugh.guhanyu.
			String tar=sdPath+"/hugh.android/"+"favorite_hugh"+".guhanyu";

			// Parameters are source path, target path and the message to show if the copy
			// succeeds.
			new Task_CopyFile().execute(cm,tar,ctx.getString(R.string.backup_ok)+"\n"+tar);
			
		}
	}

	private void restore(){
		String tar=FDB.PATH;
		String sdPath=HUGH.isSDOK();
		if(sdPath.equals("-1")){
			MyDialog.showToast(FActivity.ctx, R.string.sd_off, false);
		}else{
			// Restore reverses the backup: the file on storage is the source and FDB.PATH is the
			// target.
			String cm=sdPath+"/hugh.android/"+"favorite_hugh"+".guhanyu";
			if(new File(cm).exists()){
				// The copy runs on a background thread. FDB.fdb is cleared when it ends, so the old
				// handle serves until the file has been replaced.
				new Task_CopyFile().execute(cm,tar,ctx.getString(R.string.restore_ok));
			}else
				MyDialog.showToast(FActivity.ctx, R.string.backup_null, false);
		}
				
	}	
	/**
	 * Toggles the custom overlay menu in place of a standard options menu.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (this.menu.getVisibility()==View.GONE)
			this.menu.setVisibility(View.VISIBLE);
		else
			this.menu.setVisibility(View.GONE);		
		return true;
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * One favourite row; toString returns cimu, which is the text the list shows.
	 */
	class Fitem{
		int id;
		String cimu;
		String shiyi;
		String date;
		Fitem(int id,String cimu,String shiyi,String date){
			this.id=id;
			this.cimu=cimu;
			this.shiyi=shiyi;
			this.date=date;
		}
		public String toString(){
			return this.cimu;
		}
		public int getId(){
			return id;
		}
		public String getCimu(){
			return cimu;
		}
		public String getShiyi(){
			return shiyi;
		}
		public String getDate(){
			return date;
		}
	}
	/**
	 * itemStatus and jss run parallel to itemCollection by position and exist only as long as this
	 * adapter instance does.
	 */
	class LvAdapter extends BaseAdapter{
		LayoutInflater inflater;
		boolean itemStatus[];
		String[] jss;
		LvAdapter(){
			inflater=null;
			itemStatus=new boolean[itemCollection.length];
			jss=new String[itemCollection.length];
		}
		public int getCount() {
			return itemCollection.length;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Flips the selection and redraws, so the row's checkbox follows itemStatus.
		 */
		public void toggle(int postion){	
			if (this.itemStatus[postion]) {
				this.itemStatus[postion] = false;
			} else {
				this.itemStatus[postion] = true;
			}
			this.notifyDataSetChanged();
		}
		/**
		 * Works as a toggle: if a non-empty text is already stored, it is cleared; otherwise the
		 * given text is stored. A first tap on position 3 shows the text, and a second tap hides
		 * it.
		 */
		public void js(int postion,String jss){
			if (Config.S_T) { jss=ST.getT(jss); }
			if (this.jss[postion]!=null&&this.jss[postion].length()>0) {
				this.jss[postion] = null;
			} else {
				this.jss[postion] = jss;
			}
			this.notifyDataSetChanged();
		}
		
		/**
		 * Two passes, first counting and then filling, give the selected positions in ascending
		 * order; itemStatus {true,false,true} yields {0,2}.
		 */
		public int[] getSelectedItemIndexes() {
			// An empty list gives a zero-length array, which DeleteButtonListener treats as
			// nothing to delete.
			if (this.itemStatus == null || this.itemStatus.length == 0) {
				int[] empty = {};
				return empty;
			}
			final int allItemsCount = this.itemStatus.length;
			int selectedCount = 0;
			for (int i = 0; i < allItemsCount; i++) {
				if (this.itemStatus[i])
					selectedCount++;
			}
			final int[] itemIndexes = new int[selectedCount];
			int x = 0;
			for (int i = 0; i < allItemsCount; i++) {
				if (this.itemStatus[i])
					itemIndexes[x++] = i;
			}
			return itemIndexes;
		}
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderEdit holder;
			if (convertView == null) {
				if (this.inflater == null) {
					this.inflater = (LayoutInflater) FActivity.ctx
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = this.inflater.inflate(R.layout.fitem, null);

				holder = new ViewHolderEdit();
				holder.cimu = (TextView) convertView.findViewById(R.id.fitem_tv_cimu);
				holder.shiyi= (TextView) convertView.findViewById(R.id.fitem_tv_shiyi);
				holder.tdate= (TextView) convertView.findViewById(R.id.fitem_tv_date);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.fitem_cb_sel);
				holder.llitem=(LinearLayout) convertView.findViewById(R.id.ll_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderEdit) convertView.getTag();
			} 
			
			// Set on every bind so that recycled rows pick up the current Config font values.
			holder.shiyi.setTextSize(Config.FONT_SIZE);
			holder.shiyi.setTextColor(Config.FONT_COLOR);
			
			holder.cimu.setText(itemCollection[position].toString());
			holder.tdate.setText(itemCollection[position].date);
			holder.shiyi.setText(jss[position]);
			// The new listener is attached before setChecked so any change event it fires writes
			// to this position, not to the position the recycled row held before.
			holder.checkBox.setOnCheckedChangeListener(new MyCheckBoxChangedListener(position));
			if (this.itemStatus[position])
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			holder.llitem.setOnClickListener(new MyListItemClickListener(position));
			
			return convertView;
		}
		class MyListItemClickListener implements View.OnClickListener{
			private int position=-1;
			MyListItemClickListener(int position){
				this.position=position;
			}
			public void onClick(View v) {
				int id=itemCollection[this.position].getId();
				// Outside edit mode, a tap toggles the string DB.getById returns for this row's id
				// beneath the row; in edit mode it toggles the row's selection.
				if(btns.getVisibility()==View.GONE){
					String jss= DB.getById(id);
					LvAdapter.this.js(this.position, jss);
				}else{
					lvAdapter.toggle(this.position);
				}				
			}			
		}
		class MyCheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener {
			private int position = -1;

			public MyCheckBoxChangedListener(int position) {
				this.position = position;
			}

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Writes the state without notifyDataSetChanged because the checkbox already shows
				// it; any change made outside edit mode switches edit mode on.
				if (isChecked) {
					LvAdapter.this.itemStatus[this.position] = true;
				} else {
					LvAdapter.this.itemStatus[this.position] = false;
				}
				if(btns.getVisibility()==View.GONE){
					btns.setVisibility(View.VISIBLE);
					MyDialog.showToast(FActivity.ctx, R.string.tip_edit, false);
				}
			}
		}		
	}
	class DeleteButtonListener implements Button.OnClickListener {
		/**
		 * A field, so that DeleteConfirmListener can read it when the user confirms; it is rebuilt
		 * on every click as ids with a trailing comma, so rows 4 and 9 give "4,9,".
		 */
		String ids="";
		public void onClick(View v) {
			final int[] selectedItemIndexes = FActivity.this.lvAdapter.getSelectedItemIndexes();
			final int len = selectedItemIndexes.length;
			if (len == 0){
				return;
			}
			StringBuilder deletionList = new StringBuilder();
			ids="";
			for (int i = 0; i < len; i++) {
				// Each selected cimu goes on its own line behind a dot, and that list is shown in
				// the confirmation message.
				deletionList.append("·" + FActivity.this.itemCollection[selectedItemIndexes[i]].cimu+"\n");
				ids+=(FActivity.this.itemCollection[selectedItemIndexes[i]].id+",");
			}
				
			AlertDialog.Builder confirmDeletionDialog = new AlertDialog.Builder(FActivity.ctx);
			confirmDeletionDialog.setTitle(R.string.dlg_prompt);
			confirmDeletionDialog.setMessage(FActivity.ctx.getString(R.string.dlg_fdel)+"\n"+deletionList);
			confirmDeletionDialog.setPositiveButton(R.string.btn_confirm, new DeleteConfirmListener());
			// A null listener lets the negative button only close the dialog, leaving the
			// selection as it was.
			confirmDeletionDialog.setNegativeButton(R.string.btn_cancle, null);
			confirmDeletionDialog.create().show();
		}

		class DeleteConfirmListener implements DialogInterface.OnClickListener {
			public void onClick(DialogInterface dialog, int which) {
				// After the delete, the list is rebuilt, which clears the selection, and edit mode
				// is left.
				FDB.getDB(FActivity.ctx).delF(ids);
				refreshList();
				btns.setVisibility(View.GONE);
			}
		}
	}	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so the list is also read on first start right after onCreate's
		// refresh and picks up Config and database changes made elsewhere.
		rootLayout.setBackgroundColor(Config.BG_COLOR);
		refreshList();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Takes {source, target, success message} and returns either that message or the back_re_fail
	 * text, which onPostExecute shows.
	 */
	private class Task_CopyFile extends AsyncTask<String, Void, String> {
		@Override
		 protected String doInBackground(String... params) {
			String nm = params[2];
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {				
				String cm = params[0];
				String tar= params[1];
				File cmf = new File(cm);
				File tarf = new File(tar);
				// Deletes the target once; if it is still there, createNewFile below fails and the
				// copy reports back_re_fail.
				if(tarf.exists()){
					tarf.delete();
					Thread.sleep(100);
				}
				if(tarf.createNewFile()){					
					fis = new FileInputStream(cmf);
					fos = new FileOutputStream(tarf);
					// Copies in 1024-byte chunks until read returns -1 at end of file.
					byte[] bs = new byte[1024];
					int count;
					while ((count = fis.read(bs)) > 0) {
						fos.write(bs, 0, count);
					}
				}else
					nm=ctx.getString(R.string.back_re_fail);
			} catch (Exception e) {
				e.printStackTrace();
				nm=ctx.getString(R.string.back_re_fail);				
			} finally {
				try {
					// The output stream is closed before the input stream; close errors are
					// ignored, so the returned message reflects only the copy itself.
					if (fos != null)
						fos.close();
					if (fis != null)
						fis.close();
				} catch (Exception e) { }
			}
			return nm;
		}    
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after either a backup or a restore; refreshList then reads the
			// favourites again through FDB.getDB.
			MyDialog.showToast(FActivity.ctx, result, false);
			FDB.fdb=null;
			refreshList();
		}
	}

	/**
	 * Stored as the tag of each inflated row so that a recycled row can reuse its child views
	 * without looking them up again.
	 */
	static class ViewHolderEdit{
		TextView cimu;
		TextView shiyi;
		TextView tdate;
		CheckBox checkBox;
		LinearLayout llitem;
	}
}
