/*
 * Builds the placeholder view a screen shows when it has nothing to list. getView inflates
 * localmanage_null, then sets its icon and hint and wires its button according to viewType. Two
 * types swap in localmanage_null_four_menu instead, and the four entries in that layout share the
 * static viewOnClickListener. Every click path ends in startActivitySafely, which logs a failed
 * launch instead of throwing. setAppMoveText later changes the hint of an already built move view
 * to match a list mode.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.SpecialTopicListAcitivity;
import com.lenovo.leos.appstore.activities.XiaoBianActivity;
import com.lenovo.leos.appstore.activities.view.CanMoveAppListView;
import com.lenovo.leos.uss.AccountManager;
import com.lenovo.leos.uss.PsAuthenServiceL.OnAuthenListener;

public final class NullViewUtil {

    /**
     * 构建空界面（不带按钮点击监听）
     */
    public final static View getView(Context context, int viewType) {
        // Passes a null listener, so the two gift types get a relabelled button with no click
        // handler.
        return getView(context, viewType, null);
    }

    /**
     * 构建空界面
     */
    public static View getView(Context context, int viewType,
                               View.OnClickListener viewOnClickListener) {
        // A null context gives null instead of a view, so callers must check the result before
        // adding it.
        if (context == null) {
            return null;
        }
        // 初始化变量
        View localNullView = null;
        // Inflated with a null parent, so the root's layout params take effect only once the
        // caller adds it to a container. A viewType that matches no case returns this view
        // unchanged, with the layout's default icon and hint.
        localNullView = LayoutInflater.from(context).inflate(R.layout.localmanage_null, null);
        switch (viewType) {
            case LeApp.Constant.NullViewCode.COLLECTION_ACTIVITY: // 收藏为空
                // Each case swallows any exception, so a missing id or a failed cast still returns
                // the partly configured view rather than crashing.
                try {
                    localNullView.findViewById(R.id.icon).setBackgroundResource(R.drawable.localmanage_null_collection);
                    ((TextView) localNullView.findViewById(R.id.hint)).setText(R.string.collect_null);
                    // registGuessBtn turns the button into a login action only when viewType
                    // equals 1; any other code makes it open the guess screen.
                    registGuessBtn(context, localNullView, viewType);
                } catch (Exception e) {
                }
                break;
            case LeApp.Constant.NullViewCode.COLLECTION_ACTIVITY_NOLOGIN: // 没有登陆
                try {
                    localNullView.findViewById(R.id.icon).setBackgroundResource(R.drawable.localmanage_null_collection);
                    ((TextView) localNullView.findViewById(R.id.hint)).setText(R.string.collect_not_logion);
                    registGuessBtn(context, localNullView, viewType);
                } catch (Exception e) {
                }
                break;
            case LeApp.Constant.NullViewCode.CANUPDATE_ACTIVITY: // 没有可更新的应用
                try {
                    // Replaces the view inflated above, which is then dropped, with the four-menu
                    // layout.
                    localNullView = LayoutInflater.from(context).inflate(R.layout.localmanage_null_four_menu, null);
                    ((TextView) localNullView.findViewById(R.id.hint)).setText(R.string.all_app_is_newest);
                    // The four entries always get the shared static listener, never the listener
                    // passed in.
                    registFourMenuBtn(localNullView);
                } catch (Exception e) {
                }
                break;
            case LeApp.Constant.NullViewCode.DOWNLOAD_MANAGE_ACTIVITY: // 下载已完成
                try {
                    localNullView = LayoutInflater.from(context).inflate(R.layout.localmanage_null_four_menu, null);
                    ((TextView) localNullView.findViewById(R.id.hint)).setText(R.string.download_app_finish);
                    registFourMenuBtn(localNullView);
                } catch (Exception e) {
                }
                break;
            case LeApp.Constant.NullViewCode.SEARCH_ACTIVITY: // 没有搜索结果
                try {
                    localNullView.findViewById(R.id.icon).setBackgroundResource(R.drawable.localmanage_null_search);
                    ((TextView) localNullView.findViewById(R.id.hint)).setText(R.string.audio_search_no_result);
                    registGuessBtn(context, localNullView, viewType);
                } catch (Exception e) {
                }
                break;
            case LeApp.Constant.NullViewCode.CAN_MOVE_ACTIVITY: // 没有可移动的应用
            	try {
            		// Starts with the internal-storage hint and leaves the guess button visible;
            		// setAppMoveText can switch the hint by mode and hide the button.
            		localNullView.findViewById(R.id.icon).setBackgroundResource(R.drawable.app_move_none);
            		((TextView) localNullView.findViewById(R.id.hint)).setText(R.string.app_move_internal_none_hint);
            	} catch (Exception e) {
            	}
            	break;
            case LeApp.Constant.NullViewCode.GIFT_LIST_VIEW_NOLOGIN: // 没有登陆领取礼包
            	try {
            		localNullView.findViewById(R.id.icon).setBackgroundResource(R.drawable.no_login);
            		((TextView) localNullView.findViewById(R.id.hint)).setText(R.string.gift_login_hint);
            		// The gift cases reuse the guess button with new text and hand its clicks to
            		// the caller's listener, if one was given.
            		Button button = ((Button)localNullView.findViewById(R.id.guess));
            		button.setText(R.string.login_first);
            		if(viewOnClickListener!= null)
            			button.setOnClickListener(viewOnClickListener);
            	} catch (Exception e) {
            	}
            	break;
            case LeApp.Constant.NullViewCode.GIFT_LIST_VIEW_MINE_EMPTY: // 没有预订礼包
            	try {
            		localNullView.findViewById(R.id.icon).setBackgroundResource(R.drawable.no_subscribe);
            		((TextView) localNullView.findViewById(R.id.hint)).setText(R.string.get_gift_hint);
            		Button btn = ((Button)localNullView.findViewById(R.id.guess));
            		btn.setText(R.string.get_gift_now);
            		if(viewOnClickListener!= null)
            			btn.setOnClickListener(viewOnClickListener);
            	} catch (Exception e) {
            	}
            	break;
            case LeApp.Constant.NullViewCode.SUBSCRIBE_LIST_VIEW_EMPTY: // 我的预订为空
                try {
                    localNullView.findViewById(R.id.icon).setBackgroundResource(R.drawable.no_subscribe);
                    ((TextView) localNullView.findViewById(R.id.hint)).setText(R.string.my_subscribe_empty_hint);
                    // Hiding the button means this empty state offers no action at all.
                    localNullView.findViewById(R.id.guess).setVisibility(View.GONE);
                } catch (Exception e) {
                }
                break;
        }
        return localNullView;
    }

    /**
     * 注册四个菜单按钮被点击的时候执行的动作。
     */
    private static void registFourMenuBtn(View localNullView) {
        // Each lookup is used directly; if an id is absent the NullPointerException is caught by
        // getView's try block, leaving the later entries unwired.
        View n2gamerView = localNullView.findViewById(R.id.null_guess);
        n2gamerView.setOnClickListener(viewOnClickListener);
        n2gamerView = localNullView.findViewById(R.id.null_game);
        n2gamerView.setOnClickListener(viewOnClickListener);
        n2gamerView = localNullView.findViewById(R.id.null_zt);
        n2gamerView.setOnClickListener(viewOnClickListener);
        n2gamerView = localNullView.findViewById(R.id.null_xiaobian);
        n2gamerView.setOnClickListener(viewOnClickListener);
    }

    private static void registGuessBtn(Context context, View localNullView, int viewType) {
        Button guessButton = (Button) localNullView.findViewById(R.id.guess);
        // Only viewType 1 gets the login text and action; the login callback ignores its result,
        // so this view is not refreshed after login.
        if (1 == viewType) {
            guessButton.setText(R.string.login_first);
            guessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountManager.getInstance().loginEx(v.getContext(), "appstore.lps.example",
                            new OnAuthenListener() {
                                @Override
                                public void onFinished(boolean success, String data) {
                                }
                            });
                }
            });
        } else {
            // The listener captures context, so the button keeps that Context reachable for as
            // long as the view lives.
            guessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guess(context);
                }
            });
        }
    }

    public static void setAppMoveText(View appMoveNoneView, int listMode) {
    	 // MODE_UNSUPPORT and MODE_INTERNAL each have their own hint; any other mode falls through
    	 // to the external-storage hint.
    	 if (listMode == CanMoveAppListView.MODE_UNSUPPORT) {
             ((TextView)appMoveNoneView.findViewById(R.id.hint)).setText(R.string.app_move_unsupport);
         } else if (listMode == CanMoveAppListView.MODE_INTERNAL) {
        	 ((TextView)appMoveNoneView.findViewById(R.id.hint)).setText(R.string.app_move_internal_none_hint);
		 } else {
			((TextView)appMoveNoneView.findViewById(R.id.hint)).setText(R.string.app_move_external_none_hint);
		 }
    	 // The view must contain both hint and guess: unlike getView, nothing here catches a
    	 // missing one.
    	 appMoveNoneView.findViewById(R.id.guess).setVisibility(View.GONE);
    }

	/**
	 * One static instance serves every four-menu view: it switches on the clicked view's id and
	 * takes the context from that view, and ids outside the four cases are ignored.
	 */
	static View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        public void onClick(final View buttonView) {
            Context context = buttonView.getContext();
            switch (buttonView.getId()) {
                case R.id.null_guess:
                    guess(context);
                    break;
                // Sends a VIEW intent carrying the magicplus URI to the class
                // LeApp.getMainActivityClass() returns.
                case R.id.null_game:
                    // the games page of the home screen
                    startActivitySafely(context, new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("magicplus://ptn/page.do?cmmap_id=game"), context,
                                    LeApp.getMainActivityClass()));
                    break;
                case R.id.null_zt:
                    startActivitySafely(context, new Intent(context,
                                    SpecialTopicListAcitivity.class));
                    break;
                case R.id.null_xiaobian:
                    startActivitySafely(context, new Intent(context,
                                    XiaoBianActivity.class));
                    break;
            }
        }
    };

    /**
     * Used both by the guess button and by the null_guess menu entry.
     */
    private static void guess(Context context) {
        startActivitySafely(context, new Intent(context, LeApp.getGuessLikeActivityClass()));
    }

    private static void startActivitySafely(Context context, Intent intent) {
        try {
            // Any failure, for example ActivityNotFoundException, is logged under the tag
            // NullViewUtil and the click simply has no effect.
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e("NullViewUtil", "startActivity", e);
        }
    }
}
