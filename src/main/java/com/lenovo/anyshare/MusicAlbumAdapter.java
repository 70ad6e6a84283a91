/*
 * An expandable-list adapter that shows music albums as groups and their tracks as children. It
 * builds on ItemViewBuilder's mGroups, mContext, click listeners and updateCheck. Group rows show
 * a numbered album name followed by a styled track count, plus a check state that is on only when
 * every track is checked. Child rows show a track's display name, formatted size and check mark.
 * Row views are recycled through holders stored as view tags, so each bind sets every field it
 * shows. Every group must be an AppFolder, which both header binding and getGroupId assert.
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

public class MusicAlbumAdapter extends ItemViewBuilder {
    public MusicAlbumAdapter(Context context, List data, PinnedExpandableListView list) {
        super(context, data, list);
    }

    /**
     * Fills a group header from mGroups at groupPosition. Example: the third group, an album named
     * Live with 12 tracks, gets the text "3. Live (12)". The number is groupPosition plus one, and
     * the count comes from the container's getCount.
     */
    private void bindAlbumHeader(int groupPosition, CheckableViewHolder holder) {
        ContentContainer album = (ContentContainer) this.mGroups.get(groupPosition);
        holder.setName(album.getTitle());
        holder.item = album;
        AssertUtil.check(album instanceof AppFolder);
        AppFolder appAlbum = (AppFolder) album;
        int itemsCount = ((ContentContainer) this.mGroups.get(groupPosition)).getCount();
        String suffix = "(" + itemsCount + ")";
        SpannableString headerText = new SpannableString((groupPosition + 1) + ". " + appAlbum.getName() + " " + suffix);
        // The two span ranges are measured back from the end by the suffix length, so only "(12)"
        // gets the color and the 16dip size. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        headerText.setSpan(new ForegroundColorSpan(-9079435), headerText.length() - suffix.length(), headerText.length(), 33);
        headerText.setSpan(new AbsoluteSizeSpan(16, true), headerText.length() - suffix.length(), headerText.length(), 33);
        holder.title.setText(headerText);
        // allChecked starts true, so an album with no children shows as checked. Unlike the artist
        // adapters, the album's own checked flag is not written back here.
        boolean allChecked = true;
        // The loop does not stop early; one unchecked track is enough to turn allChecked false.
        for (MediaItem item : (List<MediaItem>) appAlbum.getChildren()) {
            if (!item.getFlag("checked", false)) {
                allChecked = false;
            }
        }
        updateCheck(holder.checkView, allChecked, holder, groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CheckableViewHolder holder;
        if (convertView == null) {
            holder = new CheckableViewHolder(this);
            convertView = View.inflate(this.mContext, ResourceHelper.getResId(this.mContext, "layout", "anyshare_content_music_album_item"), null);
            holder.title = (TextView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "child_item_name"));
            holder.subtitle = (TextView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "child_item_size"));
            holder.checkBox = (ImageView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "child_item_check"));
            convertView.setTag(holder);
        } else {
            holder = (CheckableViewHolder) convertView.getTag();
        }
        // Fetches the child by index from its group container. The cast requires every child to be
        // a MusicItem.
        MusicItem item = (MusicItem) ((ContentContainer) this.mGroups.get(groupPosition)).getChild(childPosition);
        holder.setName(item.getTitle());
        holder.item = item;
        holder.title.setText(item.getDisplayName());
        holder.subtitle.setText(SizeFormatter.format(item.getSize()));
        // The check mark is visible (0) when the track's checked flag is set and gone (8)
        // otherwise; a missing flag counts as false.
        holder.checkBox.setVisibility(item.getFlag("checked", false) ? 0 : 8);
        // The listeners are set on every bind, so recycled and new rows behave the same.
        convertView.setOnClickListener(this.mClickListener);
        convertView.setOnLongClickListener(this.mLongClickListener);
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        ContentContainer album = (ContentContainer) this.mGroups.get(groupPosition);
        AssertUtil.check(album instanceof AppFolder);
        return ((AppFolder) album).getId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CheckableViewHolder holder;
        if (convertView == null) {
            holder = new CheckableViewHolder(this);
            convertView = View.inflate(this.mContext, ResourceHelper.getResId(this.mContext, "layout", "anyshare_content_music_album_header"), null);
            holder.title = (TextView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "music_album_name"));
            holder.checkBox = (ImageView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "check"));
            holder.checkView = convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "operation"));
            convertView.setTag(holder);
        } else {
            holder = (CheckableViewHolder) convertView.getTag();
        }
        bindAlbumHeader(groupPosition, holder);
        return convertView;
    }
}
