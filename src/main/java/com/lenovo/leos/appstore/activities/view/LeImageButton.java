/*
 * Icon-and-label button built in code as a LinearLayout holding an ImageView and a TextView. The
 * attribute constructor reads sizes, margins, label, text size and colour from resource-reference
 * attributes. The setButtonView2* methods switch the icon, colour and label for each app state.
 * Some of them also adjust an array of row TextViews stored under the R.id.update_less_id tag. In
 * that array, index 0 is the full size, 1 the smart-update size, 2 the patch size, 3 an optional
 * extra view and 4 the version or description text. Colour and size are stored and applied only by
 * setText, so setTextColor must come before setText.
 */
package com.lenovo.leos.appstore.activities.view;

import java.util.Map;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.App;
import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.mode.LeImageButtonInterface;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.ToolKit;

/**
 * 多功能按钮控件 图标+文本； 可以用于下载按钮等
 * 
 */
public class LeImageButton extends LinearLayout implements
		LeImageButtonInterface {

	private ImageView icon;

	private TextView summary;
	private Drawable drawable = null;
	private int iconWidth;
	private int iconHeight;
	private int iconMarginLeft;
	private int iconMarginTop;
	private int iconMarginRight;
	private int iconMarginBottom;

	private int textHeight;

	private int textMarginLeft;

	private int textMarginTop;

	private int textMarginRight;

	private int textMarginBottom;

	/**
	 * The value is handed straight to the text paint in setText, so it is a raw pixel size and not
	 * sp. A "textSize" dimension is converted to pixels in the constructor.
	 */
	private float textSize = 15;

	/**
	 * Changing this field affects the summary only on the next call to setText.
	 */
	private ColorStateList textColor;

	/**
	 * These labels are resolved once, when the class is first loaded, through LeApp.getContext().
	 * That context must be ready by then, and the labels keep the language in use at that moment.
	 */
	private static final String BUTTON_STRING_INSTALL = LeApp.getContext()
			.getResources().getString(R.string.app5_install);
	private static final String BUTTON_STRING_UPDATE = LeApp.getContext()
			.getResources().getString(R.string.app5_update);

	private static final String BUTTON_STRING_BESTUPDATE = LeApp.getContext()
		.getResources().getString(R.string.app5_best_update);
	
	private static final String BUTTON_STRING_PERFORM = LeApp.getContext()
			.getResources().getString(R.string.app5_perform);

	public LeImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		icon = new ImageView(context);
		summary = new TextView(context);

		// Attributes are read with no namespace and only as resource references. A literal value
		// such as "20dp" returns the default 0 and is ignored.
		int resId = attrs.getAttributeResourceValue(null, "icon", 0);

		if (resId != 0) {
			drawable = context.getResources().getDrawable(resId);
		}

		resId = attrs.getAttributeResourceValue(null, "iconWidth", 0);

		if (resId != 0) {
			iconWidth = context.getResources().getDimensionPixelSize(resId);
		}

		resId = attrs.getAttributeResourceValue(null, "iconHeight", 0);

		if (resId != 0) {
			iconHeight = context.getResources().getDimensionPixelSize(resId);
		}

		resId = attrs.getAttributeResourceValue(null, "iconMarginLeft", 0);

		if (resId != 0) {
			iconMarginLeft = context.getResources().getDimensionPixelOffset(
					resId);
		}

		resId = attrs.getAttributeResourceValue(null, "iconMarginTop", 0);

		if (resId != 0) {
			iconMarginTop = context.getResources().getDimensionPixelSize(resId);
		}

		resId = attrs.getAttributeResourceValue(null, "iconMarginRight", 0);

		if (resId != 0) {
			iconMarginRight = context.getResources().getDimensionPixelSize(
					resId);
		}

		resId = attrs.getAttributeResourceValue(null, "iconMarginBottom", 0);

		if (resId != 0) {
			iconMarginBottom = context.getResources().getDimensionPixelSize(
					resId);
		}

		// The default single space keeps the summary in the layout when no "text" attribute is
		// given. Only a text resource that resolves to empty leaves the summary out.
		CharSequence text = " ";

		resId = attrs.getAttributeResourceValue(null, "text", 0);

		if (resId != 0) {
			text = context.getResources().getText(resId);
		}

		resId = attrs.getAttributeResourceValue(null, "textHeight", 0);

		if (resId != 0) {
			textHeight = context.getResources().getDimensionPixelSize(resId);
		}

		resId = attrs.getAttributeResourceValue(null, "textMarginLeft", 0);

		if (resId != 0) {
			textMarginLeft = context.getResources().getDimensionPixelSize(resId);
		}

		resId = attrs.getAttributeResourceValue(null, "textMarginTop", 0);

		if (resId != 0) {

			textMarginTop = context.getResources().getDimensionPixelSize(resId);
		}
		resId = attrs.getAttributeResourceValue(null, "textMarginRight", 0);

		if (resId != 0) {

			textMarginRight = context.getResources().getDimensionPixelSize(
					resId);
		}
		resId = attrs.getAttributeResourceValue(null, "textMarginBottom", 0);

		if (resId != 0) {

			textMarginBottom = context.getResources().getDimensionPixelSize(
					resId);
		}

		resId = attrs.getAttributeResourceValue(null, "textSize", 0);

		if (resId != 0) {
			textSize = context.getResources().getDimensionPixelSize(resId);
		}

		resId = attrs.getAttributeResourceValue(null, "textColor", 0);

		if (resId != 0) {
			textColor = context.getResources().getColorStateList(resId);
		} else
			textColor = ColorStateList.valueOf(Color.BLACK);

		LinearLayout.LayoutParams lp = null;

		// Both width and height must be set. If only one is given, the icon falls back to
		// wrap_content in both directions.
		if (iconWidth != 0 && iconHeight != 0) {
			lp = new LinearLayout.LayoutParams(iconWidth, iconHeight);
		} else {
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}

		// In a horizontal layout with no right margin given, a default dimension separates the
		// icon from the label.
		if(iconMarginRight == 0 && getOrientation() == LinearLayout.HORIZONTAL){
			iconMarginRight = context.getResources().getDimensionPixelSize(R.dimen.app_detail_bottom_download_icon_margin_right);
		}
		
		lp.setMargins(iconMarginLeft, iconMarginTop, iconMarginRight, iconMarginBottom);
		icon.setLayoutParams(lp);
		icon.setPadding(0, 0, 0, 0);
		icon.setAdjustViewBounds(true);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		if (drawable != null) {
			setImageDrawable(drawable);
		}
		addView(icon);

		if (textHeight != 0) {
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					textHeight);
		} else {
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		lp.setMargins(textMarginLeft, textMarginTop, textMarginRight,
				textMarginBottom);
		summary.setLayoutParams(lp);
		summary.setPadding(0, 0, 0, 0);
		summary.setGravity(Gravity.CENTER_HORIZONTAL);
		if (!TextUtils.isEmpty(text)) {
			addView(summary);
			// The view is added before setText so that the stored colour and size are applied to
			// the shown label.
			setText(text);
		}

	}

	/**
	 * Adds the icon and the summary with black text, without the sizes and margins that the
	 * attribute constructor reads.
	 */
	public LeImageButton(Context context) {
		super(context);
		icon = new ImageView(context);
		summary = new TextView(context);
		textColor = ColorStateList.valueOf(Color.BLACK);
		addView(icon);
		addView(summary);
	}

	/**
	 * Passing the state to both children lets their state-list drawables and the ColorStateList
	 * show the disabled look.
	 */
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		icon.setEnabled(enable);
		summary.setEnabled(enable);
	}

	@Override
	public void setImageDrawable(int resId) {
		icon.setImageResource(resId);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setImageDrawable(Drawable drawable) {

		// A null drawable hides the icon with GONE, so the label takes its space. Any later
		// non-null drawable makes it visible again.
		if (drawable == null) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.VISIBLE);
			icon.setImageDrawable(drawable);
		}
	}

	@Override
	public void setText(CharSequence text) {
		summary.setText(text);
		summary.setTextColor(textColor);
		summary.getPaint().setTextSize(textSize);
		summary.invalidate();
	}

	@Override
	public void setTextColor(ColorStateList colorStateList) {
		// This only stores the colour. setButtonView2Replace sets a colour without calling
		// setText, so that colour appears only with the next label.
		textColor = colorStateList;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setButtonView2Install(Application copyRightBean) {
		// A drawable supplied by ImageUtil takes priority; the bundled list_install resource is
		// the fallback.
		if( ImageUtil.getListInstall() != null)
		    this.setImageDrawable(ImageUtil.getListInstall());
		else
			this.setImageDrawable(R.drawable.list_install);
		
		this.setTextColor(ColorStateList.valueOf(0xff515151));
		this.setText(BUTTON_STRING_INSTALL);
		// For smart updates this swaps the row's size views to show the patch size. Otherwise the
		// size views are left unchanged.
		setAppSizeToSpecial(copyRightBean);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setButtonView2Update() {
		if( ImageUtil.getListUpdate() != null)
			this.setImageDrawable(ImageUtil.getListUpdate());
		else
			this.setImageDrawable(R.drawable.list_update);
		
		this.setTextColor(ColorStateList.valueOf(0xff515151));
		this.setText(BUTTON_STRING_UPDATE);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setButtonView2BestUpdate(Application copyRightBean) {
		if( ImageUtil.getListUpdate() != null)
			this.setImageDrawable(ImageUtil.getListUpdate());
		else
			this.setImageDrawable(R.drawable.list_update);
		
		this.setTextColor(ColorStateList.valueOf(0xff515151));
		this.setText(BUTTON_STRING_BESTUPDATE);
		setAppSizeToSpecial(copyRightBean);
	}

	public void setButtonView2Replace() {
		// Full opacity undoes the dimming applied by setButtonView2Uninstaling.
		this.icon.setAlpha(255);
		this.setTextColor(ColorStateList.valueOf(0xff2b2b2b));
		this.setImageDrawable(R.drawable.cloud_scan_replace);
	}

	public void setButtonView2Uninstal() {
		this.icon.setAlpha(255);
		this.setTextColor(ColorStateList.valueOf(0xff2b2b2b));
		this.setImageDrawable(R.drawable.list_uninstall);
		this.setText(this.getContext().getText(R.string.localmanage_hasinstalled_item_app_btn));
	}
	
	public void setButtonView2Uninstaling() {
		// An alpha of 159 out of 255 (about 62%) dims the icon. The text colour uses the same
		// alpha, 0x9f, so icon and label fade together. The icon image itself is not changed.
		this.icon.setAlpha(159);
		this.setTextColor(ColorStateList.valueOf(0x9f2b2b2b));
		this.setText(this.getContext().getText(R.string.localmanage_unstalling));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setButtonView2Perform() {
		if( ImageUtil.getListPerform() != null)
			this.setImageDrawable(ImageUtil.getListPerform());
		else
			this.setImageDrawable(R.drawable.list_perform);
		
		this.setTextColor(ColorStateList.valueOf(0xff515151));
		this.setText(BUTTON_STRING_PERFORM);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setButtonView2Nomal(Application copyRightBean) {
		
		// Nothing happens unless the row attached its view array. The full size is shown only when
		// the package has no best-update entry or that entry's isSmart is not 1. In that case
		// indexes 1 and 2 are hidden, and index 3 is shown when the array has it.
		View[] viewGroup = (View[]) this.getTag(R.id.update_less_id);
		if(viewGroup != null){

			Map<String, Application> canUpMap = AbstractLocalManager.getCanBestUpdateApp();
			Application updateApp = canUpMap.get(copyRightBean.getPackageName());

			//不属于小更的应用
			if (updateApp == null || 1 != (updateApp.getIsSmart())) {
				TextView fullSize = (TextView) viewGroup[0];
				LeAppTextView smartSize = (LeAppTextView) viewGroup[1];
				TextView oldSize = (TextView) viewGroup[2];
				
				fullSize.setVisibility(View.VISIBLE);
				fullSize.setText(ToolKit.getAppSize((copyRightBean.getSize())));
				fullSize.invalidate();
				smartSize.setVisibility(View.GONE);
				smartSize.invalidate();
				oldSize.setVisibility(View.GONE);
				oldSize.invalidate();

				if(viewGroup.length > 3)
					((TextView)viewGroup[3]).setVisibility(View.VISIBLE);
				
			}			
		}
	}

	@Override
	public void setAppSizeToSpecial(Application bean) {
		
		View[] viewGroup = (View[]) this.getTag(R.id.update_less_id);
		if(viewGroup != null){

			Map<String, Application> canUpMap = AbstractLocalManager.getCanBestUpdateApp();
			// Smart update needs isSmart equal to 1 and the entry's version code string equal to
			// the bean's. For example, with "12" against "13" the views keep whatever they showed
			// before.
			Application updateApp = canUpMap.get(bean.getPackageName());

			//属于小更的应用
			if (updateApp != null && 1 == (updateApp.getIsSmart())
					&& updateApp.getVersioncode().equals(
							bean.getVersioncode())) {
				
				TextView sjgxTextView = (TextView) viewGroup[0];
				LeAppTextView dxTextView = (LeAppTextView) viewGroup[1];
				TextView tysTextView = (TextView) viewGroup[2];
				
				sjgxTextView.setVisibility(View.GONE);
				// Index 1 gets the full package size and index 2 the patch size. The patch size is
				// turned into a string so ToolKit.getAppSize can format it.
				dxTextView.setText(ToolKit.getAppSize((bean.getSize())));
				dxTextView.setVisibility(View.VISIBLE);
				dxTextView.invalidate();
				
				tysTextView.setText(ToolKit.getAppSize(updateApp.getPatchSize()+""));
				tysTextView.setVisibility(View.VISIBLE);
				tysTextView.invalidate();

				if(viewGroup.length > 3)
					((TextView) viewGroup[3]).setVisibility(View.GONE);
			}
		}
		
	}
	
	@Override
	public void setAppVersionToVisible(Application application) {

		View[] viewGroup = (View[]) this.getTag(R.id.update_less_id);
		// At least five views are needed, because index 4 holds the version text.
		if(viewGroup != null && viewGroup.length > 4){
			
			TextView tyssm = (TextView) viewGroup[4];
			Context context = tyssm.getContext();
			
			App appinfo = AbstractLocalManager.getLocalApp(application.getPackageName());
			// For an app that is not installed, the server description is shown, or the "version"
			// label plus the version name if the description is empty.
			if(appinfo == null){//未安装
				if(TextUtils.isEmpty(application.getDescription())){
					tyssm.setText(context.getString(R.string.app_version) + application.getVersion());
				}else{
					tyssm.setText(application.getDescription());
				}	
			}else{
				//版本
				String oldVer = application.getOldVersion();//服务端老版本
				String newVer = application.getVersion();//服务端新版本
				// If the server sends no old version, the installed version name stands in for it.
				if(TextUtils.isEmpty(oldVer)){
					oldVer = appinfo.getVersionName();
				}
				String lv;//本地版本号
				String sv;//服务端版本号
				// If the names match, for example "2.0" and "2.0", both sides also show their
				// version codes, such as 2.0(20) and 2.0(21). If no old version name is available
				// at all, only the codes are shown. Otherwise the two names are shown, each passed
				// through ToolKit.truncateVersionName with a limit of 10.
				if(newVer.equals(oldVer)){//大版本号相同
					lv = ToolKit.truncateVersionName(appinfo.getVersionName(), 5) + "(" + appinfo.getVersionCode() + ")" ;
					sv = ToolKit.truncateVersionName(application.getVersion(), 5) + "(" + application.getVersioncode() + ")" ;
				}else if(TextUtils.isEmpty(oldVer)){
					lv = String.valueOf(appinfo.getVersionCode());
					sv = application.getVersioncode();
				}else{//大版本号升级
					lv = ToolKit.truncateVersionName(oldVer, 10);
					sv = ToolKit.truncateVersionName(newVer, 10);
				}
				String verStr = context.getString(R.string.app_version_new, lv, sv);
				SpannableStringBuilder builder = new SpannableStringBuilder(verStr);   
				ForegroundColorSpan redSpan = new ForegroundColorSpan(0xfffe4300);
				// This colours the last sv.length() characters, so it marks the server version
				// only when the app_version_new string ends with its second argument.
				builder.setSpan(redSpan, builder.length() - sv.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
				tyssm.setText(builder);   
				
			}
			
		}
	}

	@Override
	public void setAppDescriptionToVisible(Application bean) {
		
		View[] viewGroup = (View[]) this.getTag(R.id.update_less_id);
		if(viewGroup != null && viewGroup.length > 4){
			
			TextView smsxTextView = (TextView) viewGroup[0];
			TextView sjgxxqTextView = (TextView) viewGroup[3];
			TextView tyssqTextView = (TextView) viewGroup[4];
			
			Context context = tyssqTextView.getContext();
			String desc = bean.getDescription();
			if(TextUtils.isEmpty(desc)){
				desc = context.getString(R.string.app_version) + bean.getVersion();
			}
			CharSequence text = tyssqTextView.getText();
			// A String never equals a Spannable, so text that setAppVersionToVisible left as a
			// SpannableStringBuilder is always replaced here. Plain text that already matches is
			// left untouched.
			if(!desc.equals(text)){
				tyssqTextView.setText(desc);
			}
			
			smsxTextView.setVisibility(View.VISIBLE);
			sjgxxqTextView.setVisibility(View.VISIBLE);
			
			// The smart-update size views are hidden, so that the full size at index 0 and the
			// view at index 3 take their place.
			viewGroup[1].setVisibility(View.GONE);
			viewGroup[2].setVisibility(View.GONE);
		}
	}
}
