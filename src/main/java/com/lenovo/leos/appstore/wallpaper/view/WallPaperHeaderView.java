/*
 * Header bar for the wallpaper screens: it inflates its layout into itself, shows a title and
 * wires two buttons to navigation. The local button opens WallPaperContainer. The back button
 * opens an activity named by a fixed class string inside the current package. The setters let each
 * screen hide either button and set the title.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.wallpaper.R;
import com.lenovo.leos.appstore.wallpaper.WallPaperContainer;

public class WallPaperHeaderView extends RelativeLayout implements OnClickListener {
	private Context mContext;
    private View local;
    private View back;
    private TextView road;
	
    public WallPaperHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public WallPaperHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }
    
    public WallPaperHeaderView(Context context) {
        super(context);
        initUI(context);
    }
    
    private void initUI(Context context) {
    	mContext = context;
    	LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(R.layout.wallpaper_header, this, true);
    	road = (TextView) findViewById(R.id.header_road);
        local = findViewById(R.id.header_local);
        local.setOnClickListener(this);
        back = findViewById(R.id.header_back);
        back.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == local.getId()) {
            // Started directly from mContext, so the header must live in a context that can start
            // activities, normally an Activity.
            Intent intent = new Intent(mContext, WallPaperContainer.class);
            mContext.startActivity(intent);
        } else if (id == back.getId()) {
            // This ComponentName constructor takes its package from mContext, so the class name
            // must belong to this application's package.
            ComponentName topActivity = new ComponentName(mContext, "com.lenovo.leos.appstore.Main");
            Intent intent = new Intent();
            intent.setComponent(topActivity);
            mContext.startActivity(intent);
        }
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden button also gives up its space in the header layout.
	 */
	public void setLocalVisible(boolean isVisible) {
		if (isVisible) {
			local.setVisibility(VISIBLE);
		} else {
			local.setVisibility(GONE);
		}
	}
	
	public void setBackVisible(boolean isVisible) {
		if (isVisible) {
			back.setVisibility(VISIBLE);
		} else {
			back.setVisibility(GONE);
		}
	}
	
	public void setHeaderText(int resId) {
		road.setText(resId);
	}
	
	public void setHeaderText(String str) {
		road.setText(str);
	}

}
