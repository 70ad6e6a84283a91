/*
 * Builds a themed dialog from an inflated layout with a title, up to three buttons and either a
 * message or a custom view. The Builder setters store values and resolve string resources at once,
 * and create reads all of them to fill in the layout. Each button that has text gets a small click
 * wrapper holding the builder and the dialog, and the wrapper looks up the builder's listener
 * field when clicked. Buttons with no text are removed from view.
 */
package com.galdevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.cleanmanager.ResUtil;

/**
 * 自定义Dialog界面
 */
public class DialogFactory extends Dialog {

	private Context context;
	
	/**
	 * 构造
	 * @param context
	 * @param theme
	 */
	public DialogFactory(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * 自定义Builder
	 */
	public static class Builder{
		
		 private Context context;
		 private String title;
		 private String leftText;
		 private String middleText;
		 private String rightText;
		 private String message;
		 private View contentView;
		 /**
		  * Package-private so the three button wrapper classes can read them when a click happens.
		  */
		 DialogInterface.OnClickListener leftListener;
		 DialogInterface.OnClickListener middleListener;
		 DialogInterface.OnClickListener rightListener;
		
		/**
		 * 构造
		 * @param context
		 */
		public Builder(Context context) {
		    this.context = context;
		}
		
		/**
		 * 设置标题
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
		    this.title = (String) context.getText(title);
		    return this;
		}
		
		/**
		 * 设置左边标识
		 * @param leftText
		 * @param listener
		 * @return
		 */
		public Builder setLeftButton(int leftText, DialogInterface.OnClickListener listener) {
		    this.leftText = (String) context.getText(leftText);
		    this.leftListener = listener;
		    return this;
		}
		
		/**
		 * 设置中间标识
		 */
		public Builder setMiddleButton(int middleText, DialogInterface.OnClickListener listener) {
		    this.middleText = (String) context.getText(middleText);
		    this.middleListener = listener;
		    return this;
		}
		
		/**
		 * 设置消息
		 */
		public Builder setMessage(String message) {
		    this.message = message;
		    return this;
		}
		
		/**
		 * 创建
		 */
		public DialogFactory create() {
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // The dialog's theme, layout and view ids are all looked up by name through ResUtil
		    // rather than by generated id.
		    final DialogFactory dialog = new DialogFactory(context, ResUtil.getResourceId(context,"style", "dialog"));
		    View layout = inflater.inflate(ResUtil.getResourceId(context,"layout", "dialog_factory"), null);
		    dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    ((TextView) layout.findViewById(ResUtil.getResourceId(context,"id", "dialog_factory_title"))).setText(title);
		    // A null text means the setter was never called, so the button is set to GONE and
		    // takes no space; a button with text but no listener is shown but gets no click
		    // handler.
		    if (leftText != null) {
		    	((Button) layout.findViewById(ResUtil.getResourceId(context,"id", "btn_left"))).setText(leftText);
		        // The wrapper receives the builder itself, so it reads leftListener at click time
		        // rather than now; the middle and right buttons work the same way.
		        if (leftListener != null) {
		            ((Button) layout.findViewById(ResUtil.getResourceId(context,"id", "btn_left"))).setOnClickListener(new LeftButtonListener(this, dialog));
		        }
		    } else {
		    	layout.findViewById(ResUtil.getResourceId(context,"id", "btn_left")).setVisibility(View.GONE);
		    }
		    
		    if (middleText != null) {
		    	((Button) layout.findViewById(ResUtil.getResourceId(context,"id", "btn_middle"))).setText(middleText);
		        if (middleListener != null) {
		            ((Button) layout.findViewById(ResUtil.getResourceId(context,"id", "btn_middle"))).setOnClickListener(new MiddleButtonListener(this, dialog));
		        }
		    } else {
		    	layout.findViewById(ResUtil.getResourceId(context,"id", "btn_middle")).setVisibility(View.GONE);
		    }
		    
		    if (rightText != null) {
		    	((Button) layout.findViewById(ResUtil.getResourceId(context,"id", "btn_right"))).setText(rightText);
		        if (rightListener != null) {
		            ((Button) layout.findViewById(ResUtil.getResourceId(context,"id", "btn_right"))).setOnClickListener(new RightButtonListener(this, dialog));
		        }
		    } else {
		    	layout.findViewById(ResUtil.getResourceId(context,"id", "btn_right")).setVisibility(View.GONE);
		    }
		    
		    // A message takes precedence; the content view replaces the content container's
		    // children only when no message was set, and with neither, the layout's own content
		    // stays.
		    if (message != null) {
		    	((TextView) layout.findViewById(ResUtil.getResourceId(context,"id", "dialog_factory_msg"))).setText(message);
		    } else if (contentView != null) {
		    	((LinearLayout) layout.findViewById(ResUtil.getResourceId(context,"id", "dialog_factory_content"))).removeAllViews();
		    	((LinearLayout) layout.findViewById(ResUtil.getResourceId(context,"id", "dialog_factory_content"))).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    }
		    dialog.setContentView(layout);
		    return dialog;
		}
	}
}
