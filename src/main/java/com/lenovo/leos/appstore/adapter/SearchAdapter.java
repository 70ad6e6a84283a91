/*
 * Adapts a list of search hint strings on top of AppstoreArrayAdapter. Every row gets the
 * search_hint_select background and one shared click listener.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.lenovo.leos.appstore.R;

import java.util.List;

public class SearchAdapter extends AppstoreArrayAdapter<String>{
    private View.OnClickListener onClickListener;
    private Context context;
    private Drawable bkDrawable = null;
    
    public SearchAdapter(Context context, int textviewResource, int textViewResourceId, List<String> obbjects,List<String> originalObbJects, View.OnClickListener onClickListener) {
        super(context, textviewResource, textViewResourceId, obbjects, originalObbJects);       
    	this.onClickListener = onClickListener;
    	this.context=context;
	}

	/**
	 * Returns the parent's filter unchanged.
	 */
	@Override
    public Filter getFilter(){
        return super.getFilter();
    }

    /**
     * The background and the listener are set again on every bind, so a recycled row always ends
     * up with both.
     */
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        bkDrawable = context.getResources().getDrawable(R.drawable.search_hint_select);
        v.setBackgroundDrawable(bkDrawable);
        
        v.setOnClickListener(onClickListener);
        return v;
    }
    
}
