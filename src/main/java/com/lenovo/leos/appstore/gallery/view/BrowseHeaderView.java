/*
 * Header bar for photo browsing: it inflates a layout with a title, a progress text and a button.
 * The two setters only replace text. Tapping the button starts the hosting app's activity, named
 * by a fixed class name. All constructors lead to the three-argument one, which stores the context
 * before init because init inflates with it.
 */
package com.lenovo.leos.appstore.gallery.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.gallery.R;

public class BrowseHeaderView extends RelativeLayout implements View.OnClickListener{

	private TextView mHeaderTitle;
	private TextView mBrowseProcess;
	private ImageButton mHomeOrExit;
	private Context mContext;
	
	private void init(){
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.photo_browse_header, this, true);
		
		mHeaderTitle = (TextView) findViewById(R.id.header_title);
		mBrowseProcess = (TextView) findViewById(R.id.txt_browse_process);
		mHomeOrExit = (ImageButton) findViewById(R.id.btn_id_home_exit);
		
		// Only the button is registered, yet onClick still checks the source view, so any other
		// view given this listener is ignored.
		mHomeOrExit.setOnClickListener(this);
	}
	
	public BrowseHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	public BrowseHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public BrowseHeaderView(Context context) {
		this(context, null);
	}
	
	public void setAlbumTitle(String title){
		mHeaderTitle.setText(title);
	}
	
	public void setBrowseProcess(CharSequence process){
		mBrowseProcess.setText(process);
	}

	@Override
	public void onClick(View view) {
		if(view.equals(mHomeOrExit)){
			Intent intent = new Intent();
			Context context = view.getContext();
			// The target is given as a class-name string, so it is resolved only at runtime. If no
			// such activity exists, startActivity throws ActivityNotFoundException.
			intent.setClassName(context, "com.lenovo.leos.appstore.Main");
			context.startActivity(intent);
		}
		
	}

}
