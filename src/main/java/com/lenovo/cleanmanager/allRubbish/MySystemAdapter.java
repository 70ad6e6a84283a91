/*
 * Lists five junk categories as checkable rows and deletes the checked ones in the background. Row
 * icons and titles come from two five-slot resource-id arrays indexed by list position, so the
 * category list is read by positions 0 to 4 in the totals loops and in getView. Ticking a row
 * changes the category's checked flag, redraws the list and calls the subclass hook sysrefesh.
 * clearSelectedTrash first records the totals of the checked categories, then deletes their files
 * and prunes parent folders left empty, and finally calls onSysClearFinished on the UI thread.
 */
package com.lenovo.cleanmanager.allRubbish;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.cleanmanager.ResUtil;
import com.lenovo.cleanmanager.filesystem.FileUtils;
import com.lenovo.cleanmanager.filesystem.JunkFile;
import com.lenovo.cleanmanager.filesystem.JunkTypeFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class MySystemAdapter extends BaseAdapter {
	/**
	 * Resource ids looked up by name in the constructor; slot i holds the icon, and in the next
	 * array the title, for list position i.
	 */
	private int[] sClearItemIcons = new int[5];
	private int[] sClearItemTitles = new int[5];
	private Context mContext;
	private List<JunkTypeFiles> listFile = new ArrayList<JunkTypeFiles>();
    /**
     * Set by the clear task before any deletion, so they hold the totals of the categories that
     * were checked when the task started.
     */
    private String cleanJunkFileHumenSize = null;// 记录真正清理的垃圾文件的大小
    private int cleanJunkFilenum = 0;// 记录真正清理文件的数量
    private long allCleanSize = 0;


	public MySystemAdapter(Context context, List<JunkTypeFiles> listFiles) {
		this.mContext = context;
		this.listFile = listFiles;
		sClearItemIcons[0] = ResUtil.getResourceId(mContext, "drawable", "sysclear_ic_temp");
		sClearItemIcons[1] = ResUtil.getResourceId(mContext, "drawable", "sysclear_ic_thumbnail");
		sClearItemIcons[2] = ResUtil.getResourceId(mContext, "drawable", "sysclear_ic_log");
		sClearItemIcons[3] = ResUtil.getResourceId(mContext, "drawable", "sysclear_ic_lost_dir");
		sClearItemIcons[4] = ResUtil.getResourceId(mContext, "drawable", "sysclear_ic_empty_dir");
		sClearItemTitles[0] =ResUtil.getResourceId(mContext, "string", "sysclear_cate_system_temp");
		sClearItemTitles[1] =ResUtil.getResourceId(mContext, "string", "sysclear_cate_thumbnail");
		sClearItemTitles[2] =ResUtil.getResourceId(mContext, "string", "sysclear_cate_log");
		sClearItemTitles[3] =ResUtil.getResourceId(mContext, "string", "sysclear_cate_lost_dir");
		sClearItemTitles[4] =ResUtil.getResourceId(mContext, "string", "sysclear_cate_empty_dir");
	}
	
	/**
	 * True for any path containing "/LOST.DIR" or the lowercase substring "lost"; for example
	 * "/sdcard/LOST.DIR" and "/sdcard/lostmusic" both match. Matching folders are never queued for
	 * empty-folder removal.
	 */
	private boolean NeedAvoidScan(String strPath) {
		return strPath.contains("/LOST.DIR") || strPath.contains("lost");
	}

    private void setAllCleanSize(long CleanJunkFileSize){
        this.allCleanSize = CleanJunkFileSize;
    }

    public long getAllCleanSize(){
        return allCleanSize;
    }

	/**
	 * Returns at once; the totals are read through the getters once onSysClearFinished has run.
	 */
	public void clearSelectedTrash() {
        new MyClearTask().execute();
    }

	private class MyClearTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Runs on a worker thread. The first loop sums size and count over checked categories and
		 * stores the running total after each of the five steps; for example, checked categories
		 * of 2048 and 4096 bytes leave allCleanSize at 6144. The second loop deletes each listed
		 * file, or whole directory, and queues its parent if that parent is now empty and not a
		 * lost-folder path. The queue is then pruned upward, and the file count is returned.
		 */
		@Override
		protected synchronized Integer doInBackground(Void... params) {
			LinkedList<File> EmptyDirList = new LinkedList<File>();
			long aliveJunkFileSize = 0; //每次清理后累计一次
			int cleanJunkFilenum = 0; //清理的垃圾文件数目
			for(int i = 0; i < 5; i++){
				if (getItem(i).isChecked()) {
					aliveJunkFileSize += getItem(i).getFilesSize();
					cleanJunkFilenum += getItem(i).getFilesCount();
				}
				setAllCleanSize(aliveJunkFileSize);
				MySystemAdapter.this.cleanJunkFileHumenSize = Formatter.formatFileSize(mContext, aliveJunkFileSize);
				MySystemAdapter.this.cleanJunkFilenum = cleanJunkFilenum;
			}

			for (int i = 0; i < 5; i++) {
				if (getItem(i).isChecked() == true) {
					List<File> FileList = getItem(i).getFiles();
					for (int j = 0; j < FileList.size(); j++) {
						File item = FileList.get(j);
						if(item != null){
							Log.i("junkclean", "clearSelectedTrash: " + item.getAbsolutePath() +
									" FileList.size()= " + FileList.size());
							File file = item.getParentFile();
							if (item.isFile())
								item.delete();
							else
								FileUtils.deleteDirectory(item);
							// The parent was read before the deletion; an item with no parent is
							// skipped.
							if (file != null){
								if (FileUtils.isEmptryDir(file) && !NeedAvoidScan(file.getPath())) {
									EmptyDirList.add(file);
								}
							}
						}
					}
				}
			}
			this.removeEmptyParentFolder(EmptyDirList);
			return cleanJunkFilenum;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onSysClearFinished();
		}

		/**
		 * Works as a queue until it is empty, because the i-- after each removeFirst cancels the
		 * loop increment and leaves i at 0 on every pass. An empty folder is deleted and its
		 * parent is appended if that parent is now empty, so deleting an empty /a/b queues /a when
		 * /a has nothing else in it. Null entries and folders that are no longer empty are
		 * dropped.
		 */
		public void removeEmptyParentFolder(LinkedList<File> list) {
			for (int i = 0; i < list.size(); i++) {
				File dir = list.getFirst();
				if (dir != null && FileUtils.isEmptryDir(dir)) {
					File ParentDir = dir.getParentFile();
					FileUtils.deleteDirectory(dir);
					list.removeFirst();
					i--;
					if (ParentDir != null && FileUtils.isEmptryDir(ParentDir) &&
							!NeedAvoidScan(ParentDir.getPath())) {
						list.add(ParentDir);
					}
				} else {
					list.removeFirst();
					i--;
				}
			}
		}
	}

    public String getCleanJunkFileHumenSize() {
        return cleanJunkFileHumenSize;
    }

    public int getCleanJunkFileNum() {
        return cleanJunkFilenum;
    }

    @Override
	public int getCount() {
		return listFile.size();
	}

	@Override
	public JunkTypeFiles getItem(int position) {
		return listFile.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Counts files in all five categories, checked or not.
     */
    public synchronized int getJunkFileCount() {
        int counts = 0;
        for (int i = 0; i < 5; i++) {
            counts += getItem(i).getFilesCount();
        }
        return counts;
    }

    /**
     * Sums the sizes of checked categories only and formats them for display.
     */
    public synchronized String getJunkFileHumenSize() {
        long joinFileSize = 0;
        for (int i = 0; i < 5; i++) {
            if (getItem(i).isChecked() == true) {
                joinFileSize += getItem(i).getFilesSize();
            }
        }
        return Formatter.formatFileSize(mContext, joinFileSize);
    }

     /**
      * Counts entries that are both checked and hold at least one file.
      */
     public int getSelectedItemCount(){
         int selectedCnt = 0;
         int iCnt = getCount();
         for(int i = 0; i < iCnt; i++){
             if(getItem(i).isChecked()){
            	if(getItem(i).getFilesCount() > 0){
            		selectedCnt++;
            	}
             }
         }
         Log.d("junkselect", "selectedCnt = "+selectedCnt);
         return selectedCnt;
     }
    /**
     * A recycled row keeps its ViewHolder in the view tag. A row with files shows a folder count
     * for the empty-folder type, or a file count and size otherwise, both from HTML resource
     * strings, plus a visible checkbox. A row without files shows a message built from its title
     * and hides the checkbox.
     */
    @Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		ViewHolder holder = null;
    		if ((convertView == null)) {
    			holder = new ViewHolder();
    			convertView = LayoutInflater.from(mContext).inflate(ResUtil.getResourceId(mContext, "layout", "sysclear_system_list_item"), parent,
    					false);
    			holder.mImage = (ImageView) convertView.findViewById(ResUtil.getResourceId(mContext, "id", "img_sysclear_system_type"));
    			holder.mName = (TextView) convertView.findViewById(ResUtil.getResourceId(mContext, "id", "txt_sysclear_system_name"));
    			holder.mSize = (TextView) convertView.findViewById(ResUtil.getResourceId(mContext, "id", "txt_sysclear_system_content"));
    			holder.mCheckbox = (CheckBox) convertView.findViewById(ResUtil.getResourceId(mContext, "id", "ckb_sysclear_system_checked"));
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		holder.mImage.setImageResource(sClearItemIcons[position]);
    		holder.mName.setText(mContext.getResources().getString(sClearItemTitles[position]));
            CharSequence mJunkSize;
            int junkCount = getItem(position).getFilesCount();
            if(junkCount > 0){
            	if(getItem(position).getType() == JunkFile.JunkFileType.EMPTY_DIR){
            		mJunkSize = Html.fromHtml(mContext.getResources().getString(ResUtil.getResourceId(mContext, "string", "sysclear_trash_empty_folder_num"), junkCount));
            	}else{
            		mJunkSize = Html.fromHtml(mContext.getResources().getString(ResUtil.getResourceId(mContext, "string", "sysclear_cate_file_num"), junkCount, getItem(position).getFilesHumanSize(mContext)));
            	}
        		// 检查CheckBox
                holder.mCheckbox.setVisibility(View.VISIBLE);
    			// The tag is set before setChecked, so a listener left from a recycled row reads
    			// this row's item, finds no change, and does nothing.
    			holder.mCheckbox.setTag(listFile.get(position));
                holder.mCheckbox.setChecked(listFile.get(position).isChecked());
                holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    				// Only a real change updates the item, redraws every row and notifies the
    				// subclass.
    				@Override
    				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    					JunkTypeFiles FileItem = (JunkTypeFiles) buttonView.getTag();
    					if (FileItem.isChecked() != isChecked) {
    						FileItem.setChecked(isChecked);
    						notifyDataSetChanged();
    						sysrefesh();
    					}
    				}
    			});
            }else{
            	 mJunkSize = mContext.getResources().getString(ResUtil.getResourceId(mContext, "string", "sysclear_trash_clean_undetected"), mContext.getResources().getString(sClearItemTitles[position]));
                 holder.mCheckbox.setVisibility(View.INVISIBLE);
            }
            holder.mSize.setText(mJunkSize);
    		return convertView;
    	}

    //注册了接口sysrefesh的activity需要复写该关联方法
	public abstract void sysrefesh();

    //注册了接口onSysClearFinished的activity需要复写该关联方法
    public abstract void onSysClearFinished();
    
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated; mButton
     * is not assigned in this adapter.
     */
    public class ViewHolder {
        ImageView mImage;
         TextView mName;
         TextView mSize;
         CheckBox mCheckbox;
         Button mButton;
    }
}
