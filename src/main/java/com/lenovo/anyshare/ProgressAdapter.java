/*
 * Backs a ListView of transfer rows, one per TransferItem, and binds each row's icon, progress,
 * type badge and action buttons from the item's direction, content type and byte counts. getView
 * inflates or reuses a row and keeps a ProgressItemHolder under the progressitem tag key. It also
 * tags the row with its item, so refreshItem, updateItemState and refreshIcon can later find the
 * visible row by item. Button and icon clicks go through one shared ItemClickListener to
 * handleOperation or handleOpen, which report to the ItemListener given to setListener.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProgressAdapter extends BaseAdapter {

    /**
     * Package-visible so that ItemClickListener can resolve view ids by name.
     */
    Context context;
    /**
     * Null until setListener is called, and both click handlers return early while it is null.
     * ItemClickTask reads it directly.
     */
    ItemListener listener;
    /**
     * The adapter's own list. setItems and removeItemAt change it, and getCount and getItem read
     * it.
     */
    private List<TransferItem> items = new ArrayList();
    private LayoutInflater inflater;
    /**
     * Used only to find a visible row by its item tag, so rows that are off screen are never
     * found.
     */
    private ListView listView;
    /**
     * Passed to ShareSession.load for each thumbnail load. setMode changes it for loads started
     * afterwards.
     */
    private int mode = 0;
    /**
     * A single instance shared by every row, which tells the buttons apart by view id.
     */
    private View.OnClickListener clickListener = new ItemClickListener(this);

    public ProgressAdapter(Context context, ListView listView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    private void handleOperation(View v) {
        // The operation button sits two levels below the view that carries the holder under the
        // progressitem key. If the layout moves the button, this lookup reaches a different view.
        ViewGroup content = (ViewGroup) (v.getParent().getParent());
        ProgressItemHolder holder = (ProgressItemHolder) content.getTag(ResourceHelper.getResId(context, "id", "progressitem"));
        if (holder == null || listener == null) {
            return;
        }
        ContentSource2 item = holder.item2.source;
        // A received app that has finished shows the installing label at once, before the listener
        // call runs on the executor.
        if ((item.getDirection() == TransferDirection.RECEIVE) && (holder.item2.getContentType() == ContentType.APP)) {
            if (item.getStatus() == TransferState.COMPLETED) {
                holder.rightButton.setText(ResourceHelper.getResId(context, "string", "anyshare_share_operate_installing"));
            }
        }
        // The choice of callback is made later by ItemClickTask, on TaskExecutor.
        TaskExecutor.execute(new ItemClickTask(this, holder));
    }

    static void onOperationClick(ProgressAdapter adapter, View view) {
        adapter.handleOperation(view);
    }

    static void updateProgress(ProgressAdapter adapter, ProgressItemHolder holder) {
        adapter.bindProgress(holder);
    }

    /**
     * Collections get a fixed album drawable per content type. A single item first gets a group
     * placeholder and then a thumbnail load through ShareSession.
     */
    private void bindIcon(ProgressItemHolder holder) {
        if (holder.item2.isCollection()) {
            // default image
            int resId = ResourceHelper.getResId(context, "drawable", "anyshare_content_file_grid_folder");
            ContentType type = holder.item2.getContentType();
            switch (type) {
                case APP:
                    resId = ResourceHelper.getResId(context, "drawable", "anyshare_content_app_album_icon");
                    break;
                case MUSIC:
                    resId = ResourceHelper.getResId(context, "drawable", "anyshare_content_music_album_icon");
                    break;
                case VIDEO:
                    resId = ResourceHelper.getResId(context, "drawable", "anyshare_content_video_album_icon");
                    break;
                case PHOTO:
                    resId = ResourceHelper.getResId(context, "drawable", "anyshare_content_photo_album_icon");
                    break;
                case FILE:
                    resId = ResourceHelper.getResId(context, "drawable", "anyshare_content_file_grid_folder");
                    break;
                default:
                    // Other types, such as CONTACT, reach Preconditions.fail. If that call
                    // returns, the folder drawable chosen above is used.
                    Preconditions.fail("UI.Progress.ProgressAdapterNot support format!");
                    break;
            }
            holder.entityIconView.setImageResource(resId);
        } else {
            // default image
            Drawable defaultDrawable = ContentIconUtil.getGroupDrawable(context, holder.item2.source.getMediaItem());
            // Set before the load starts, so a reused row stops showing the previous item's image
            // at once.
            holder.entityIconView.setImageDrawable(defaultDrawable);

            ContentSource2 source = holder.item2.source;
            MediaItem content = source.getMediaItem();
            ThumbnailLoader loader = null;
            // Received items are loaded with a null loader; only sent items use the ContentManager
            // thumbnail loader.
            if (source.getDirection() == TransferDirection.RECEIVE) {
                loader = null;
            } else {
                loader = ContentManager.getInstance().getThumbnailLoader();
            }
            ShareSession.getInstance().load(holder, loader, content, new ImageLoadCallback(holder), mode);
        }
    }

    private void handleOpen(View view) {
        // The entity icon is a direct child of the view that holds the holder tag, so one
        // getParent is enough here, unlike in handleOperation.
        ViewGroup parent = (ViewGroup) view.getParent();
        ProgressItemHolder holder = (ProgressItemHolder) parent.getTag(ResourceHelper.getResId(context, "id", "progressitem"));
        if (holder == null || listener == null) {
            return;
        }
        // Through ProgressListenerAdapter this reaches the activity's onItemRetry.
        listener.onItemRemoved(holder.item2);
    }

    static void onEntityIconClick(ProgressAdapter adapter, View view) {
        adapter.handleOpen(view);
    }

    static void updateTypeIcon(ProgressAdapter adapter, ProgressItemHolder holder) {
        adapter.bindTypeIcon(holder);
    }

    private void bindProgress(ProgressItemHolder holder) {
        holder.sizeView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);

        TransferItem item = holder.item2;
        // Progress is kept in thousandths to match the bar maximum of 1000 set in getView, and a
        // size of 0 counts as complete. Example: 250 of 1000 bytes gives 250, shown as 25%.
        int transferred = item.size == 0 ? 1000 : (int) (((double) item.transferred / (double) item.size) * 1000);
        holder.progressBar.setProgress(transferred);
        // Integer division drops the fraction, so 999 thousandths shows as 99%.
        int dotted = transferred / 10;
        holder.statusView.setText(dotted + "%");


        String size1 = SizeFormatter.format(item.transferred);
        String size2 = SizeFormatter.format(item.size);
        // When both sizes format the same, as for a finished transfer, one size is shown instead
        // of "x/x".
        if (size1.equalsIgnoreCase(size2))
            holder.timeView.setText(size1);
        else
            holder.timeView.setText(size1 + "/" + size2);
        // A negative size hides the size text; zero or more shows it.
        holder.timeView.setVisibility((item.size >= 0) ? View.VISIBLE : View.GONE);

        holder.titleView.setText(holder.item2.getLabel());

        bindOperation(holder);

        // A selected item shows its name in sizeView in place of the bar. The name is checked for
        // null first.
        if (item.selected) {
            Preconditions.checkNotNull(item.name);
            holder.sizeView.setText(item.name);
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Types outside the listed cases leave iconView unchanged.
     */
    private void bindTypeIcon(ProgressItemHolder holder) {
        if (holder.item2.isCollection() && (holder.item2.getContentType() == ContentType.FILE)) {
            holder.iconView.setImageResource(ResourceHelper.getResId(context, "drawable", "anyshare_express_type_file"));
            return;
        }
        switch (holder.item2.getContentType()) {
            case APP:
                holder.iconView.setImageResource(ResourceHelper.getResId(context, "drawable", "anyshare_express_type_app"));
                break;
            case MUSIC:
                holder.iconView.setImageResource(ResourceHelper.getResId(context, "drawable", "anyshare_express_type_music"));
                break;
            case VIDEO:
                holder.iconView.setImageResource(ResourceHelper.getResId(context, "drawable", "anyshare_express_type_video"));
                break;
            case PHOTO:
                holder.iconView.setImageResource(ResourceHelper.getResId(context, "drawable", "anyshare_express_type_photo"));
                break;
            case FILE:
                holder.iconView.setImageResource(ResourceHelper.getResId(context, "drawable", "anyshare_express_type_file"));
                break;
            case CONTACT:
                holder.iconView.setImageResource(ResourceHelper.getResId(context, "drawable", "anyshare_express_type_contact"));
                break;
        }
    }

    /**
     * Returns a string resource id for the action label of a finished received item. Collections
     * and unmatched types keep the default open label.
     */
    private int getOperationText(TransferItem item) {
        String mime = item.source.getMimeType();
        int operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_open");
        if (!item.isCollection()) {
            switch (item.source.getMediaItem().getContentType()) {
                case APP:
                    AppContent content = (AppContent) item.source.getMediaItem();
                    // Install when the package is absent, update when AppInstallUtils reports an
                    // update for this version code, and run otherwise.
                    if (!AppInstallUtils.isInstalled(context, content.getPackageName())) {
                        operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_install");
                    } else if (AppInstallUtils.isUpdateAvailable(context, content.getPackageName(), content.getVersionCode())) {
                        operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_update");
                    } else {
                        operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_run");
                    }
                    break;
                case MUSIC:
                    operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_play");
                    break;
                case VIDEO:
                    operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_play");
                    break;
                case PHOTO:
                    // A mime of image/wallpaper, compared ignoring case, switches photos and files
                    // to the set-wallpaper label. A null mime falls through to preview or open.
                    if (mime != null && mime.equalsIgnoreCase("image/wallpaper")) {
                        operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_set_wallpaper");
                    } else {
                        operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_preview");
                    }
                    break;
                case FILE:
                    if (mime != null && mime.equalsIgnoreCase("image/wallpaper")) {
                        operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_set_wallpaper");
                    } else {
                        operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_open");
                    }
                    break;
                case CONTACT:
                    operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_import");
                    // importState must be non-null because equals is called on it. Any state other
                    // than UNIMPORTED or IMPORTING is labelled imported.
                    if (item.importState.equals(ImportState.UNIMPORTED)) {
                        operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_import");
                    } else if (item.importState.equals(ImportState.IMPORTING)) {
                        operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_importing");
                    } else {
                        operation = ResourceHelper.getResId(context, "string", "anyshare_share_operate_imported");
                    }
                    break;
            }
        }
        return operation;
    }

    private void bindOperation(ProgressItemHolder holder) {
        TransferItem item = holder.item2;
        // Send rows use the left-button area and receive rows the right-button area; the other
        // area is hidden.
        if (item.source.getDirection() == TransferDirection.SEND) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.selectView.setVisibility(View.GONE);
            // A send counts as done only when transferred equals size exactly. The left button
            // then becomes INVISIBLE, which keeps its space in the layout, and the finished info
            // is shown.
            if (item.transferred == item.size) {
                holder.leftButton.setVisibility(View.INVISIBLE);
                holder.infoView.setVisibility(View.VISIBLE);
            } else {
                holder.leftButton.setVisibility(View.VISIBLE);
                holder.infoView.setVisibility(View.INVISIBLE);
                // A selected unfinished send offers retry and any other offers cancel.
                // ItemClickTask uses the same selected flag to pick the callback.
                if (item.selected) {
                    holder.leftButton.setText(ResourceHelper.getResId(context, "string", "anyshare_share_operate_retry"));
                } else {
                    holder.leftButton.setText(ResourceHelper.getResId(context, "string", "anyshare_share_operate_cancel"));
                }
            }
        } else {
            holder.contentView.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.VISIBLE);
            // Receive rows offer cancel while bytes remain or while the size is unknown
            // (negative). Only after that does the action label for the content type appear.
            if ((item.transferred < item.size) || (item.size < 0)) {
                holder.rightButton.setText(ResourceHelper.getResId(context, "string", "anyshare_share_operate_cancel"));
            } else {
                int res = getOperationText(item);
                holder.rightButton.setText(res);
            }
        }
        // Listeners are set on every bind because rows are reused for other items.
        holder.leftButton.setOnClickListener(clickListener);
        holder.rightButton.setOnClickListener(clickListener);
        if (holder.item2.source.getDirection() == TransferDirection.SEND) {
            holder.entityIconView.setOnClickListener(clickListener);
        } else {
            // Cleared for receive rows, so a reused row that last showed a send item no longer
            // reacts to icon taps.
            holder.entityIconView.setOnClickListener(null);
        }
    }

    public void setMode(int mode) {
        // Rows that are already bound are not reloaded; only later thumbnail loads see the new
        // mode.
        this.mode = mode;
    }

    public void refreshItem(TransferItem item2) {
        // findViewWithTag compares against the plain row tag set in getView. A row that is off
        // screen is skipped, and its icon is not rebound.
        View view = listView.findViewWithTag(item2);
        if (view != null) {
            ProgressItemHolder holder = (ProgressItemHolder) view.getTag(ResourceHelper.getResId(context, "id", "progressitem"));
            bindProgress(holder);
            bindOperation(holder);
        }
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List<TransferItem> items) {
        // Copies the elements into the adapter's own list, so later changes to the caller's list
        // do not show until the next setItems call.
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void removeItemAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getCount()-1, as
        // ArrayList.remove does.
        this.items.remove(index);
        notifyDataSetChanged();
    }

    public void updateItemState(TransferItem item) {
        View view = listView.findViewWithTag(item);
        if (view == null) {
            return;
        }
        ProgressItemHolder holder = (ProgressItemHolder) view.getTag(ResourceHelper.getResId(context, "id", "progressitem"));
        // Only received contact rows react, and only when the passed item is not selected; other
        // rows are left as they are.
        if ((holder != null) && (holder.item2.source.getDirection() == TransferDirection.RECEIVE) && (holder.item2.getContentType() == ContentType.CONTACT) && (!item.selected)) {
            if (item.importState.equals(ImportState.IMPORTING)) {
                holder.rightButton.setText(ResourceHelper.getResId(context, "string", "anyshare_share_operate_importing"));
            } else if (item.importState.equals(ImportState.IMPORTED)) {
                holder.rightButton.setText(ResourceHelper.getResId(context, "string", "anyshare_share_operate_imported"));
                // Once the contact is imported, the button stops taking clicks.
                holder.rightButton.setClickable(false);
            }
            // The new state is copied into the row's own item, so a later getOperationText call
            // uses it.
            holder.item2.importState = item.importState;
            view.setTag(ResourceHelper.getResId(context, "id", "progressitem"), holder);
        }
    }

    public void refreshIcon(TransferItem item) {
        // Only the entity icon of a visible row is reloaded.
        final View view = listView.findViewWithTag(item);
        if (view != null) {
            ProgressItemHolder holder = (ProgressItemHolder) view.getTag(ResourceHelper.getResId(context, "id", "progressitem"));
            bindIcon(holder);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ProgressItemHolder holder;
        // A new row is inflated and its views are cached in a holder. A reused row takes the
        // holder stored under the progressitem key.
        if (convertView == null) {
            int layoutDefId = ResourceHelper.getResId(context, "layout", "express_progress_listitem");
            convertView = inflater.inflate(layoutDefId, parent, false);
            holder = new ProgressItemHolder(this);
            holder.entityIconView = (ImageView) convertView.findViewById(ResourceHelper.getResId(context, "id", "entity_icon"));
            holder.titleView = (TextView) convertView.findViewById(ResourceHelper.getResId(context, "id", "title"));
            holder.iconView = (ImageView) convertView.findViewById(ResourceHelper.getResId(context, "id", "entity_type"));
            holder.progressBar = (ProgressBar) convertView.findViewById(ResourceHelper.getResId(context, "id", "progress"));
            holder.sizeView = (TextView) convertView.findViewById(ResourceHelper.getResId(context, "id", "failed"));
            holder.timeView = (TextView) convertView.findViewById(ResourceHelper.getResId(context, "id", "progress_record"));
            holder.statusView = (TextView) convertView.findViewById(ResourceHelper.getResId(context, "id", "progress_percent"));
            holder.contentView = convertView.findViewById(ResourceHelper.getResId(context, "id", "operation_send_area"));
            holder.infoView = convertView.findViewById(ResourceHelper.getResId(context, "id", "operation_send_finish"));
            holder.leftButton = (Button) convertView.findViewById(ResourceHelper.getResId(context, "id", "operation_send_icon"));
            holder.selectView = convertView.findViewById(ResourceHelper.getResId(context, "id", "operation_receive_area"));
            holder.rightButton = (Button) convertView.findViewById(ResourceHelper.getResId(context, "id", "operation_receive_icon"));
            // 1000 steps, so that bindProgress can set thousandths directly.
            holder.progressBar.setMax(1000);
            convertView.setTag(ResourceHelper.getResId(context, "id", "progressitem"), holder);
        } else {
            holder = (ProgressItemHolder) convertView.getTag(ResourceHelper.getResId(context, "id", "progressitem"));
        }

        // The holder's previous item is kept to check whether the reused row now shows a different
        // item.
        TransferItem item2 = holder.item2;
        final TransferItem item = (TransferItem) getItem(position);
        // The plain tag holds the item so that findViewWithTag(item) can find this row, while the
        // holder stays under the keyed tag.
        convertView.setTag(item);
        holder.setContentType(item.source.getContentType());
        holder.position = position;
        holder.item2 = item;
        holder.titleView.setText(holder.item2.getLabel());
        holder.progressBar.setProgress(0);
        // Icon binding, which may start a thumbnail load, is skipped when the reused row already
        // showed an equal item.
        if (!item.equals(item2)) {
            bindIcon(holder);
        }
        // getView binds progress and the type icon in no other place. IconLoadCallback's onFailure
        // does that for this holder, and the callback is handed to TaskExecutor here.
        TaskExecutor.execute(new IconLoadCallback(this, holder));
        return convertView;
    }

}
