/*
 * Backs a scrolling list of editor-recommendation entries, binding each EditorRecomment5 into a
 * recycled row that shows an image, counts, description, author, date and title. When
 * LeApp.isLoadImage() is false, a row's image appears only after its load button is tapped. Taps
 * are remembered per position in clickLoads so rebinding keeps the image. The load button's shared
 * listener finds its row and position through view tags set in getView. Tapping a row starts a
 * background LoadContentTask for the entry's id and opens its activity URL in LeWebJsActivity.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.LeWebJsActivity;
import com.lenovo.leos.appstore.activities.XiaoBianActivity;
import com.lenovo.leos.appstore.datacenter.db.entity.EditorRecomment5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.AdBitmapUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;

import java.util.HashMap;
import java.util.List;

public class XiaoBianAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<EditorRecomment5> xiaoBianList;
    /**
     * Holds the entry bound by the latest getView call; it is only meaningful inside that call.
     */
    private EditorRecomment5 xiaoBianItem;
    /**
     * Maps list position to 1 once that row's load button has been tapped; a missing key is read
     * as 0, meaning not tapped.
     */
    HashMap<Integer, Integer> clickLoads;
    private View.OnClickListener loadListener;
    /**
     * Position of the last tapped load button, -1 until the first tap.
     */
    int loadPosition = -1;
    /**
     * Referer applied through LeApp.setReferer only when a load button is tapped, not on row
     * clicks.
     */
    String refer = "";

    public XiaoBianAdapter(Context context, List<EditorRecomment5> xiaoBianList) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.xiaoBianList = xiaoBianList;
        clickLoads = new HashMap();
        // One listener is shared by every row, so it reads all row state from tags instead of
        // capturing it.
        loadListener =  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeApp.setReferer(refer);
            	// The load button's plain tag is the row view and its R.id.load tag is the
            	// position, both set at the end of getView.
            	View itemView = (View) view.getTag();
                loadPosition = (int) view.getTag(R.id.load);
                clickLoads.put(loadPosition, 1);
                ViewHolder holder = (ViewHolder) itemView.getTag();
                // The icon's tag holds the image URL that getView last stored for this row.
                String url = (String) holder.icon.getTag();
                ImageUtil.setDrawable(holder.icon, url, false);
                holder.load.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
            }
        };
    }
    
    /**
     * Appends to the existing list; success stays false if addAll throws, for example when either
     * list is null. The caller must call notifyDataSetChanged for the rows to refresh.
     */
    public boolean addData(List<EditorRecomment5> list){
        boolean success = false;
        try{
            xiaoBianList.addAll(list);
            success = true;
        }catch(Exception e){
        }
        return success;
    }

    @Override
    public int getCount() {
        return xiaoBianList != null ? xiaoBianList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only the upper bound is checked, so position must be non-negative.
        if (xiaoBianList != null && xiaoBianList.size() > position)
            return xiaoBianList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Records the position statically, then starts the task asynchronously and opens the web page
     * at once, so the page opens whether the task succeeds or not.
     */
    final void creatItemClickListener(View view, final int i){
        XiaoBianActivity.setPosition(i);
        final ViewHolder holder = (ViewHolder) view.getTag();
        final int editId = holder.editId;
        LoadContentTask task = new LoadContentTask(view.getContext(), editId);
        task.execute("");
        
        final String url = holder.targetUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(view.getContext(), LeWebJsActivity.class);
        intent.putExtra("web.uri.key", url);
        view.getContext().startActivity(intent);
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
    	// Assumes the list is non-null and i is in range, which holds for positions below
    	// getCount().
    	xiaoBianItem = xiaoBianList.get(i);
        ViewHolder holder = null;
        // A row is inflated when nothing is recycled or the recycled view carries no holder.
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.xiao_bian_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.load = (ImageView) view.findViewById(R.id.load);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.number1 = (TextView) view.findViewById(R.id.number1);
            holder.number2 = (TextView) view.findViewById(R.id.number2);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.author = (TextView) view.findViewById(R.id.author);
            holder.day = (TextView) view.findViewById(R.id.day);
            // The icon height is set from AdBitmapUtil once per inflated row, not on each rebind.
            ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
            params.height = AdBitmapUtil.getXiaobianBitmapHeight(view.getContext());
            holder.icon.setLayoutParams(params);
            LogHelper.d("edison", "xiaobian icon height:" + params.height);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // This is the same holder as holder, read back from the view's tag.
        ViewHolder holdertemp = (ViewHolder) view.getTag();
        String url = xiaoBianItem.getImgPath();
        // The old URL is read before the tag is overwritten, so a recycled row that already shows
        // this URL is not loaded again.
        String urltemp = (String) holdertemp.icon.getTag();
        holdertemp.icon.setTag(url);
        if (LeApp.isLoadImage()) {
            if (!TextUtils.isEmpty(url) && !url.equals(urltemp)) {
        		ImageUtil.setSnapShotDrawable(holdertemp.icon, url);
            }
            holdertemp.load.setVisibility(View.GONE);
            holdertemp.title.setVisibility(View.GONE);
        } else {
            // In no-image mode, for example, after position 3 is tapped clickLoads is {3:1}. Row 3
            // then loads its image on rebind, while other rows show the placeholder and load
            // button.
            Integer clicked = clickLoads.get(i);
            if (clicked == null) {
                clicked = 0;
            }
            if (clicked == 0) {
                // Clears any image left in a recycled row by another position.
                holdertemp.icon.setImageDrawable(null);
                holdertemp.load.setVisibility(View.VISIBLE);
                holdertemp.title.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(url) && !url.equals(urltemp)) {
                	ImageUtil.setSnapShotDrawable(holdertemp.icon, url);
                }
                holdertemp.load.setVisibility(View.GONE);
                holdertemp.title.setVisibility(View.GONE);
            }
        }

        holder.number1.setText(view.getContext().getString(R.string.browse_nubmer, String.valueOf(xiaoBianItem.getVisitCount())));
        holder.number2.setText(String.valueOf(xiaoBianItem.getLikeCount()));
        holder.content.setText(xiaoBianItem.getDesc());
        holder.author.setText(xiaoBianItem.getEditorName());
        holder.day.setText(ToolKit.getDateStringFromLong(String.valueOf(xiaoBianItem.getDate())));
        holder.title.setText(xiaoBianItem.getTitle());
        // The id and URL are kept in the holder for creatItemClickListener to read on click.
        holder.editId = xiaoBianItem.getId();
        holder.targetUrl = xiaoBianItem.getActivityUrl();

        LogHelper.i("xiaobian_image", "position = " + i + "icon = " + holder.icon + " url = " + url);

        // Each bind installs a fresh listener that captures this call's position i.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                creatItemClickListener(view,i);
            }
        });
        // These tags are what loadListener reads to find the row and its position.
        holder.load.setTag(view);
        holder.load.setTag(R.id.load, i);
        holder.load.setOnClickListener(loadListener);
        return view;
    }

    /**
     * Replaces the entry at pos without notifying the list. It returns false only when the list is
     * null, and an out-of-range pos makes List.set throw.
     */
    public boolean setItemData(int pos, EditorRecomment5 xiaobian) {
        boolean reval = false;
        if (xiaoBianList != null) {
            this.xiaoBianList.set(pos, xiaobian);
            reval = true;
        }
        return reval;
    }
    
    /**
     * Caches row views plus the bound entry's id and target URL.
     */
    static class ViewHolder {
    	private int editId;
    	private String targetUrl;
        ImageView icon;
        ImageView load;
        TextView title;
        private TextView number1;
        private TextView number2;
        private TextView content;
        private TextView author;
        private TextView day;
    }
    /**
     * Calls CategoryDataProvidor5.updateEditorRecommend off the main thread for one entry id and
     * reports its success flag.
     */
    public static class LoadContentTask  extends LeAsyncTask<String,Void,Boolean>{
        private Context context;
        private int editId ;
        public LoadContentTask(Context context, int editId){
        	this.context = context;
        	this.editId = editId;
        }
        /**
         * This constructor leaves editId at 0.
         */
        public LoadContentTask(Context context, boolean b){
        	this.context = context;
        }
		@Override
		protected Boolean doInBackground(String... params) {
			try{
				CategoryDataProvidor5 categoryDataProvidor = new CategoryDataProvidor5();
				boolean isSuccess = categoryDataProvidor.updateEditorRecommend(context, editId, "V").getIsSuccess();
				if (isSuccess) {
                    LogHelper.i("xiaobian", "update visit times, xiaobian id = "+editId);
                    return true;
                } else {
                    LogHelper.i("xiaobian", "update xiaobian visit times failed, xiaobian id = "+editId);
                    return false;
                }
			}catch(Exception e){
            return false;
			}
		}
    }
    
    public void setRefer(String refer){
        this.refer = refer;
    }

}
