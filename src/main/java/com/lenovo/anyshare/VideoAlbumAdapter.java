/*
 * Builds the views of an expandable video list: each group is an AppFolder album shown as a
 * numbered header with its item count and a check control, and each child is one video row. Both
 * view kinds reuse convertView by keeping a holder in its tag. Child rows show a default icon at
 * once and then ask ShareSession to load the real thumbnail for the holder; the checked state
 * comes from each item's "checked" extra.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.anyshare.widget.PinnedExpandableListView;

import java.util.List;

public class VideoAlbumAdapter extends ItemViewBuilder {
    public VideoAlbumAdapter(Context activity, List list, PinnedExpandableListView listView) {
        super(activity, list, listView);
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        VideoItemHolder holder;
        // A new row is inflated and its widgets looked up once; recycled rows reuse the holder
        // stored in the tag, so the tag must be a VideoItemHolder.
        if (convertView == null) {
            holder = new VideoItemHolder(this);
            convertView = View.inflate(this.context, ResourceHelper.getIdentifier(this.context, "layout",
                "anyshare_content_video_list_item"), null);
            holder.thumbnail = (ImageView) convertView.findViewById(ResourceHelper.getIdentifier(this.context, "id",
                "grid_item_img"));
            holder.checkBox = (ImageView) convertView.findViewById(ResourceHelper.getIdentifier(this.context, "id",
                "grid_item_check"));
            holder.dateText = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(this.context, "id",
                "grid_video_date"));
            holder.title = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(this.context, "id",
                "grid_video_name"));
            holder.subtitle = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(this.context, "id",
                "grid_video_size"));
            convertView.setTag(holder);
        } else {
            holder = (VideoItemHolder) convertView.getTag();
        }
        // Groups hold ContentContainer albums; the child index selects one video within the album.
        VideoItem videoItem = (VideoItem) ((ContentContainer) groups.get(groupPosition)).getItem(childPosition);
        // The holder is renamed to the video id and pointed at the current item on every bind,
        // because a recycled holder may still describe another video.
        holder.setName(videoItem.getId());
        holder.item = videoItem;

        holder.title.setText(videoItem.getName());
        holder.subtitle.setText(SizeFormatter.formatSize(videoItem.getSize()));
        // The type's default icon is set first so a recycled row does not keep showing the
        // previous video's picture while the real thumbnail loads.
        holder.thumbnail.setImageDrawable(ContentIconUtil.getGroupDrawable(this.context, videoItem));
        // The duration, not a date, goes into the dateText view.
        String duration = SizeFormatter.formatDuration(videoItem.getDuration());
        holder.dateText.setText(duration);
        boolean checked = videoItem.getBooleanExtra("checked", false);
        holder.setCheckVisible(checked);
        ImageLoadCallback callback = new ImageLoadCallback(holder);
        // The thumbnail request gets the holder, the list view and a callback bound to the same
        // holder.
        ShareSession.getInstance().loadThumbnail(holder, listView, videoItem, callback, thumbnailOptions);
        // The base class's shared click and long-click listeners are set on every bind.
        convertView.setOnClickListener(clickListener);
        convertView.setOnLongClickListener(longClickListener);
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the album's category id, so groups are keyed by category rather than by
        // position; AssertUtils checks the group is an AppFolder.
        ContentContainer group = (ContentContainer) this.groups.get(groupPosition);
        AssertUtils.isTrue(group instanceof AppFolder);
        AppFolder appFolder = (AppFolder) group;
        return appFolder.getCategoryId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        CheckableViewHolder holder;
        // Same holder pattern as child rows, with a CheckableViewHolder kept in the header's tag.
        if (convertView == null) {
            holder = new CheckableViewHolder(this);
            convertView = View.inflate(this.context, ResourceHelper.getIdentifier(this.context, "layout",
                "anyshare_content_video_album_header"), null);
            holder.title = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(this.context, "id",
                "album_name"));
            holder.checkBox = (ImageView) convertView.findViewById(ResourceHelper.getIdentifier(this.context, "id",
                "check"));
            holder.checkView = convertView.findViewById(ResourceHelper.getIdentifier(this.context, "id",
                "operation"));
            convertView.setTag(holder);
        } else {
            holder = (CheckableViewHolder) convertView.getTag();
        }
        bindHeader(groupPosition, holder);
        return convertView;

    }

    /**
     * For groupPosition 0 and an album named Camera with 12 items, the title reads "1. Camera
     * (12)"; both spans run from length minus the length of "(12)" to the end, recoloring that
     * count and setting it to 16 dip.
     */
    private void bindHeader(int groupPosition, CheckableViewHolder holder) {
        final ContentContainer group = (ContentContainer) groups.get(groupPosition);
        holder.setName(group.getId());
        holder.item = group;
        AssertUtils.isTrue(group instanceof AppFolder);
        AppFolder album = (AppFolder) group;
        String sizeFormat = "(" + ((ContentContainer) groups.get(groupPosition)).getItemCount() + ")";
        SpannableString content = new SpannableString((groupPosition + 1) + ". "
            + album.getName() + " " + sizeFormat);
        content.setSpan(new ForegroundColorSpan(0xFF757575), content.length()
            - sizeFormat.length(), content.length(), 33);
        content.setSpan(new AbsoluteSizeSpan(16, true), content.length()
            - sizeFormat.length(), content.length(), 33);
        holder.title.setText(content);
        // The header counts as checked only if every item's checked extra is true: one unchecked
        // video makes check false, and an album with no items stays true.
        boolean check = true;
        final List<MediaItem> items = album.getItems();
        for (final MediaItem item : items) {
            check = item.getBooleanExtra("checked", false) && check;
        }
        // The base class's bindCheckView receives the header's check view, the combined state and
        // the group position.
        this.bindCheckView(holder.checkView, check, (CheckableViewHolder) holder, groupPosition);
    }
}
