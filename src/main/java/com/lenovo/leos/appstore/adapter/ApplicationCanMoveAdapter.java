/*
 * Shows a list of applications with their size, name and an icon loaded from the installed package
 * by package name. Rows are recycled through a ViewHolder stored as the view tag. getItem returns
 * the position itself rather than the Application, so callers that need the app must index their
 * own copy of the list.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.image.ImageUtil;

import java.util.List;

public class ApplicationCanMoveAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private List<Application> mApplist;

    public ApplicationCanMoveAdapter(Context context, List<Application> list) {
        mApplist = list;
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    }

    public int getCount() {
        // Assumes the list given to the constructor is not null.
        return mApplist.size();
    }

    /**
     * Returns the boxed position, not the list element.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Application app = mApplist.get(position);
        // Inflates a new row when there is no view to reuse or the reused view has no holder tag.
        if(convertView == null || convertView.getTag() == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.app_move_list_item, null);
            holder.icon = (ImageView)convertView.findViewById(R.id.app_icon);
            holder.name = (TextView)convertView.findViewById(R.id.app_name);
            holder.size = (TextView)convertView.findViewById(R.id.app_size);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.size.setText(app.getSize());
        holder.name.setText(app.getName());
        // The icon comes from the local package by name rather than from a download address.
        ImageUtil.setAppLocIconDrawable(mContext, holder.icon, app.getPackageName());
        return convertView;
    }
    
    static class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView size;
    }

}
