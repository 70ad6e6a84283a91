/*
 * An expandable-list adapter that groups tracks by artist. Group rows show a numbered artist name,
 * a styled track count and a check state; child rows show a track's name, size, check mark and a
 * thumbnail loaded through ShareSession. Binding a header writes the computed all-checked state
 * back onto the artist container, so that flag follows the tracks' flags each time the header is
 * drawn. Missing artist names, and names containing "unknown" in any case, show a localized
 * placeholder instead. Every group reports id 0.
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

public class MusicArtistAdapter extends ItemViewBuilder {
    public MusicArtistAdapter(Context context, List data, PinnedExpandableListView list) {
        super(context, data, list);
    }

    /**
     * Fills a group header from mGroups at groupPosition; isExpanded and convertView are not read.
     */
    private void bindArtistHeader(int groupPosition, boolean isExpanded, View convertView, CheckableViewHolder holder) {
        String name;
        ContentContainer artist = (ContentContainer) this.mGroups.get(groupPosition);
        holder.setName(artist.getTitle());
        holder.item = artist;
        String artistName = ((ContentContainer) this.mGroups.get(groupPosition)).getName();
        // A null name, or any name that contains "unknown" after lowercasing (for example
        // "<Unknown>"), is replaced by the anyshare_music_artist_unknown string.
        if (artistName == null || artistName.toLowerCase().contains("unknown")) {
            name = this.mContext.getString(ResourceHelper.getResId(this.mContext, "string", "anyshare_music_artist_unknown"));
        } else {
            name = artistName;
        }
        int itemsCount = ((ContentContainer) this.mGroups.get(groupPosition)).getCount();
        // Example: group 0, artist Adele with 5 tracks, gives "1. Adele (5)". Only "(5)" is
        // colored and sized at 16dip, because both span ranges start at the text length minus the
        // suffix length. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        String suffix = "(" + itemsCount + ")";
        SpannableString headerText = new SpannableString((groupPosition + 1) + ". " + name + " " + suffix);
        headerText.setSpan(new ForegroundColorSpan(-9079435), headerText.length() - suffix.length(), headerText.length(), 33);
        headerText.setSpan(new AbsoluteSizeSpan(16, true), headerText.length() - suffix.length(), headerText.length(), 33);
        holder.title.setText(headerText);
        // An artist with no children is counted as all checked.
        boolean allChecked = true;
        for (MediaItem item : (List<MediaItem>) artist.getChildren()) {
            if (!item.getFlag("checked", false)) {
                allChecked = false;
            }
        }
        // Writes the result onto the artist container so its checked flag matches its tracks after
        // this header binds.
        artist.setFlag("checked", allChecked);
        updateCheck(holder.checkView, allChecked, holder, groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CheckableViewHolder holder;
        if (convertView == null) {
            holder = new CheckableViewHolder(this);
            convertView = View.inflate(this.mContext, ResourceHelper.getResId(this.mContext, "layout", "anyshare_content_music_artist_item"), null);
            holder.title = (TextView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "child_item_name"));
            holder.subtitle = (TextView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "child_item_size"));
            holder.checkBox = (ImageView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "child_item_check"));
            holder.thumbnail = (ImageView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "child_item_icon"));
            convertView.setTag(holder);
        } else {
            holder = (CheckableViewHolder) convertView.getTag();
        }
        // Group index in the high bits, child index in the low 16 bits.
        holder.position = (groupPosition << 16) + childPosition;
        // Example of the packed position: group 2, child 5 gives 2*65536+5 = 131077. A child index
        // above 65535 would run into the group bits.
        MusicItem item = (MusicItem) ((ContentContainer) this.mGroups.get(groupPosition)).getChild(childPosition);
        holder.setName(item.getTitle());
        holder.item = item;
        holder.title.setText(item.getDisplayName());
        holder.subtitle.setText(SizeFormatter.format(item.getSize()));
        // The check mark is shown (0) only when the track's checked flag is true, and gone (8)
        // otherwise.
        holder.checkBox.setVisibility(item.getFlag("checked", false) ? 0 : 8);
        // Resets the recycled thumbnail's background and clears its bitmap before the load starts,
        // so an image left from another track is not shown.
        holder.thumbnail.setBackgroundResource(ResourceHelper.getResId(this.mContext, "drawable", "anyshare_content_music_grid_item_bg"));
        holder.thumbnail.setImageBitmap(null);
        // Asks ShareSession to load this track's image for the holder, using mLoadTag and
        // mThumbSize; ImageLoadCallback is built around the same holder.
        ShareSession.getInstance().loadImage(holder, this.mLoadTag, item, new ImageLoadCallback(holder), this.mThumbSize);
        convertView.setOnClickListener(this.mClickListener);
        convertView.setOnLongClickListener(this.mLongClickListener);
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CheckableViewHolder holder;
        if (convertView == null) {
            holder = new CheckableViewHolder(this);
            convertView = View.inflate(this.mContext, ResourceHelper.getResId(this.mContext, "layout", "anyshare_content_music_artist_header"), null);
            holder.title = (TextView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "music_artist_name"));
            holder.checkView = convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "operation"));
            holder.checkBox = (ImageView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "check"));
            convertView.setTag(holder);
        } else {
            holder = (CheckableViewHolder) convertView.getTag();
        }
        bindArtistHeader(groupPosition, isExpanded, convertView, holder);
        return convertView;
    }
}
