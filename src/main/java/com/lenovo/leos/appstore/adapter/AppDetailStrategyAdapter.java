/*
 * Lists game strategy entries, binding each entry's title, description and time string into a
 * recycled row whose child views are cached in a ViewHolder.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.datacenter.db.entity.AppGameStrategy;

import java.util.List;

public class AppDetailStrategyAdapter extends BaseAdapter {

    LayoutInflater mInflater = null;
    /**
     * May be null, in which case getCount reports 0 and no position is ever requested from getView
     * or getItem.
     */
    private List<AppGameStrategy> mStrategyList = null;
    private static class ViewHolder {
        TextView titleView;
        TextView descView;
        TextView timeView;
    }
    
    public AppDetailStrategyAdapter(Context context, List<AppGameStrategy> s) {
        mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        mStrategyList = s;
    }
    
    @Override
    public int getCount() {
        return mStrategyList == null ? 0 : mStrategyList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStrategyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and the view lookups run only for a new row; a recycled row returns its holder
        // from the default tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.app_detail_strategy_item, null);
            holder.descView = (TextView)convertView.findViewById(R.id.strategy_desc);
            holder.titleView = (TextView)convertView.findViewById(R.id.strategy_title);
            holder.timeView = (TextView)convertView.findViewById(R.id.strategy_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        AppGameStrategy item = mStrategyList.get(position);
        holder.titleView.setText(item.getTitle());
        holder.descView.setText(item.getDesc());
        holder.timeView.setText(item.getTimeStr());
        // The bound entry is also stored under the strategy_time id key. Code holding only the row
        // view can read it back with getTag(R.id.strategy_time) without touching the ViewHolder in
        // the default tag.
        convertView.setTag(R.id.strategy_time, item);
        return convertView;
    }

}
