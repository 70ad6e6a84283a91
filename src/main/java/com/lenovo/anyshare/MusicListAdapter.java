/*
 * A flat music list adapter with alphabetic sections that also drives a pinned section header and
 * a fast-scroll index. The section logic compares each item's key with its neighbour's, or finds
 * the first item at or after a letter, so it only lines up when mItems is ordered by section key.
 * Sections are the 27 keys "#" and A to Z: index 0 is "#", and index n is the nth letter. Scroll
 * callbacks update an IndexableListView's pinned header and pass the scroll state to setViewMode.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lenovo.anyshare.widget.IndexableListView;

import java.util.List;

public class MusicListAdapter extends ContentAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderAdapter {
    public MusicListAdapter(Context context, List source) {
        super(context, source);
    }

    /**
     * Returns true at position 0 and false past the end. Otherwise it is true when the key differs
     * from the previous item's. Example: keys A, A, B give true, false, true.
     */
    private boolean isSectionStart(int position, MediaItem item) {
        boolean z = true;
        if (position == 0) {
            return true;
        }
        if (position >= this.mItems.size()) {
            return false;
        }
        if (((MusicItem) item).getSectionKey().equals(((MusicItem) this.mItems.get(position - 1)).getSectionKey())) {
            z = false;
        }
        return z;
    }

    @Override
    public void updateHeader(View header, int position, int alpha) {
        if (position >= 0 && position < this.mItems.size()) {
            ((TextView) header.findViewById(ResourceHelper.getResId(this.mContext, "id", "header_text"))).setText(((MusicItem) this.mItems.get(position)).getSectionKey());
        }
    }

    @Override
    public int getHeaderState(int firstVisibleItem) {
        if (this.mItems.isEmpty() || firstVisibleItem < 0) {
            return 0;
        }
        if (firstVisibleItem + 1 >= this.mItems.size()) {
            return 1;
        }
        if (((MusicItem) this.mItems.get(firstVisibleItem)).getSectionKey().equals(((MusicItem) this.mItems.get(firstVisibleItem + 1)).getSectionKey())) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || this.mItems.isEmpty()) {
            return 0;
        }
        if (section >= "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length()) {
            return this.mItems.size() - 1;
        }
        for (int i = 0; i < this.mItems.size(); i++) {
            String key = ((MusicItem) this.mItems.get(i)).getSectionKey();
            if ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(key) && (key.equals("#") ? -1 : key.compareTo("A")) >= section - 1) {
                return i;
            }
        }
        return this.mItems.size() - 1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || this.mItems.isEmpty()) {
            return 0;
        }
        if (position >= this.mItems.size()) {
            return "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length() - 1;
        }
        String key = ((MusicItem) this.mItems.get(position)).getSectionKey();
        return key.equals("#") ? 0 : key.compareTo("A") + 1;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String["#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length()];
        for (int i = 0; i < "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length(); i++) {
            sections[i] = String.valueOf("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i));
        }
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder;
        if (convertView == null) {
            holder = new MusicViewHolder(this);
            convertView = View.inflate(this.mContext, ResourceHelper.getResId(this.mContext, "layout", "anyshare_content_music_list_item"), null);
            holder.thumbnail = (ImageView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "grid_item_img"));
            holder.checkBox = (ImageView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "grid_item_check"));
            holder.nameText = (TextView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "grid_music_name"));
            holder.artistText = (TextView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "grid_music_artist"));
            holder.sizeText = (TextView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "grid_music_size"));
            holder.headerText = (TextView) convertView.findViewById(ResourceHelper.getResId(this.mContext, "id", "header_text"));
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }
        // Positions past the end leave a recycled view with whatever it last showed.
        if (position < this.mItems.size()) {
            holder.position = position;
            MediaItem item = (MediaItem) this.mItems.get(position);
            holder.setName(item.getTitle());
            holder.item = item;
            holder.nameText.setText(item.getDisplayName());
            holder.sizeText.setText(SizeFormatter.format(item.getSize()));
            holder.checkBox.setVisibility(item.getFlag("checked", false) ? 0 : 8);
            MusicItem musicItem = (MusicItem) item;
            String artist = musicItem.getArtist();
            // A null artist, or one containing "unknown" in any case, shows the
            // anyshare_music_artist_unknown string.
            if (artist == null || artist.toLowerCase().contains("unknown")) {
                artist = this.mContext.getString(ResourceHelper.getResId(this.mContext, "string", "anyshare_music_artist_unknown"));
            }
            holder.artistText.setText(artist);
            // The inline header appears only on the first row of each section. The text is set
            // before visibility is changed, so a recycled row shows its own key.
            boolean isSectionStart = isSectionStart(position, item);
            if (isSectionStart) {
                holder.headerText.setText(musicItem.getSectionKey());
            }
            holder.headerText.setVisibility(isSectionStart ? 0 : 8);
            // Shows the drawable from ContentIconUtil, then starts the thumbnail load for this
            // holder through ShareSession with mLoadTag and mThumbSize.
            holder.thumbnail.setImageDrawable(ContentIconUtil.getGroupDrawable(this.mContext, item));
            ShareSession.getInstance().loadImage(holder, this.mLoadTag, item, new ImageLoadCallback(holder), this.mThumbSize);
        }
        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof IndexableListView) {
            ((IndexableListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        setViewMode(scrollState);
    }
}
