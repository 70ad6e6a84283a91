/*
 * Renders one transfer-history record as a chat bubble and keeps it in step with the record's
 * events. setup() binds the direction views and click listener, and setShareItem() fills them;
 * update() hands observer events to an ItemUpdateTask whose callback dispatches them to per-event
 * handlers. Thumbnails load through ThumbnailLoadTask, and openItem may start an AppOpenTask for
 * received apps. The package-private context, imageView, shareItem and position fields are shared
 * with those helper tasks, which compare position to tell whether the view was rebound.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Observable;

/**
 * One chat-style history row. setup() picks the send or receive views that setShareItem() then
 * fills, so it must run first.
 */
public class HistoryItemView
  implements HistoryItemView3
{
  /**
   * Read directly by AppOpenTask, ThumbnailLoadTask and HistoryItemClickListener.
   */
  Context context;
  private View rootView;
  private View chatView;
  private View sendLayout;
  private View receiveLayout;
  private TextView dateText;
  private TextView nicknameText;
  /**
   * Set by setup() to the send or receive image; ThumbnailLoadTask reads its layout width and sets
   * the loaded drawable on it.
   */
  ImageView imageView;
  private TextView textView;
  private ImageView avatarView;
  /**
   * Loaded from string resources by setup(); setShareItem joins it with the user name for the
   * nickname line.
   */
  private String prefixText = null;
  
  /**
   * The record shown; set in setShareItem and read by the click listener and the helper tasks.
   */
  HistoryRecord shareItem;
  
  /**
   * Row position, -1 until setPosition. Tasks capture it when created and compare it later to tell
   * whether this view was rebound to another row.
   */
  int position = -1;
  
  private ItemActionListener2 listener;
  
  public HistoryItemView(Context context, View rootView)
  {
    this.context = context;
    bindViews(context, rootView);
  }
  
  /**
   * Collections get the folder drawable. Other items first try decoding the file at the thumbnail
   * path when that path is non-blank, else ask the content source; a null bitmap or any exception
   * falls back to the item's group drawable.
   */
  final Drawable loadThumbnail(Context context, HistoryRecord shareItem, int w, int h)
  {
    Drawable thumbnail = null;
    if (shareItem.getRecord().getKind() == ContentKind.COLLECTION)
    {
      thumbnail = this.context.getResources().getDrawable(ResourceHelper.getIdentifier(this.context, "drawable", "anyshare_content_file_grid_folder"));
    }
    else
    {
      MediaItem item = shareItem.getRecord().getContentItem();
      try
      {
        Bitmap bitmap = null;
        // A blank path, such as one of only spaces, counts as missing and goes to the content
        // source.
        if ((item.getThumbnailPath() != null) && (item.getThumbnailPath().trim().length() > 0)) {
          bitmap = BitmapFactory.decodeFile(item.getThumbnailPath());
        } else {
          bitmap = ContentManager.getInstance().getSource().loadBitmap(item);
        }
        // usingDefaultIcon records whether a real bitmap was found.
        if (bitmap != null)
        {
          shareItem.usingDefaultIcon = false;
          return new BitmapDrawable(bitmap);
        }
      }
      catch (Exception e) {}
      // Reached both when no bitmap was found and when loading threw.
      shareItem.usingDefaultIcon = true;
      thumbnail = ContentIconUtil.getGroupDrawable(context, item);
    }
    return thumbnail;
  }
  
  /**
   * Binds only the views that both directions share; the views for one direction are bound in
   * setup().
   */
  private void bindViews(Context context, View rootView)
  {
    this.rootView = rootView;
    this.chatView = this.rootView.findViewById(ResourceHelper.getIdentifier(context, "id", "chat_view"));
    this.dateText = ((TextView)this.chatView.findViewById(ResourceHelper.getIdentifier(context, "id", "spliter_date")));
    this.receiveLayout = this.chatView.findViewById(ResourceHelper.getIdentifier(context, "id", "layout_receive"));
    this.sendLayout = this.chatView.findViewById(ResourceHelper.getIdentifier(context, "id", "layout_send"));
  }
  
  /**
   * Static bridges let HistoryItemClickListener and ItemUpdateTask reach the private openItem and
   * dispatchUpdate.
   */
  static void callOpenItem(HistoryItemView view, HistoryRecord item)
  {
    view.openItem(item);
  }
  
  static void callDispatchUpdate(HistoryItemView view, Observable observable, Object data)
  {
    view.dispatchUpdate(observable, data);
  }
  
  /**
   * Receive rows also bind the sender nickname and avatar, and show the receive layout while
   * hiding the send one.
   */
  private void bindReceiveViews()
  {
    this.textView = ((TextView)this.chatView.findViewById(ResourceHelper.getIdentifier(this.context, "id", "receive_text")));
    this.imageView = ((ImageView)this.chatView.findViewById(ResourceHelper.getIdentifier(this.context, "id", "receive_image")));
    this.prefixText = this.context.getResources().getString(ResourceHelper.getIdentifier(this.context, "string", "anyshare_history_receive_prefix"));
    this.nicknameText = ((TextView)this.chatView.findViewById(ResourceHelper.getIdentifier(this.context, "id", "sender_nickname")));
    this.avatarView = ((ImageView)this.chatView.findViewById(ResourceHelper.getIdentifier(this.context, "id", "sender_avatar")));
    this.sendLayout.setVisibility(View.GONE);
    this.receiveLayout.setVisibility(View.VISIBLE);
  }
  
  /**
   * Send rows bind the local avatar and leave nicknameText as it was, so on a view never set up
   * for receiving it stays null and setShareItem skips the nickname.
   */
  private void bindSendViews()
  {
    this.textView = ((TextView)this.chatView.findViewById(ResourceHelper.getIdentifier(this.context, "id", "send_text")));
    this.imageView = ((ImageView)this.chatView.findViewById(ResourceHelper.getIdentifier(this.context, "id", "send_image")));
    this.prefixText = this.context.getResources().getString(ResourceHelper.getIdentifier(this.context, "string", "anyshare_history_send_prefix"));
    
    this.avatarView = ((ImageView)this.chatView.findViewById(ResourceHelper.getIdentifier(this.context, "id", "local_avatar")));
    this.sendLayout.setVisibility(View.VISIBLE);
    this.receiveLayout.setVisibility(View.GONE);
  }
  
  /**
   * The observable must be the HistoryRecord itself and data an ItemEvent; each event kind goes to
   * its own handler, and any other value reaches Preconditions.fail.
   */
  private void dispatchUpdate(Observable observable, Object data)
  {
    Preconditions.checkNotNull(observable);
    Preconditions.checkNotNull(data);
    Preconditions.checkArgument(data instanceof ItemEvent);
    
    HistoryRecord item = (HistoryRecord)observable;
    switch ((ItemEvent)data)
    {
    case PROGRESS: 
      onProgress(item);
      break;
    case COMPLETE: 
      onComplete(item);
      break;
    case ERROR: 
      onError(item);
      break;
    case THUMBNAIL: 
      onThumbnail(item);
      break;
    default: 
      Preconditions.fail("unknown element type!!");
      break;
    }
  }
  
  /**
   * Unlike loadThumbnail, asks only the content source and catches only ImageLoadException, so
   * other failures leave this method; collections still get the folder drawable.
   */
  final Drawable loadThumbnailSync(Context context, HistoryRecord item, int w, int h)
  {
    Drawable thumbnail = null;
    Preconditions.checkNotNull(item);
    Preconditions.checkNotNull(item.getRecord());
    if (item.getRecord().getKind() == ContentKind.COLLECTION)
    {
      thumbnail = this.context.getResources().getDrawable(ResourceHelper.getIdentifier(this.context, "drawable", "anyshare_content_file_grid_folder"));
    }
    else
    {
      MediaItem mi = item.getRecord().getContentItem();
      Bitmap bitmap = null;
      try
      {
        bitmap = ContentManager.getInstance().getSource().loadBitmap(item.getRecord().getContentItem());
      }
      catch (ImageLoadException e) {}
      if (bitmap != null)
      {
        item.usingDefaultIcon = false;
        thumbnail = new BitmapDrawable(bitmap);
      }
      else
      {
        item.usingDefaultIcon = true;
        thumbnail = ContentIconUtil.getGroupDrawable(context, mi);
      }
    }
    return thumbnail;
  }
  
  private void postProgress(int progress)
  {
    TaskExecutor.execute(new ItemStateTask(this));
  }
  
  /**
   * Opens the record by direction: an unfinished receive shows a toast, a collection does nothing,
   * a received app that is missing or outdated is installed when an installer is available, other
   * received files open from their content path, and sent items open by content item id. Any
   * exception shows the open-failed toast and logs its message.
   */
  private void openItem(HistoryRecord item)
  {
    Preconditions.checkNotNull(item);
    Preconditions.checkNotNull(item.getRecord());
    try
    {
      ContentSource2 source = item.getRecord();
      TransferDirection direction = source.getDirection();
      if ((direction == TransferDirection.RECEIVE) && 
        (source.getState() != TransferState.COMPLETED))
      {
        String info = this.context.getString(ResourceHelper.getIdentifier(this.context, "string", "anyshare_history_toast_not_download_completed"));
        Toast.makeText(this.context, info, Toast.LENGTH_SHORT).show();
      }
      else if (source.getKind() != ContentKind.COLLECTION)
      {
        boolean needInstall = false;
        if (direction == TransferDirection.RECEIVE)
        {
          ContentType ct = item.getContentType();
          if (ct == ContentType.APP)
          {
            AppContent app = (AppContent)item.getRecord().getContentItem();
            // Install is needed when the package is absent, or present and needsUpdate returns
            // true for the received version code.
            if ((AppInstallUtils.isInstalled(this.context, app.getPackageName())) && (!AppInstallUtils.needsUpdate(this.context, app.getPackageName(), app.getVersionCode()))) {
              needInstall = false;
            } else {
              needInstall = true;
            }
            // Without an available installer the code falls through and opens the received file
            // like any other.
            if ((needInstall) && (AppInstallUtils.isInstallerAvailable()))
            {
              ContentActions.notifyAppInstall(this.context, app.getName(), app.getPackageName(), true, true);
              // Returning here keeps the file from also being opened; AppOpenTask reports the
              // install result itself.
              TaskExecutor.execute(new AppOpenTask(this, app));
              return;
            }
          }
          ContentActions.openReceived(this.context, source.getUserId(), TransferDirection.RECEIVE, source.getContentPath(), source.getMimeType());
        }
        else
        {
          ContentActions.open(this.context, item.getContentType(), OpenMode.RAW, item.getRecord().getContentItem().getId());
        }
      }
    }
    catch (Exception e)
    {
      String info = this.context.getString(ResourceHelper.getIdentifier(this.context, "string", "anyshare_history_toast_open_failed"));
      Toast.makeText(this.context, info, Toast.LENGTH_SHORT).show();
      Logger.v("ItemView", e.getMessage());
    }
  }
  


  private void onProgress(HistoryRecord item)
  {
    Preconditions.checkNotNull(item);
    Preconditions.checkNotNull(item.getRecord());
    
    // Progress is in thousandths: 250 completed of 1000 gives 0.25 × 1000 = 250. A total of zero
    // makes the double division infinite or NaN, which the int cast turns into Integer.MAX_VALUE
    // or 0.
    int value = (int)((double)item.completedSize / item.getTotalSize() * 1000.0D);
    postProgress(value);
  }
  
  private void setClickListener()
  {
    this.chatView.setOnClickListener(new HistoryItemClickListener(this));
  }
  
  private void onComplete(HistoryRecord item)
  {
    Preconditions.checkNotNull(item);
    Preconditions.checkNotNull(item.getRecord());
    // Forcing completedSize to the total leaves the record at full even if the last progress value
    // was lower.
    item.completedSize = item.getTotalSize();
    clearState();
  }
  


  private void clearState() {}
  


  private void onThumbnail(HistoryRecord item)
  {
    refreshThumbnail();
  }
  
  private void onError(HistoryRecord item)
  {
    clearState();
  }
  
  /**
   * The task captures the current position, so if this view is rebound before the task's
   * background step, the loaded thumbnail is dropped.
   */
  public void refreshThumbnail()
  {
    TaskExecutor.execute(new ThumbnailLoadTask(this));
  }
  
  public void setVisibility(int visibility)
  {
    // Hides or shows only the chat view; the root view keeps its own visibility.
    this.chatView.setVisibility(visibility);
  }
  
  @Override
  public void setShareItem(HistoryRecord shareItem)
  {
    this.shareItem = shareItem;
    ContentSource2 source = shareItem.getRecord();
    // Rows marked divided show a year-month-day date header above the bubble; others hide it.
    if (shareItem.isDivided())
    {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
      this.dateText.setText(formatter.format(source.getTime()));
      this.dateText.setVisibility(View.VISIBLE);
    }
    else
    {
      this.dateText.setVisibility(View.GONE);
    }
    // nicknameText is null unless receive views were bound, so send rows skip this.
    if (this.nicknameText != null) {
      this.nicknameText.setText(this.prefixText + " " + source.getUserName());
    }
    if (source.getDirection() == TransferDirection.RECEIVE)
    {
      FileInfo info = SupportedTypes.getUserInfo(source.getUserId());
      // Missing sender info falls back to icon type 1, which also means info is non-null whenever
      // the avatar-path branch reads info.id.
      int deviceType = info == null ? 1 : info.avatarId;
      if (deviceType == 9)
      {
        String userIconName = ShareManager.getInstance().getAvatarPath(info.id);
        this.avatarView.setImageDrawable(UserIconUtil.getAvatarFromPath(this.context, userIconName));
      }
      else
      {
        this.avatarView.setImageDrawable(UserIconUtil.getUserIcon(this.context, deviceType));
      }
    }
    else
    {
      // Sent records show the local account's avatar.
      int accountIcon = AccountStore.getAvatarIndex(this.context);
      this.avatarView.setImageDrawable(UserIconUtil.getUserIcon(this.context, accountIcon));
    }
    String messageBody = shareItem.getRecord().getText();
    // A non-null text marks a text message, which shows the text and hides the image; otherwise
    // the image shows the cached thumbnail or, when none is cached, starts an async load.
    if (messageBody != null)
    {
      this.textView.setText(messageBody);
      this.imageView.setVisibility(View.GONE);
      this.textView.setVisibility(View.VISIBLE);
    }
    else
    {
      this.textView.setVisibility(View.GONE);
      this.imageView.setVisibility(View.VISIBLE);
      Drawable thumbnail = this.shareItem.getThumbnail();
      if (thumbnail == null) {
        refreshThumbnail();
      } else {
        this.imageView.setImageDrawable(thumbnail);
      }
    }
    MediaItem mi = shareItem.getRecord().getContentItem();
    // For completed transfers with a content item, completedSize is set to the item's size so
    // progress reads full.
    if ((source.getState() == TransferState.COMPLETED) && (mi != null)) {
      shareItem.completedSize = mi.getSize();
    }
  }
  
  @Override
  public void setup(boolean isReceive, boolean isMessage, ItemActionListener2 listener)
  {
    // Exactly one of the two bind methods runs, chosen by isReceive.
    this.listener = listener;
    if (isReceive) {
      bindReceiveViews();
    }
    if (!isReceive) {
      bindSendViews();
    }
    // Each setup() call attaches a new click listener to the chat view, replacing the previous
    // one.
    setClickListener();
  }
  
  @Override
  public float getLayoutHeight()
  {
    // These are the views' current pixel heights, so they read 0 before the first layout pass.
    return this.chatView.getHeight();
  }
  
  @Override
  public int getPosition()
  {
    return this.position;
  }
  
  @Override
  public View getRootView()
  {
    return this.rootView;
  }
  
  @Override
  public HistoryRecord getShareItem()
  {
    return this.shareItem;
  }
  
  @Override
  public float getSpliterHeight()
  {
    return this.dateText.getHeight();
  }
  
  @Override
  public void setPosition(int position)
  {
    this.position = position;
  }
  
  @Override
  public void update(Observable observable, Object data)
  {
    // Events are not handled on the caller's thread; ItemUpdateTask dispatches them in its
    // callback step.
    TaskExecutor.execute(new ItemUpdateTask(this, observable, data));
  }
}
