/*
 * Shows the files found by a scan as an expandable list, lets the user tick files, and imports the
 * ticked ones in the background. When the activity is created, getExtra copies each list stored in
 * FileUtil.mmFileInfoMap into mmFileInfoList. Each inner list becomes one group, labelled by its
 * first file's Path. Selection lives on the FileInfo objects themselves through IsSelect and
 * IsImport, while mChapGroupList records which group headers show a tick. Each selection handler
 * ends with setImportNum, which recounts the ticked files and updates the import bar.
 * AsyncImportBookTask imports every ticked file, marks it imported, then clears all selection.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fileBrower.FileInfo;
import com.renroro.app.reader.fileBrower.FileUtil;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BookImportActivity extends SwipeBackActivity{
	
	private ExpandableListView expandableList;
	private TreeViewAdapter mTreeViewAdapter;
	private Context mContext;
	private int filesize;
	/**
	 * Keys are group indices into mmFileInfoList. Only the presence of a key matters: getGroupView
	 * and the header click both test for null and never read the Boolean.
	 */
	HashMap<Integer, Boolean> mChapGroupList = new HashMap<Integer, Boolean>();
	/**
	 * Group order follows the iteration order of FileUtil.mmFileInfoMap's entry set. The inner
	 * lists are the map's own list objects, so flag changes made here also show through that map.
	 */
	private ArrayList<ArrayList<FileInfo>> mmFileInfoList = new ArrayList<ArrayList<FileInfo>>();
	private FrameLayout pre_layout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext=this;
		getExtra();
		setContentView(R.layout.book_import_layout);
		initview();
		// Must run after getExtra, because it expands each group by an index taken from
		// mmFileInfoList.
		initParentView();
		
		// The empty hint depends on the filesize extra, not on how many groups were loaded.
		if(filesize ==0){
			((LinearLayout) findViewById(R.id.null_hint)).setVisibility(View.VISIBLE);
		}else {
			((LinearLayout) findViewById(R.id.null_hint)).setVisibility(View.GONE);
		}
			
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recounting on resume keeps the import button in step with the IsSelect flags, which live
		// on the map's FileInfo objects.
		setImportNum();
	}
	
	private void getExtra(){
		// getInt falls back to 0 when the key is absent, which shows the empty hint.
		filesize=getIntent().getExtras().getInt("filesize",0);
		// Each map value becomes one group. The key is used only to look that value up again.
		Iterator iter = FileUtil.mmFileInfoMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			
			mmFileInfoList.add(FileUtil.mmFileInfoMap.get(key));
		}
		
		LogUtil.e("reader", mmFileInfoList.size()+"");
		
	}
	
	private void initview(){
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pre_layout=(FrameLayout) findViewById(R.id.pre_layout);
		((LinearLayout) findViewById(R.id.sort_btn)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_edit)).setText("智能扫描");
		((TextView) findViewById(R.id.title_name)).setText("扫描结果("+filesize+")");
		((LinearLayout) findViewById(R.id.title_right)).setVisibility(View.INVISIBLE);
		
		
		
		((Button) findViewById(R.id.select_all)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Ticks every group header, even a group whose files are all imported, but only
				// non-imported files get selected.
				for (int i = 0; i < mmFileInfoList.size(); i++) {
					mChapGroupList.put(i, true);
				}
				
				for (ArrayList<FileInfo> mFileInfoList : mmFileInfoList) {
					for (FileInfo mFileInfo : mFileInfoList) {
						if(!mFileInfo.IsImport)
							mFileInfo.IsSelect=true;
					}
				}
				
				mTreeViewAdapter.notifyDataSetChanged();
				setImportNum();
				
			}
		});
		
		
		((Button) findViewById(R.id.cancel_all)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Inverts each file's selection; a group stays marked only if none of its files was selected
				mChapGroupList.clear();
				for (int i = 0; i < mmFileInfoList.size(); i++) {
					// Example: a group holding a selected file, an unselected file and an imported
					// file. The first becomes unselected and clears the flag, the second becomes
					// selected, the third is left alone, so the header stays unticked.
					boolean isGroupSelectedAll=true;
					ArrayList<FileInfo> mFileInfoList = mmFileInfoList.get(i);
					for(int j=0; j< mFileInfoList.size(); j++)
					{
						FileInfo mFileInfo=mFileInfoList.get(j);
						if(mFileInfo.IsSelect){
							mFileInfo.IsSelect=false;
							isGroupSelectedAll=false;
						}
						else if(!mFileInfo.IsImport) {
							mFileInfo.IsSelect=true;
						}
						
					}
					// With this rule, a group whose files were all unselected becomes checked
					// after inversion. Imported files are never selected by the inversion.
					if(isGroupSelectedAll) mChapGroupList.put(i, true);
				}
				
				mTreeViewAdapter.notifyDataSetChanged();
				setImportNum();
				
			}
		});
		
		
		((Button) findViewById(R.id.import_item)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // An AsyncTask can be executed only once, so each click builds a new task.
				 AsyncImportBookTask mAsyncImportBookTask=new AsyncImportBookTask();
				 mAsyncImportBookTask.execute();
			}
		});
		
	}
	
	private int getSelectCount(){
		int count=0;
		for (ArrayList<FileInfo> mFileInfoList : mmFileInfoList) {
			for (FileInfo mFileInfo : mFileInfoList) {
				if(mFileInfo.IsSelect)
					count++;
			}
		}
		// Counts across all groups. Imported files are never counted once the task's onPostExecute
		// has cleared their IsSelect.
		return count;
	}
	
	private void setImportNum(){
		int num=getSelectCount();
		// Example: with two ticked files the bar shows, the label gains "(2)" and the button is
		// enabled. With zero the bar is hidden and the button disabled.
		if(num>0){
			pre_layout.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.import_item)).setText("确认导入("+num+")");
			((Button) findViewById(R.id.import_item)).setEnabled(true);
		}else {
			pre_layout.setVisibility(View.GONE);
			((Button) findViewById(R.id.import_item)).setText("确认导入");
			((Button) findViewById(R.id.import_item)).setEnabled(false);
		}
		
	}
	
	
	public void initParentView() {
		expandableList = (ExpandableListView) findViewById(R.id.ExpandableListView);
		mTreeViewAdapter = new TreeViewAdapter(this);
		expandableList.setAdapter(mTreeViewAdapter);
		// Every group starts expanded.
		for(int i=0; i< mmFileInfoList.size(); i++)
		{
			expandableList.expandGroup(i);
		}
		expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				mTreeViewAdapter.notifyDataSetChanged();
			}
		});
		expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				mTreeViewAdapter.notifyDataSetChanged();
			}
		});
		
		
		
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
	}

	@Override
	public void onStop() {
		
		super.onStop();
	}
	
	
	/**
	 * Both views are inflated fresh on each call and convertView is ignored. This lets every row's
	 * click listener capture its own FileInfo and group index.
	 */
	public class TreeViewAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private LayoutInflater inflaterChild;
		public TreeViewAdapter(Context c) {
			inflater = LayoutInflater.from(c);
			inflaterChild = LayoutInflater.from(c);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			// Returns the child index, not the FileInfo. getChildView reads mmFileInfoList
			// directly instead of calling this.
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			final FileInfo  mFileInfo = mmFileInfoList.get(groupPosition).get(childPosition);
			
			
			View myView = inflaterChild.inflate(R.layout.import_child_layout, null);
			TextView title_name = (TextView) myView.findViewById(R.id.title_name);
			title_name.setText(mFileInfo.Name);
			
			TextView title_type = (TextView) myView.findViewById(R.id.title_type);
			title_type.setText("类型 : "+mFileInfo.Type);
			
			TextView title_size = (TextView) myView.findViewById(R.id.title_size);
			title_size.setText("大小 :"+mFileInfo.FileSize);
			
			
				RelativeLayout title_right_parent = (RelativeLayout) myView.findViewById(R.id.title_right);
				RelativeLayout title_right_downloaded = (RelativeLayout) myView.findViewById(R.id.title_right_downloaded);
				final ImageView selected = (ImageView) myView.findViewById(R.id.selected);
				// The tick mirrors IsSelect. Imported files show the downloaded marker in place of
				// the tappable tick area.
				if (mFileInfo.IsSelect) {
					selected.setVisibility(View.VISIBLE);
				} else {
					selected.setVisibility(View.GONE);
				}
				if(mFileInfo.IsImport)
				{
					title_right_parent.setVisibility(View.INVISIBLE);
					title_right_downloaded.setVisibility(View.VISIBLE);
				}else {
					title_right_parent.setVisibility(View.VISIBLE);
					title_right_downloaded.setVisibility(View.INVISIBLE);
				}
				
				title_right_parent.setOnClickListener(new View.OnClickListener() {
					boolean isChildSelected = false;
					@Override
					public void onClick(View v) {
						isChildSelected = !isChildSelected;

						// Toggles based on whether the tick is visible, which equals IsSelect
						// because the row is rebuilt from IsSelect on each redraw. mChapGroupList
						// is not touched here, so a header tick can differ from its children.
						if (selected.getVisibility() == View.GONE) {
							selected.setVisibility(View.VISIBLE);
							mFileInfo.IsSelect = true;
						} else {
							selected.setVisibility(View.GONE);
							mFileInfo.IsSelect = false;
						}
						setImportNum();

					}
				});
			
			
			return myView;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return mmFileInfoList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return "Group";
		}

		@Override
		public int getGroupCount() {
			return mmFileInfoList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			
			// Each group must hold at least one file, since the header text comes from the first
			// file's Path.
			final FileInfo mFileInfo = mmFileInfoList.get(groupPosition).get(0);
			View myView = inflater.inflate(R.layout.import_parent_layout, null);
			TextView textview = (TextView) myView.findViewById(R.id.title_name);
			textview.setText(mFileInfo.Path);
			RelativeLayout title_right_parent = (RelativeLayout) myView.findViewById(R.id.title_right);
			final ImageView selected = (ImageView) myView.findViewById(R.id.selected);
			
			// The header's tick area is shown only while at least one file in the group is not yet
			// imported.
			boolean isCanImport=false;
			ArrayList<FileInfo> mArrayListFileInfo = mmFileInfoList.get(groupPosition);
			for (FileInfo m_FileInfo : mArrayListFileInfo) {
				if(!m_FileInfo.IsImport){
					isCanImport=true;
					break;
				}
			}
			if(isCanImport)
				title_right_parent.setVisibility(View.VISIBLE);
			else {
				title_right_parent.setVisibility(View.INVISIBLE);
			}
			
			Object isSelect = mChapGroupList.get(groupPosition);
			if (isSelect != null) {
				selected.setVisibility(View.VISIBLE);
			} else {
				selected.setVisibility(View.GONE);
			}
			title_right_parent.setOnClickListener(new View.OnClickListener() {
				boolean isParentSelected = false;
				@Override
				public void onClick(View v) {
					isParentSelected = !isParentSelected;

					ArrayList<FileInfo> mArrayListFileInfo = mmFileInfoList.get(groupPosition);

					// The toggle follows presence in mChapGroupList. Unticking clears every file
					// in the group; ticking selects only files that are not imported.
					Object isSelect = mChapGroupList.get(groupPosition);
					if (isSelect != null) {
						selected.setVisibility(View.GONE);
						mChapGroupList.remove(groupPosition);
						for (FileInfo mFileInfo : mArrayListFileInfo) {
							mFileInfo.IsSelect = false;
						}
					} else {
						selected.setVisibility(View.VISIBLE);
						mChapGroupList.put(groupPosition, true);
						for (FileInfo mFileInfo : mArrayListFileInfo) {
							if(!mFileInfo.IsImport)
								mFileInfo.IsSelect = true;
						}
					}
					// A full redraw is needed so the child rows rebuild their ticks from the
					// changed IsSelect flags.
					mTreeViewAdapter.notifyDataSetChanged();
					setImportNum();
				}
			});
			
			
			return myView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		private Object getResources() {
			return null;
		}

	}
	
	
	public class AsyncImportBookTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			CommonUtil.getInstance().showLoadingDialog("导入中", BookImportActivity.this, null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Runs off the UI thread. Each ticked file is passed by Path_Name to
			// FileUtils.readFileByLines with the application object, then flagged IsImport so
			// later selection passes skip it.
			for (ArrayList<FileInfo> mFileInfoList : mmFileInfoList) {
				for (FileInfo mFileInfo : mFileInfoList) {
					if (mFileInfo.IsSelect) {
						FileUtils.readFileByLines(PocketreadingApplication.mApp,mFileInfo.Path_Name);
						mFileInfo.IsImport=true;
					}
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Back on the UI thread: clears every header tick and every file's IsSelect, then puts
			// the button in its zero-selection state directly.
			mChapGroupList.clear();
			for (ArrayList<FileInfo> mFileInfoList : mmFileInfoList) {
				for (FileInfo mFileInfo : mFileInfoList) {
					mFileInfo.IsSelect=false;
					String Path_Name=mFileInfo.Path_Name;
				}
			}
			mTreeViewAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.import_item)).setText("确认导入");
			((Button) findViewById(R.id.import_item)).setEnabled(false);
			// Closes the dialog opened in onPreExecute.
			CommonUtil.getInstance().dismissLoadingDialog();
		}
	}
}
