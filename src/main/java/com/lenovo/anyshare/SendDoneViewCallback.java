/*
 * Switches the send screen to its finished layout. It shows the finish header and the user's icon,
 * clears the progress frame, hides the progress info, shows the result view and paints both finish
 * areas with the common title color.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.anyshare.apexpress.SendProgressActivity;

public class SendDoneViewCallback extends ErrorCallback{

	final SendProgressActivity activity;
	
	final FrameLayout layout;
	
	public SendDoneViewCallback(SendProgressActivity sendProgressActivity, FrameLayout sendProgressFrame) {
		
		this.activity = sendProgressActivity;
		
		this.layout = sendProgressFrame;
		
	}
	
	@Override
	public void callback(Exception e) {

		SendProgressActivity.getFinishHeaderView(activity).setVisibility(View.VISIBLE);

		ImageView imageview = (ImageView) SendProgressActivity.getUserInfoView(activity).findViewById(ResourceHelper.getIdentifier(activity, "id", "icon"));

		// File info is looked up by the user id and must not be null, because its iconIndex
		// chooses where the icon comes from.
		FileInfo file = SupportedTypes.getInfo(SendProgressActivity.getUserId(activity));

		Preconditions.checkNotNull(file);

		// Index 9 uses the peer's own profile icon, decoded from Base64; any other index uses the
		// built-in user icon with that index.
		if(file.iconIndex == 9){
			
			imageview.setBackgroundDrawable(UserIconUtil.getIconFromBase64(activity, SendProgressActivity.getPeer(activity).getProfile().getIcon()));
			
		}else{
			
			imageview.setBackgroundDrawable(UserIconUtil.getUserIcon(activity, file.iconIndex));
			
		}
		
		layout.removeAllViews();

		activity.findViewById(ResourceHelper.getIdentifier(activity, "id", "progress_info")).setVisibility(View.GONE);

		SendProgressActivity.getResultView(activity).setVisibility(View.VISIBLE);

		activity.findViewById(ResourceHelper.getIdentifier(activity, "id", "finish_info_area")).setBackgroundResource(ResourceHelper.getIdentifier(activity, "color", "anyshare_common_title_color"));

		activity.findViewById(ResourceHelper.getIdentifier(activity, "id", "finish_action_area")).setBackgroundResource(ResourceHelper.getIdentifier(activity, "color", "anyshare_common_title_color"));
		
	}

}
