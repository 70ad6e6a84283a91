/*
 * Centered placeholder shown when loading fails. It inflates error_refresh into itself, shows one
 * error bitmap shared by all instances, and underlines a hint link. Tapping the link starts an
 * activity for the network-check URI. All three constructors run the same setup.
 */
package com.lenovo.leos.appstore.common.activities.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.common.R;

/**
 * 网络异常时的显示View, 图标和提示文字
 *
 */
public class BaseErrorRefreshView extends RelativeLayout {

	/**
	 * Decoded on first use and then kept in this static field, so every instance reuses one bitmap
	 * for the life of the process.
	 */
	private static Bitmap BMP_ERROR_REFRESH_IMAGE = null;

	public BaseErrorRefreshView(Context context) {
		super(context);
		getUi(context);
	}

	public BaseErrorRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getUi(context);
	}

	public BaseErrorRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getUi(context);
	}

	private void getUi(final Context context) {
		setGravity(Gravity.CENTER);  
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.error_refresh, this, true); 
		TextView networkCheck = (TextView) layout.findViewById(R.id.hint_link);
		Bitmap bm = loadBigImage(getResources() );
		ImageView iconImg = (ImageView) layout.findViewById(R.id.icon);
		iconImg.setImageBitmap(bm);
		// OR-ing keeps the paint's existing flags and only adds underlining.
		networkCheck.getPaint().setFlags(networkCheck.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		networkCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent has no component, only a data URI and a "tag" extra, so the system
				// picks the handling activity by URI. The context given to the constructor starts
				// it.
				Intent intent = new Intent();
				intent.putExtra("tag", "network_check");
				intent.setData(Uri.parse("magicplus://ptn/networkcheck.do"));
				context.startActivity(intent);				
			}
		});
		networkCheck.invalidate();
	}

	/**
	 * Decodes the loaderror drawable on the first call and returns the cached bitmap afterwards; a
	 * null decode is not cached, so the next call decodes again.
	 */
	private synchronized Bitmap loadBigImage(Resources res) {
		Bitmap ret;
		if (BMP_ERROR_REFRESH_IMAGE != null) {
			ret = BMP_ERROR_REFRESH_IMAGE;
		} else {
			BMP_ERROR_REFRESH_IMAGE = BitmapFactory.decodeResource(res, R.drawable.loaderror);
			ret = BMP_ERROR_REFRESH_IMAGE;
		}
		return ret;
	}
}
