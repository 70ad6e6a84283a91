/*
 * Binds one history record, a sent or received transfer, to a list-row view and keeps that row
 * current. The constructor finds the shared row layout, setup picks the send or receive sub-layout
 * and caches its widgets, listener and click handlers, and setShareItem fills them from a
 * HistoryRecord; setup must run first because the widgets and listener are assigned only there.
 * Later progress, completion, error and thumbnail events arrive through update, are posted via
 * TaskExecutor as ItemUpdateTask2 and reach handleUpdate. Row taps open the item through openItem;
 * the more button shows a popup menu built from direction, state and whether the file exists.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.anyshare.widget.ReverseProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class HistoryItemView2 implements HistoryItemView3 {
    
	/**
	 * Pattern for the per-row timestamp; the date-only divider in setShareItem builds its own
	 * pattern with the same locale.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	
	/*
	 * UI Control
	 */
	Context context;
	private View rootView;       // A wrapper which never change.
	private View commonView;     // common view inflated by xml file.
	
	private TextView timeView;
	private TextView nicknameView;
	private TextView spliterView;
	private ImageView avatarView;
    /**
     * Progress is drawn in permille: setup sets the bar's max to 1000 and every update passes
     * completedSize divided by the total size, times 1000.
     */
    ReverseProgressBar progressBar;
    /**
     * Receives a content-type placeholder in setShareItem, then the record's cached thumbnail if
     * it has one.
     */
    ImageView thumbnailView;
    /**
     * Footnote image view of the chosen layout, filled by setThumbnailImage.
     */
    ImageView footnoteView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageView moreButton;

    /**
     * Caption placed before the nickname; setup sets the send or receive text, and setShareItem
     * replaces it for sent records with the backup or send text. It stays null until one of them
     * runs.
     */
    private String prefix = null;
	
	/*
	 * Data & and callback
	 */
	HistoryRecord shareItem;
	/**
	 * Assigned only in setup; onStateChanged and resendItem forward to it, so both need setup to
	 * have run.
	 */
	private ItemActionListener2 listener;
	/**
	 * Row index in the hosting list, -1 until setPosition assigns one; this class only stores and
	 * returns it.
	 */
	int position = -1;
    /**
     * Read from the thumbnail's layout params in setup, where checkArgument requires it to be
     * positive, so the negative wrap_content or match_parent constants are rejected.
     */
    int thumbnailWidth;
    
    /**
     * Only the shared row layout is found here; every other widget is looked up later in setup.
     */
    public HistoryItemView2(Context context, View rootView) {
    	this.rootView = rootView;
		this.context = context;
		this.commonView = this.rootView.findViewById(ResourceHelper.getIdentifier(this.context, "id", "common_view"));
    }

	/**
	 * Picks the string resource naming the main action for a record; showMenu also uses it as the
	 * label of its action entry. Collections always get open; other records switch on the content
	 * type, starting from open. For example an APP whose APK is installed but needsUpdate reports
	 * a newer version code gets update, while a PHOTO with a wallpaper mime type gets
	 * set-wallpaper.
	 */
	private int getOperationId(ContentSource2 content) {
        Preconditions.checkNotNull(content);
        
        int resId;
        
        // If an item represents a folder, then it's opened
        // as a set of files. So we always display "open" string.
        //
        if (content.getKind() == ContentKind.COLLECTION) {
        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_history_operation_open");
        } else {
        	// The mime type only decides the wallpaper cases below; a null mime type counts as not
        	// wallpaper.
        	String mimeType = content.getMimeType();
        	MediaItem item = content.getContentItem();
        	ContentType type = item.getContentType();
        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_history_operation_open");
        	switch(type) {
			case MUSIC:
	        case VIDEO:
	        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_history_operation_play");
	        	break;
	        // The wallpaper check ignores case; any other or null mime type gets the review label.
	        case PHOTO:
	        	// If it's a wallpaper, then 'setting' is used as its operation id.
	        	if (mimeType == null || !mimeType.equalsIgnoreCase("image/wallpaper")) {
		        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_history_operation_review");
	        	} else {
	        		resId = ResourceHelper.getIdentifier(context, "string", "anyshare_share_operate_set_wallpaper");
	        	}
	            break;
	        case APP:
	        	// If the app is on installing, show 'installing' instead
	        	String pkgName = item.getId();
	        	Preconditions.checkNotEmpty(pkgName);
	    		if (AppInstallUtils.isInstalling(item.getFilePath())) {
		        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_share_operate_installing");
	    		} else {
    				// APK is not installed yet. 
    				if (!AppInstallUtils.isInstalled(context, pkgName)) {
    					resId = ResourceHelper.getIdentifier(context, "string", "anyshare_history_operation_install");
    		        } else {
    		        	// APK is already installed.
    	        		AppContent app = (AppContent)item;
    		        	// The cast relies on APP items being AppContent, which carries the version
    		        	// code compared against the installed one.
    		        	if (AppInstallUtils.needsUpdate(context, pkgName, app.getVersionCode())) {
    			        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_history_operation_update");
    		        	} else {
    			        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_history_operation_run");
    		        	}
    		        }
	    		 }
	            break;
	        case CONTACT:
	        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_history_operation_import");
	        	break;
	        case FILE:
	        	// If it's a wallpaper, then 'setting' is used as its operation id.
	        	if (mimeType == null || !mimeType.equalsIgnoreCase("image/wallpaper")) {
	            	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_history_operation_open");
	        	} else {
	        		resId = ResourceHelper.getIdentifier(context, "string", "anyshare_share_operate_set_wallpaper");
	        	}
	        	break;
	        default:
                // Unlisted content types reach Preconditions.fail; resId still holds the open
                // label set before the switch.
                Preconditions.fail("unknown item type");
        	}
        }
        
        return resId;
    }
    
    /**
     * Maps a TransferException code to a message string resource; codes other than 5, 7, 8, 9 and
     * 11 fall back to the generic transmit error.
     */
    private int getErrorId(TransferException e) {
        int resId;
        
        switch (e.getCode()) {
        case 5:
        	// SD card may be disabled
        	boolean isSdCard = true;
        	// Environment reports "mounted" for usable external storage; any other state shows the
        	// storage-unavailable message, otherwise code 5 is shown as a file that could not be
        	// created.
        	if (!"mounted".equals(Environment.getExternalStorageState())) {
        		isSdCard = false;
        	}
        	
        	if (!isSdCard) {
        		resId = ResourceHelper.getIdentifier(context, "string", "anyshare_content_sdcard_unavailable");
        	} else {
        		// cannot create file
        		resId = ResourceHelper.getIdentifier(context, "string", "anyshare_receive_cannot_created_file");
        	}
            break;
        case 7:
        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_receive_not_enough_space");
            break;
        case 8:
        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_receive_canceled");
            break;
        case 9:
        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_receive_album_error");
        	break;
	    case 11:
	    	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_receive_apple_error");
	        break;
        default:
        	// unmarked error
        	resId = ResourceHelper.getIdentifier(context, "string", "anyshare_history_error_transmit");
        }
        
        return resId;
    }

	/**
	 * Returns the folder icon for collections. For single items it decodes the item's own
	 * thumbnail file when that path is non-blank, else asks the content source for a bitmap. A
	 * null bitmap is turned into an exception so it shares the catch branch with decode failures,
	 * which marks the record usingDefaultIcon and returns the type's group icon.
	 */
	final Drawable loadThumbnail(Context context, HistoryRecord item, int width, int height) {
        // Load thumbnail, if available
        Drawable thumbnail;
        
		if (item.getRecord().getKind() == ContentKind.COLLECTION) {
	    	thumbnail = this.getFolderIcon(item);
	    } else {
	        MediaItem media = item.getRecord().getContentItem();
	        try {
	            Bitmap bmp = null;
                // A path made only of whitespace counts as missing and goes to the content source.
                if(media.getThumbnailPath() != null && media.getThumbnailPath().trim().length() > 0)
                    bmp = BitmapFactory.decodeFile(media.getThumbnailPath());
                else
                    bmp = ContentManager.getInstance().getSource().loadBitmap(media);
	            // usingDefaultIcon is read later by setThumbnailImage to decide whether the
	            // footnote drawable is shown.
	            if (bmp != null) {
	                // thumbnail is available:
	            	item.usingDefaultIcon = false;
	                thumbnail = new BitmapDrawable(bmp);
	            } else {
	                throw new Exception();
	            }
	        } catch (Exception e) {
	        	item.usingDefaultIcon = true;
	            thumbnail = ContentIconUtil.getGroupDrawable(context, media);
	        }
	    }
		
        return thumbnail;
    }

	/**
	 * Tells the listener this row changed and passes removeFile through; the listener must already
	 * be set by setup.
	 */
	void onStateChanged(HistoryRecord item, boolean removeFile) {
		listener.onItemUpdate(this, removeFile);
    }
	
    /**
     * A null folder only shows an open-failed toast. Otherwise a FileBrowserDialog is shown on the
     * activity's support fragment manager, so context must be a FragmentActivity or the cast
     * throws.
     */
    private void showBrowser(ContentContainer folder, boolean isLocal, ContentType category) {
        if (folder == null) {
            Toast.makeText(context,
            		ResourceHelper.getIdentifier(context, "string",
                    "anyshare_history_toast_open_failed"),
                    Toast.LENGTH_SHORT).show();
        } else {
            FileBrowserDialog dialog = new FileBrowserDialog();
            dialog.setPendingFolder(folder, isLocal, category);
            dialog.show(((FragmentActivity)context)
                    .getSupportFragmentManager(), "browser");
        }
    }
    
	/**
	 * Dispatches one observer event: PROGRESS redraws progress and size, COMPLETE shows the
	 * finished state, ERROR the error text, THUMBNAIL reloads the image. The observable must be
	 * the HistoryRecord and data an ItemEvent; the checks guard the casts below.
	 */
	void handleUpdate(Observable observable, Object data) {
        Preconditions.checkNotNull(observable);
        Preconditions.checkNotNull(data);
        Preconditions.checkArgument(data instanceof ItemEvent);
        
        HistoryRecord item = (HistoryRecord) observable;
        ItemEvent event = (ItemEvent) data;
        switch (event) {
        case PROGRESS:
            updateProgressText(item);
            break;
        case COMPLETE:
            showCompleted(item);
            break;
        case ERROR:
            showError(item);
            break;
        case THUMBNAIL:
            showThumbnail(item);
            break;
        default:
            Preconditions.fail("unknown element type!!");
        }
    }
	
	/**
	 * Same result rules as loadThumbnail, but the bitmap always comes from the content source,
	 * never from the item's thumbnail path.
	 */
	final Drawable loadThumbnailDirect(Context context, HistoryRecord item, int width, int height) {
        Preconditions.checkNotNull(item);
        Preconditions.checkNotNull(item.getRecord());
        
        // Load thumbnail, if available
        Drawable thumbnail;
        
		if (item.getRecord().getKind() == ContentKind.COLLECTION) {
	    	thumbnail = this.getFolderIcon(item);
	    } else {
	        MediaItem media = item.getRecord().getContentItem();
	        try {
	        	Bitmap bmp = ContentManager.getInstance().getSource().loadBitmap(item.getRecord().getContentItem());
	            if (bmp != null) {
	                // thumbnail is available:
	                item.usingDefaultIcon = false;
	                thumbnail = new BitmapDrawable(bmp);
	            } else {
	                throw new Exception();
	            }
	        } catch (Exception e) {
	        	item.usingDefaultIcon = true;
	            thumbnail = ContentIconUtil.getGroupDrawable(context, media);
	        }
	    }
		
        return thumbnail;
    }

	/**
	 * Row taps open the item and the more button shows the menu; moreButton is assigned in setup,
	 * which calls this last.
	 */
	private void bindClickListeners() {
        commonView.setOnClickListener(new OpenClickListener(this));
        
        moreButton.setOnClickListener(new MenuClickListener(this));
    }

	/**
	 * The value is not applied to the bar here; a ProgressUpdateTask carrying it is posted through
	 * TaskExecutor.
	 */
	private void updateProgress(int value) {
        TaskExecutor.execute(new ProgressUpdateTask(this, value));
    }

	/**
	 * Asks the listener to resend the given record; needs setup to have set the listener.
	 */
	void resendItem(HistoryRecord item) {
		listener.onItemResend(item);
    }

	/**
	 * INVISIBLE keeps the bar's space in the layout, unlike GONE.
	 */
	private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

	/**
	 * Runs the row's main action. Received records that are not COMPLETED only get a toast.
	 * Collections open a file browser. Received single items go to ContentActions.openReceived,
	 * except APKs that are absent or outdated while an installer is available, which start
	 * ApkInstallCallback instead. Sent single items open their content item by id. Any exception
	 * shows the open-failed toast and is logged.
	 */
	final void openItem(HistoryRecord item) {
        Preconditions.checkNotNull(item);
        Preconditions.checkNotNull(item.getRecord());
        
        try {
            // Open file without waiting for the operation complete.
            ContentSource2 record = item.getRecord();
            TransferDirection direction = record.getDirection();
            
            // This check runs before the kind check, so unfinished received folders also get only
            // the toast.
            if (direction == TransferDirection.RECEIVE &&
            		record.getState() != TransferState.COMPLETED) {
            	String msg = context.getString(ResourceHelper.getIdentifier(context, "string", "anyshare_history_toast_not_download_completed"));
            	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            	
        		return;
            }
            
            if (record.getKind() == ContentKind.COLLECTION) {
                // Invoke file broswer.
                boolean isLocalFolder = (record.getDirection() == TransferDirection.RECEIVE);
                ContentContainer folder = record.getCollection();

                showBrowser(folder.getFolder(isLocalFolder), isLocalFolder, folder.getContentType());
            } else {
            	TransferDirection dir = record.getDirection();
            	if (dir == TransferDirection.RECEIVE) {
            		ContentType type = item.getContentType();
	                boolean needInstall = true;
	                if (type == ContentType.APP) {
		                	AppContent app = (AppContent)item.getRecord().getContentItem();
	                		needInstall = true;
		                	// An installed APK with no newer version code needs no install, so it
		                	// is opened through openReceived below.
		                	if (AppInstallUtils.isInstalled(context, app.getPackageName())) {
		                		// APK is already installed.
		                		boolean needsUpdate = AppInstallUtils.needsUpdate(context, app.getPackageName(),
		                				app.getVersionCode());
		                		if (needsUpdate) {
		                			needInstall = true;
		                		} else {
		                			needInstall = false;
		                		}
		                	} else {
		                		// APK is not installed yet. 
		                		needInstall = true;
		                	}
		                	
		                	// With no installer available the code falls through to openReceived
		                	// even when an install is needed.
		                	if (needInstall && AppInstallUtils.isInstallerAvailable()) {
		                        // Show preparing information
		                        ContentActions.notifyAppInstall(context, 
		                        		app.getName(),
		                        		app.getPackageName(), true, true);
		                		// The preparing notice above goes out before the task starts;
		                		// ApkInstallCallback reports the final result, and the return
		                		// skips openReceived.
		                		TaskExecutor.execute(new ApkInstallCallback(this,
		                				app));
		                		
		                		return;
	                    }
                	}
                    	
                    ContentActions.openReceived(context,
                    		record.getUserId(),
                    		TransferDirection.RECEIVE,
                    		record.getContentPath(),
                    		record.getMimeType());
            	} else {
	                // Invoke content view.
            		ContentType type = item.getContentType();
	                // Sent single items open by content id in RAW mode rather than by file path.
	                ContentActions.open(context,
	                		type,
	                		OpenMode.RAW, item.getRecord().getContentItem().getId());
            	}
            }
        } catch (Exception e) {
        	String msg = context.getString(ResourceHelper.getIdentifier(context, "string", "anyshare_history_toast_open_failed"));
        	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        	
            Logger.error("ItemView", e.getMessage());
        }
    }

	/**
	 * Builds and shows a popup menu for the bound record. Remove-record and delete-file are always
	 * listed, in that order, and the action entry takes its label from getOperationId.
	 */
	final void showMenu() {
        ContentSource2 item = shareItem.getRecord();

        View itemView = View.inflate(context, ResourceHelper.getIdentifier(
                context, "layout", "anyshare_history_menu"), null);
        final PopupWindow popupWindow = new PopupWindow(itemView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Initiate the list view
        HistoryAdapter adapter = new HistoryAdapter(context, ResourceHelper.getIdentifier(
                context, "layout", "anyshare_history_menu_item"));

        // The same list backs the adapter and is handed to the item click listener.
        List<MenuItem2> items = new ArrayList<MenuItem2>();
        MenuItem2 removeRecord = new MenuItem2(
                ResourceHelper.getIdentifier(context, "drawable",
                        "anyshare_history_menu_remove_record"), context
                .getString(ResourceHelper.getIdentifier(context, "string",
                        "anyshare_history_clear_record")));
        MenuItem2 deleteFile = new MenuItem2(
                ResourceHelper.getIdentifier(context, "drawable",
                        "anyshare_history_menu_delete_file"), context
                .getString(ResourceHelper.getIdentifier(context, "string",
                        "anyshare_history_del_file")));
        MenuItem2 retransmit = new MenuItem2(
                ResourceHelper.getIdentifier(context, "drawable",
                        "anyshare_history_menu_resend"), context
                .getString(ResourceHelper.getIdentifier(context, "string",
                        "anyshare_history_resend")));
        MenuItem2 browseFile = new MenuItem2(
                ResourceHelper.getIdentifier(context, "drawable",
                        "anyshare_history_menu_view"), context
                .getString(getOperationId(item)));
        items.add(removeRecord);
        items.add(deleteFile);
        
        // Sent records always get the action entry, plus resend while not COMPLETED; received
        // records get the action only when every byte arrived and the file exists on disk.
        if (item.getDirection() == TransferDirection.SEND) {
            items.add(browseFile);
            if (item.getState() != TransferState.COMPLETED) {
            	items.add(retransmit);
            }
        } else if (shareItem.completedSize == shareItem.getTotalSize() && fileExists(shareItem)) {
            items.add(browseFile);
        }

        adapter.setItems(items);
        ListView listView = (ListView) itemView.findViewById(ResourceHelper
                .getIdentifier(context, "id", "list"));
        listView.setAdapter(adapter);

        // Add menu option click listener
        listView.setOnItemClickListener(new HistoryMenuItemClickListener(this, popupWindow, items));

        // Setup the popup window
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Menu item count
        int menuItemCount = items.size();
        // Menu item height
        int menuItemHeight = context.getResources().getDimensionPixelSize(
                ResourceHelper.getIdentifier(context, "dimen",
                        "history_popup_menu_item_height"));
        // Menu height threshold
        int menuHeightThreshold = menuItemCount * menuItemHeight;

        int windowHeight = context.getResources().getDisplayMetrics().heightPixels;

        int[] postion = new int[2];
        rootView.getLocationOnScreen(postion);
        // delta is how far the row's top, plus its height, plus the menu's estimated height of
        // entry count times entry height, runs past the screen bottom.
        int delta = postion[1] + menuHeightThreshold + rootView.getHeight() - windowHeight;

        // Example: row top 1500, row height 120 and three entries of 48 pixels (144) on a
        // 1700-pixel screen give 1500 + 144 + 120 - 1700 = 64, so the menu opens above the button
        // with the first background.
        if (delta > 0) {
            // Set main background
            itemView.findViewById(ResourceHelper.getIdentifier(context, "id", "main"))
                    .setBackgroundResource(ResourceHelper.getIdentifier(context, "drawable",
                            "anyshare_history_popup_menu_bg1"));

            // exceeds the window's boundary, show above the more button
            int menuWidth = context.getResources().getDimensionPixelSize(
                    ResourceHelper.getIdentifier(context, "dimen",
                            "history_popup_menu_width"));
            int offsetAbove = context
                    .getResources()
                    .getDimensionPixelSize(
                            ResourceHelper.getIdentifier(context, "dimen",
                                    "history_popup_menu_offset1"));
            // An x offset of button width minus menu width lines up the menu's right edge with the
            // button's; the negative y offset lifts it by its estimated height plus offset1.
            popupWindow.showAsDropDown(moreButton, moreButton.getWidth() - menuWidth, -menuHeightThreshold - offsetAbove);
        } else {
            // Set main background
            itemView.findViewById(ResourceHelper.getIdentifier(context, "id", "main"))
                    .setBackgroundResource(ResourceHelper.getIdentifier(context, "drawable",
                            "anyshare_history_popup_menu_bg2"));

            // show below the more button
            int menuWidth = context.getResources().getDimensionPixelSize(
                    ResourceHelper.getIdentifier(context, "dimen",
                            "history_popup_menu_width"));
            int offsetBelow = context
                    .getResources()
                    .getDimensionPixelSize(
                            ResourceHelper.getIdentifier(context, "dimen",
                                    "history_popup_menu_offset2"));
            // Shown below the button, pulled up by offset2.
            popupWindow.showAsDropDown(moreButton, moreButton.getWidth() - menuWidth, -offsetBelow);
        }
    }

	/**
	 * A null or empty path counts as missing; otherwise the file is checked on disk.
	 */
	private boolean fileExists(HistoryRecord item) {
		String path = item.getFilePath();
		boolean isFileExists;
		
		if (TextUtils.isEmpty(path)) {
			isFileExists = false;
		} else {
			File file = new File(path);
			isFileExists = file.exists();
		}
		
		return isFileExists;
	}

	/**
	 * Returns true when the record's file should be reported as missing, and setShareItem then
	 * shows the file-not-exist error. Sent collections and contacts, unfinished receives and
	 * installed, current APKs give false; other sent or completed received records give true only
	 * when fileExists fails.
	 */
	private boolean canResend(HistoryRecord item) {
		boolean canResend = true;

		ContentSource2 record = item.getRecord();
		if (record.getDirection() == TransferDirection.SEND) {
			if (record.getKind() != ContentKind.COLLECTION &&
				item.getContentType() != ContentType.CONTACT) {
				canResend = !this.fileExists(item);
			} else {
				// COLLECTION or CONTACT content is never reported this way.
				canResend = false;
			}
		} else if (record.getDirection() == TransferDirection.RECEIVE) {
    		if (record.getState() != TransferState.COMPLETED) {
    			canResend = false;
    		} else {
    			// Transfer is completed
    			if (record.getKind() == ContentKind.COLLECTION) {
    				canResend = !this.fileExists(item);
    			} else {
		            if (item.getContentType() != ContentType.APP) {
		            	canResend = !this.fileExists(item);
		            } else {
		            	// A received APK that is installed and current gives false even when its
		            	// file was removed.
		            	AppContent app = (AppContent)record.getContentItem();
		            	if (!AppInstallUtils.isInstalled(context, app.getPackageName())) {
		                	// APK is not installed yet. 
	            			canResend = !this.fileExists(item);
		                } else {
		                	// APK is already installed
		                	if (AppInstallUtils.needsUpdate(context, app.getPackageName(), app.getVersionCode())) {
		                		canResend = !this.fileExists(item);
		                	} else {
		                		canResend = false;
		                	}
		                }
		            }
    			}
    		}
		} else {
			Preconditions.fail("ItemViewshare record type error!");
			canResend = false;
		}
		
		return canResend;
	}

	/**
	 * Handles PROGRESS events: posts the permille progress, e.g. 300 of 1200 bytes gives 250, and
	 * shows the total size plus the backup count for backup records.
	 */
	private void updateProgressText(HistoryRecord item) {
        Preconditions.checkNotNull(item);
        Preconditions.checkNotNull(item.getRecord());
        
        // Update progress intuitively.
        updateProgress((int) (((double) item.completedSize / item.getTotalSize()) * 1000));
        
        String text = SizeFormatter.format(item.getTotalSize());
        
        // Show backup item text info.
        ContentSource2 record = item.getRecord();
        if (null != record.getMimeType()
        		&& record.getMimeType().equals("share/x_backup")) {
			text += context.getString(ResourceHelper.getIdentifier(context, "string","anyshare_history_backup_progress_info"), record.getBackupCount());
        }
        
        fileSizeView.setText(text);

        fileSizeView.setTextColor(Color.parseColor("#757575"));
    }

	/**
	 * Marks all bytes as done so later menu and progress checks treat the record as finished, then
	 * hides the bar and shows the size text. Unlike setShareItem, the backup info is appended even
	 * when the backup count is 0.
	 */
	private void showCompleted(HistoryRecord item) {
        Preconditions.checkNotNull(item);
        Preconditions.checkNotNull(item.getRecord());
        
        // reset the progress to full filled.
        item.completedSize = item.getTotalSize();
        hideProgress();
        
        String text = SizeFormatter.format(item.getTotalSize());
        
        // Show backup item text info.
        ContentSource2 record = item.getRecord();
        if (null != record.getMimeType()
        		&& record.getMimeType().equals("share/x_backup")) {
			text += context.getString(ResourceHelper.getIdentifier(context, "string","anyshare_history_backup_progress_info"), record.getBackupCount());
        }

        fileSizeView.setText(text);

        fileSizeView.setTextColor(Color.parseColor("#757575"));
    }
    
    /**
     * Reloads the image from its source through refreshThumbnail.
     */
    private void showThumbnail(HistoryRecord item) {
    	// Refresh thumbnail display
        refreshThumbnail();
    }

	/**
	 * Hides the bar and shows the message chosen by getErrorId in red.
	 */
	private void showError(HistoryRecord item) {
        hideProgress();
        fileSizeView.setText(context.getString(getErrorId(item.getError())));

        fileSizeView.setTextColor(Color.RED);
    }

    /**
     * Chooses an album-style drawable by content type, starting from the generic folder; CONTACT
     * and any other type reach Preconditions.fail.
     */
    private Drawable getFolderIcon(HistoryRecord item) {
        int drawableId = ResourceHelper.getIdentifier(context, "drawable",
                "anyshare_content_file_grid_folder");
        ContentType category = item.getContentType();
        switch (category) {
        case MUSIC:
            drawableId = ResourceHelper.getIdentifier(context, "drawable",
                    "anyshare_content_music_album_icon");
            break;
        case VIDEO:
            drawableId = ResourceHelper.getIdentifier(context, "drawable",
                    "anyshare_content_video_album_icon");
            break;
        case PHOTO:
            drawableId = ResourceHelper.getIdentifier(context, "drawable",
                    "anyshare_content_photo_album_icon");
            break;
        case APP:
            drawableId = ResourceHelper.getIdentifier(context, "drawable",
                    "anyshare_content_app_album_icon");
            break;
        case FILE:
            drawableId = ResourceHelper.getIdentifier(context, "drawable",
                    "anyshare_content_file_grid_folder");
            break;
        default:
            Preconditions.fail("ItemViewNot support format!");
            break;
    	}

    	return context.getResources().getDrawable(drawableId);
    }
    
	/**
	 * Loading is handed to a ThumbnailLoadTask2 run by TaskExecutor; this method returns before
	 * any image is set.
	 */
	public void refreshThumbnail() {
		TaskExecutor.execute(new ThumbnailLoadTask2(this));
	}

	/**
	 * Only the shared row layout changes visibility; rootView keeps its own.
	 */
	public void setVisibility(int visibility) {
		commonView.setVisibility(visibility);
	}

    /**
     * Records marked usingDefaultIcon by the thumbnail loaders get an empty image here.
     */
    public void setThumbnailImage(Context context, ImageView imageIcon, HistoryRecord item) {
        if (item.usingDefaultIcon) {
            imageIcon.setImageDrawable(null);
        } else {
            imageIcon.setImageDrawable(item.getFootnoteDrawable(context));
        }
    }

	/**
	 * Fills every widget from the record in a fixed order: divider date, time, prefix and
	 * nickname, avatar, name, status text, progress, then thumbnail and footnote. shareItem is
	 * assigned first so click handlers and later events see the new record. Any exception is
	 * logged and leaves the remaining widgets unchanged.
	 */
	@Override
	public void setShareItem(HistoryRecord item) {
        try {
        	// Attach item object firstly
        	shareItem = item;
        	
            // Update UI control by item information.
        	ContentSource2 record = item.getRecord();
        
            // Show local date firstly
            if (item.isDivided()) {
            	// The divider is shown only when isDivided is true and is set GONE otherwise, so
            	// it takes no space.
            	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                spliterView.setText(dateFormat.format(record.getTime()));
                spliterView.setVisibility(View.VISIBLE);
            } else {
                spliterView.setVisibility(View.GONE);
            }
            
            // Set time
            timeView.setText(timeFormat.format(record.getTime()));

            // Initialize prefix
            if (record.getDirection() == TransferDirection.SEND) {				
            	// For sent records the prefix is re-chosen per record: the backup mime type gets
            	// the backup text, otherwise the send text. Received records keep the prefix set
            	// in setup.
            	if(record.getMimeType() != null && record.getMimeType().equals("share/x_backup")){
					prefix = context.getResources().getString(ResourceHelper.getIdentifier(context, "string", "anyshare_history_backup_prefix"));
				} else {
					prefix = context.getResources().getString(ResourceHelper.getIdentifier(context, "string", "anyshare_history_send_prefix"));
				}
            }

            // The virtual scan user id gets a fixed resource name instead of the record's user
            // name.
            String nick = SupportedTypes.getVirtualScanId().equals(record.getUserId()) ?
            		context.getResources().getString(ResourceHelper.getIdentifier(context,
                            "string", "anyshare_virtual_scan_name")) :
                            	record.getUserName();
            nicknameView.setText(prefix + " " + nick);

            if (record.getDirection() == TransferDirection.RECEIVE) {
            	// Received rows show the sender's avatar: an unknown user defaults to avatar 1,
            	// which also means file is non-null whenever the avatar-9 path reads file.id. Sent
            	// rows show the local account's avatar.
            	FileInfo file = SupportedTypes.getUserInfo(record.getUserId());
            	int avatarId = file == null ? 1 :
            		file.avatarId;
            	
            	// Avatar id 9 is resolved through the share manager by the user's key.
            	if (avatarId == 9) {
            		String key = file.id;
            		String avatarUrl = ShareManager.getInstance().getAvatarPath(key);
            	    avatarView.setImageDrawable(UserIconUtil.getAvatarFromPath(context, 
            	    		avatarUrl));
            	} else {
            	    avatarView.setImageDrawable(UserIconUtil.getUserIcon(context, 
            	    		avatarId));
            	}
            } else {
            	int avatarId = AccountStore.getAvatarIndex(context);
                avatarView.setImageDrawable(UserIconUtil.getUserIcon(context, 
                		avatarId));
            }
            
            // Display item's name firstly
            CharSequence text = item.getDisplayName();
            if (record.getKind() == ContentKind.COLLECTION) {
                // The item count is appended in grey at 12dp; e.g. name Photos with 5 items gives
                // "Photos (5)", and both spans cover the last three characters "(5)".
                String counstStr = "(" + record.getCollection().getItemCount() + ")";
                SpannableString spannableString = new SpannableString(record.getCollection().getName() + " " + counstStr);
                spannableString.setSpan(new ForegroundColorSpan(0xFF757575), spannableString.length() - counstStr.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), spannableString.length() - counstStr.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text = spannableString;
            }
            fileNameView.setText(text);
            fileNameView.setTextColor(Color.parseColor("#484848"));

            // Status text priority: transfer error first, then the missing-file case from
            // canResend, else the size information.
            if (record.getState() == TransferState.ERROR) {
        		if (item.getError() == null) {
        			// setText with an int resolves a string resource id.
        			fileSizeView.setText(ResourceHelper.getIdentifier(context, "string",
        					"anyshare_history_error_transmit"));
        		} else {
        			fileSizeView.setText(context.getString(getErrorId(item.getError())));
        		}
        		
                fileSizeView.setTextColor(Color.RED);
            } else if (canResend(item)) {
                fileSizeView.setText(ResourceHelper.getIdentifier(
                        context,
                        "string",
                        "anyshare_history_error_file_not_exist"));
                fileSizeView.setTextColor(Color.RED);
            } else {
                // Here the backup count is appended only when it is non-zero.
                String infoText = SizeFormatter.format(item
                        .getTotalSize());
                
                // Show backup item text info.
                if (null != record.getMimeType()
                		&& record.getMimeType().equals("share/x_backup")
                		&& 0 != record.getBackupCount()) {
        			infoText += context.getString(ResourceHelper.getIdentifier(context, "string","anyshare_history_backup_progress_info"), record.getBackupCount());
                }
                
                // Display number firstly for contact type.
                if (record.getKind() != ContentKind.COLLECTION &&
                		null != record.getContentItem() &&
                		record.getContentItem().getContentType().equals(ContentType.CONTACT)) {
                	// Contact records replace the size text with the phone number, or an empty
                	// string when there is none.
                	ContactItem contact = (ContactItem)record.getContentItem();
                	String number = contact.getPhoneNumber();
                	if (number != null) {
                		infoText = contact.getPhoneNumber();
                	} else {
                		infoText = "";
                	}
                }
                
                fileSizeView.setText(infoText);

                fileSizeView.setTextColor(Color.parseColor("#757575"));
            }

            // Update actual file size, if it happened to complete transmitting.
            if (record.getState() == TransferState.COMPLETED) {
            	// Completed records are forced to full size so the check below hides the bar even
            	// if fewer bytes were counted.
            	item.completedSize = item.getTotalSize();
            }

            // Equal sizes include a record with 0 of 0 bytes, which therefore hides the bar
            // instead of reaching the division.
            if (item.completedSize == item.getTotalSize() ||
            		record.getState() == TransferState.ERROR) {
                hideProgress();
            } else {
                updateProgress((int) (((double) item.completedSize / item.getTotalSize()) * 1000));
            }
            
            // A type placeholder is drawn first; a cached thumbnail replaces it at once, otherwise
            // refreshThumbnail loads one later.
            if (record.getKind() == ContentKind.COLLECTION) {
            	 thumbnailView.setImageDrawable(ContentIconUtil.getAlbumDrawable(context, shareItem.getContentType()));
            } else {
            	thumbnailView.setImageDrawable(ContentIconUtil.getGridItemDrawable(context, shareItem.getContentType()));
            }
            
            Drawable thumbnail = shareItem.getThumbnail();
            
    	    if (null == thumbnail) {
            	refreshThumbnail();
    	    } else {
    			thumbnailView.setImageDrawable(thumbnail);
    	    }
            

            setThumbnailImage(context, footnoteView, shareItem);
        } catch (Exception e) {
            Logger.error("ItemView", e.getMessage());
        }
    }

	/**
	 * Chooses the send or receive sub-layout by isReceive, hides the other, and caches that
	 * layout's widgets; both branches find the same set of views under different ids. The more
	 * button is searched inside the chosen sub-layout because both use the id more.
	 */
	@Override
	public void setup(boolean isReceive, boolean isMessage, ItemActionListener2 listener) {
		this.listener = listener;
		
        this.spliterView = (TextView) commonView.findViewById(ResourceHelper.getIdentifier(context, "id", "spliter_date"));
        
        RelativeLayout receiveLayout = (RelativeLayout) commonView.findViewById(
				ResourceHelper.getIdentifier(context, "id", "layout_receive"));
        RelativeLayout sendLayout = (RelativeLayout) commonView.findViewById(
				ResourceHelper.getIdentifier(context, "id", "layout_send"));
        if (!isReceive) {
        	prefix = context.getResources().getString(
    				ResourceHelper.getIdentifier(context, "string", "anyshare_history_send_prefix"));
            this.nicknameView = (TextView) commonView.findViewById(ResourceHelper
                .getIdentifier(context, "id", "local_nickname"));
            this.avatarView = (ImageView) commonView.findViewById(ResourceHelper
                .getIdentifier(context, "id", "local_avatar"));
            this.thumbnailView = (ImageView) commonView.findViewById(ResourceHelper
                	.getIdentifier(context, "id", "send_item_thumbnail"));
            footnoteView = (ImageView) commonView.findViewById(ResourceHelper.getIdentifier(context, "id", "send_thumbnail_footnote"));
            
            moreButton = (ImageView) sendLayout.findViewById(ResourceHelper.getIdentifier(context, "id", "more"));
            progressBar = (ReverseProgressBar) commonView.findViewById(ResourceHelper.getIdentifier(context, "id", "send_progress"));
            fileNameView = (TextView) commonView.findViewById(ResourceHelper.getIdentifier(context, "id", "textview_send_filename"));
            fileSizeView = (TextView) commonView.findViewById(ResourceHelper.getIdentifier(context, "id", "textview_send_filesize"));
            timeView = (TextView) commonView.findViewById(ResourceHelper.getIdentifier(context, "id", "send_item_time"));
            // Max 1000 matches the permille values passed to updateProgress.
            this.progressBar.setMaxAndBackground(1000, ResourceHelper.getIdentifier(context, "drawable", "anyshare_history_send_cover"));
            
            receiveLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.VISIBLE);
        } else {
        	prefix = context.getResources().getString(
    				ResourceHelper.getIdentifier(context, "string", "anyshare_history_receive_prefix"));
            this.nicknameView = (TextView) commonView.findViewById(ResourceHelper
                .getIdentifier(context, "id", "sender_nickname"));
            this.avatarView = (ImageView) commonView.findViewById(ResourceHelper
                .getIdentifier(context, "id", "sender_avatar"));
            this.thumbnailView = (ImageView) commonView.findViewById(ResourceHelper
            	.getIdentifier(context, "id", "express_widget_interactive_item_thumbnail"));
            footnoteView = (ImageView) commonView.findViewById(ResourceHelper.getIdentifier(context, "id", "receice_thumbnail_footnote"));
            
            moreButton = (ImageView) receiveLayout.findViewById(ResourceHelper.getIdentifier(context, "id", "more"));
            progressBar = (ReverseProgressBar) commonView.findViewById(ResourceHelper.getIdentifier(context, "id", "receive_progress"));
            fileNameView = (TextView) commonView.findViewById(ResourceHelper.getIdentifier(context, "id", "textview_filename"));
            fileSizeView = (TextView) commonView.findViewById(ResourceHelper.getIdentifier(context, "id", "textview_receice_filesize"));
            timeView = (TextView) commonView.findViewById(ResourceHelper.getIdentifier(context, "id", "express_widget_interactive_item_time"));
            this.progressBar.setMaxAndBackground(1000, ResourceHelper.getIdentifier(context, "drawable", "anyshare_history_receive_cover"));
            
            sendLayout.setVisibility(View.GONE);
            receiveLayout.setVisibility(View.VISIBLE);
        }
        
        // The cast assumes the thumbnail sits in a RelativeLayout; the check below rejects widths
        // that are not positive pixel sizes.
        thumbnailWidth = ((RelativeLayout.LayoutParams) thumbnailView.getLayoutParams()).width;

        Preconditions.checkArgument(thumbnailWidth > 0);
        
        // Listeners are bound after all widgets are found because bindClickListeners uses
        // moreButton.
        bindClickListeners();
	}

	@Override
	public float getLayoutHeight() {
		return commonView.getHeight();
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	@Override
	public HistoryRecord getShareItem() {
		return shareItem;
	}

	@Override
	public float getSpliterHeight() {
		return spliterView.getHeight();
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Observer entry point: the event is not handled here but posted through TaskExecutor as an
	 * ItemUpdateTask2, whose callback calls handleUpdate.
	 */
	@Override
	public void update(Observable observable, Object data) {
		TaskExecutor.execute(new ItemUpdateTask2(this, observable, data));
	}

}
