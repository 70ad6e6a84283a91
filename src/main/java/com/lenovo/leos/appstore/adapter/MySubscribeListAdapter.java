/*
 * Shows the user's subscriptions in a list, one row per SubscribeEntity, with icon, title,
 * description and a cancel button. Each row stores its entity and position as keyed view tags, so
 * one onClick can tell a row tap, which opens the entity's URL, from a button tap, which asks for
 * confirmation and then unsubscribes in the background. Icons not yet available get the default
 * image, and their ImageView is recorded by position so loadImageAll or pageImageLoad can fill
 * them in later and then clear the record. LoadContentTask marks the entity as canceling, calls
 * the provider off the UI thread, removes the entity on success and shows a toast in both cases.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.activities.view.BaseCustomDialogView;
import com.lenovo.leos.appstore.data.SubscribeEntity;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

public class MySubscribeListAdapter extends BaseAdapter implements View.OnClickListener{
	private static final String TAG = "MySubscribe";
	/**
	 * Keys are list positions and values are icons still showing the default image. The URL to
	 * load is read back from each view's tag, set in getView. The map is cleared after every batch
	 * load.
	 */
	private   SparseArray<ImageView> imageViewMap = new SparseArray<ImageView>(); 
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The adapter keeps its own list: the constructor and addData copy the caller's elements, so
	 * later changes to the caller's list are not seen here.
	 */
	private final List<SubscribeEntity> mSubscribeEntityList = new ArrayList<SubscribeEntity>();
	/**
	 * Prefix for click tracing. It stays empty until setRefer is called.
	 */
	private String referer = "";
	public MySubscribeListAdapter(Context context,List<SubscribeEntity> subscribeEntityList){
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(subscribeEntityList != null) {
			mSubscribeEntityList.addAll(subscribeEntityList);
		}
	}
	/**
	 * Appends to the current rows, while setData replaces them.
	 */
	public void addData(List<SubscribeEntity> subscribeEntityList) {
		mSubscribeEntityList.addAll(subscribeEntityList);
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mSubscribeEntityList == null ? 0 : mSubscribeEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSubscribeEntityList == null ? null : mSubscribeEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setRefer(String refer) {
		this.referer = refer;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubscribeEntity subscribeEntity = mSubscribeEntityList.get(position);
		ViewHolder viewHolder = null;
		// A recycled view with no holder tag is inflated again, so the cast in the else branch
		// only sees views built here.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.subscribe_list_item, null);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.subscribe_icon);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.subscribe_name);
			viewHolder.desc = (TextView) convertView
					.findViewById(R.id.subscribe_desc);
			viewHolder.btnAction = (Button) convertView
					.findViewById(R.id.subscribe_action);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// These keyed tags are separate from the holder tag. onClick reads them back to find the
		// tapped entity and its position.
		convertView.setTag(R.id.subscribe_root,subscribeEntity);
		convertView.setTag(R.id.recomm_app_icon, position);
		convertView.setOnClickListener(this);
		
		String iconUrl = subscribeEntity.getIcon();
		viewHolder.icon.setTag(iconUrl);
		Drawable drawable = null;
		// When image loading is off, the cache is not consulted and the default icon is always
		// shown.
		if(LeApp.isLoadImage()) {
			drawable = ImageUtil.getDrawable(iconUrl, false);
		}
		if(drawable != null){
			viewHolder.icon.setImageDrawable(drawable);
		} else {
			ImageUtil.setDefaultAppIcon(
					viewHolder.icon);	
			// Only rows whose image can be fetched are queued for the later batch load.
			if(LeApp.isLoadImage()) {
				imageViewMap.put(position, viewHolder.icon);
			}
		}
		
		viewHolder.name.setText(subscribeEntity.getTitle());
		viewHolder.desc.setText(subscribeEntity.getDesc());
		
		// While an unsubscribe is in progress, the button is labelled cancel but is not re-enabled
		// here.
		if(subscribeEntity.isCanceled()) {
			viewHolder.btnAction.setText(R.string.subscribe_list_action_none);
			viewHolder.btnAction.setEnabled(false);
		} else {
			viewHolder.btnAction.setText(R.string.subscribe_list_action_cancel);
			if(!subscribeEntity.isCanceling())
			    viewHolder.btnAction.setEnabled(true);
			viewHolder.btnAction.setTag(subscribeEntity);
			viewHolder.btnAction.setOnClickListener(this);
		}
		return convertView;
	}
	
	/**
	 * Walks the map by index and uses keyAt to get each position, then loads every queued icon
	 * regardless of what is visible.
	 */
	public void loadImageAll(){
		int viewSize  = imageViewMap.size();
		int index = 0;
		for(int i=0 ; i<viewSize ; i++) {
			index = imageViewMap.keyAt(i);
			ImageView iconView = imageViewMap.get(index);
			if(iconView != null){
				ImageUtil.setAppIconDrawable(iconView, (String)iconView.getTag());
			}
		}
		imageViewMap.clear();
	}

	
	@Override
	public void onClick(View v) {
		final Context context = v.getContext();
		if (v.getId() == R.id.subscribe_action){
			final SubscribeEntity subscribeEntity = (SubscribeEntity)v.getTag();
			// Ignoring entities already canceling stops a second request being started from
			// repeated taps.
			if (subscribeEntity != null && !subscribeEntity.isCanceling()) {
				BaseCustomDialogView.Builder customBuilder = new BaseCustomDialogView.Builder(
						v.getContext(),R.layout.app_detail_subscribe_dialog);
		           customBuilder.setcancelButton(new DialogInterface.OnDismissListener() {
		           @Override
		             public void onDismiss(DialogInterface dialog) {
						dialog.dismiss();
		        }
		      });
		           customBuilder.setconfirmButton(new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int id) {
		        	dialog.dismiss();
		        	ContentValues para = new ContentValues();
		        	para.put("UID",subscribeEntity.getUID());
		        	para.put("type",subscribeEntity.getType());
		        	Tracer.userAction("cancelSubscribe", para);
		        	LoadContentTask loadContentTask = new LoadContentTask(subscribeEntity);
		        	// doInBackground ignores its parameters. The entity travels in the task's
		        	// field instead.
		        	loadContentTask.execute(new String[] {""});
		          }
		       });
		       // Only the editor type changes the dialog text. Other types keep the layout's own
		       // title and message.
		       if ("editor".equalsIgnoreCase(subscribeEntity.getType())) {
		    	   customBuilder.setMessage(R.id.dialog_message_1, R.string.unsubscribe_editor_dialog_msg);
		    	   customBuilder.setTitle(R.id.dialog_title, R.string.unsubscribe_editor_dialog_title);
		       }
		       customBuilder.create().show();
			}
		} else if(v.getId() == R.id.subscribe_root) {
			int index = 0;
			SubscribeEntity collectionEntity = null;
			try {
				// A missing or wrongly typed tag lands in the catch, and then nothing is opened.
				index = (Integer) v.getTag(R.id.recomm_app_icon);
				collectionEntity = ((SubscribeEntity)v.getTag(R.id.subscribe_root));
			} catch (Exception e) {
				LogHelper.w(TAG, "onClick",e);
				collectionEntity = null;
			}
			if (collectionEntity != null) {
				try {
					// With a referer of "list" and index 3, the referer set here is "list#3".
					LeApp.setReferer(referer + "#" + index);
					Tracer.clickItem(referer, index, collectionEntity.getUID(), collectionEntity.getType());
					String Url = collectionEntity.getUrl();
					// An app entry with no URL falls back to a detail link built from its UID. Any
					// other type with an empty URL does nothing.
					if (TextUtils.isEmpty(Url) && "app".equals(collectionEntity.getType())) {
						Url = "magicplus://ptn/appinfo.do?packagename="+collectionEntity.getUID();
					}
					if(!TextUtils.isEmpty(Url)){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri urltored = Uri.parse(Url);
						intent.setData(urltored);
						context.startActivity(intent);
					}
				} catch (Exception e) {
					LogHelper.w(TAG, "detailClickListener",e);
				}
			}
		}
	}
	
	/**
	 * Loads the queued icons for positions startIndex up to endIndex - 1. For example, 0 and 10
	 * load positions 0 to 9. It then clears the whole map, so queued rows outside the range are
	 * dropped.
	 */
	public void pageImageLoad(int startIndex, int endIndex){
		if(LeApp.isLoadImage()) {
			for(int i=startIndex ; i<endIndex ; i++) {
				ImageView iconView = imageViewMap.get(i);
				if(iconView != null){
					ImageUtil.setAppIconDrawable(iconView, (String)iconView.getTag());
				}
			}
			imageViewMap.clear();
		}
	}
	
	public void setLoadImageByNotify(boolean isLoadImage){
	}
	
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		private ImageView icon;
		private TextView name,desc;
		private Button btnAction;
	}
	
	/**
	 * Replaces every row with the given list.
	 */
	public void setData(List<SubscribeEntity> subscribeEntityList) {
		mSubscribeEntityList.clear();
		mSubscribeEntityList.addAll(subscribeEntityList);
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	public class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
		SubscribeEntity subscribeEntity;
		
		/**
		 * The canceling flag is set when the task is built, before it runs, so onClick rejects
		 * further taps on the same entity straight away.
		 */
		LoadContentTask(SubscribeEntity subscribeEntity) {
			this.subscribeEntity = subscribeEntity;
			subscribeEntity.setCanceling(true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			AppDataProvidor appDataProvidor = new AppDataProvidor();
			return appDataProvidor.doUnsubcribeAction(mContext, subscribeEntity);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			int strId ;
			// On success the flag moves from canceling to canceled and the row is removed. On
			// failure only the canceling flag is cleared, so the button can be used again after
			// the next refresh.
			if (result) {
				subscribeEntity.setCanceling(false);
				subscribeEntity.setCanceled(true);
				strId = R.string.unsubscribe_success;
				mSubscribeEntityList.remove(subscribeEntity);
				notifyDataSetChanged();
			} else {
				subscribeEntity.setCanceling(false);
				strId = R.string.unsubscribe_fail;
			}
			Toast.makeText(mContext, strId,Toast.LENGTH_LONG).show();
		}
	}
}
