/*
 * List adapter for the gift box that holds content items, ignores equal duplicates on add, and
 * builds each row with a name, icon, size and delete button. Media items report their own size,
 * plain containers sum their children, special groups report a size once it is known, and file
 * folders are sized by a background ItemSizeLoader that writes back only if the row still shows
 * the same position. A delete tap goes through ItemDeleteClickListener to the ItemListener2 set
 * with setItemListener; the adapter itself does not remove the item. getTotalSize applies similar
 * size rules to the whole list.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

public class GiftBoxAdapter extends ContentAdapter {

    public GiftBoxAdapter(Context mContext, List mContentItems) {
        super(mContext, mContentItems);
    }

    // Folder sizes are computed in the background
    private void loadItemSize(ItemViewHolder2 holder,  FileFolder item)
    {
        int position = holder.getPosition();
        TaskExecutor.execute(new ItemSizeLoader(this, item, position, holder));
    }

    void showSize(ItemViewHolder2 holder, long size)
    {
        // 0 is View.VISIBLE; folder rows hide the size view with 8, View.GONE, until the loader
        // calls this.
        holder.sizeView.setVisibility(0);
        holder.sizeView.setText(SizeFormatter.format(size));
    }
    /**
     * Maps an app category value to its localized group heading; any other category gives null,
     * which leaves the name view empty.
     */
    private CharSequence getGroupName(int category)
    {
        if(category == AppCategory.GAME.getValue())
            return mContext.getString(ResourceHelper.getResourceId(mContext, "string", "anyshare_content_apps_group_game"));
        if(category == AppCategory.SYSTEM.getValue())
            return mContext.getString(ResourceHelper.getResourceId(mContext, "string", "anyshare_content_apps_group_system"));
        if(category == AppCategory.OTHER.getValue())
            return mContext.getString(ResourceHelper.getResourceId(mContext, "string", "anyshare_content_apps_group_others"));
        if(category == AppCategory.WIDGET.getValue())
            return mContext.getString(ResourceHelper.getResourceId(mContext, "string", "anyshare_content_apps_group_widget"));
        return null;
    }

    /**
     * Media items get a group drawable and containers an album drawable; any other type gets null,
     * so no icon is shown.
     */
    private Drawable getItemIcon(ContentItem item)
    {
        if(item instanceof MediaItem)
            return ContentIconUtil.getGroupDrawable(mContext, (MediaItem)item);
        if(item instanceof ContentContainer)
            return ContentIconUtil.getAlbumDrawable(mContext, (ContentContainer)item);
        else
            return null;
    }

    public void setItemListener(ItemListener2 listener)
    {
        itemListener = listener;
    }

    /**
     * contains relies on the items' equals, so an equal item already listed is not added again and
     * no refresh is triggered.
     */
    public void addItem(ContentItem item)
    {
        if(!items.contains(item))
        {
            items.add(item);
            notifyDataSetChanged();
        }
    }

    public List getItems2()
    {
        return items;
    }

    public void removeItem(ContentItem item)
    {
        if(items.contains(item))
        {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list appear here
     * after the next refresh.
     */
    public void setItems2(List items)
    {
        Preconditions.assertNotNull(items);
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Example: a file folder of 10 bytes, a media item of 5 and a plain container whose children
     * are 3 and 4 give 22; special groups add getSize regardless of isSizeKnown, and every child
     * of a plain container is cast to MediaItem.
     */
    public long getTotalSize()
    {
        long l = 0L;

        Iterator iterator = items.iterator();
        while(iterator.hasNext())
        {
            ContentItem item = (ContentItem)iterator.next();
            if(item instanceof FileFolder)
                l += ((FileFolder)item).getSize();
            else
            if(item instanceof MediaItem)
                l += ((MediaItem)item).getSize();
            else
            if(item instanceof ContentContainer)
            {
                if(item instanceof GiftSpecialGroup)
                    l += ((GiftSpecialGroup)item).getSize();
                else
                {
                    MediaItem mediaitem;
                    for(Iterator iterator1 = ((ContentContainer)item).getChildren().iterator(); iterator1.hasNext(); l += mediaitem.getSize())
                        mediaitem = (MediaItem)iterator1.next();

                }
            }
        }

        return l;
    }

    public void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemViewHolder2 holder;
        // New rows inflate the item layout and cache their views in a holder stored as the view
        // tag; recycled rows reuse that holder.
        if(convertView == null)
        {
            holder = new ItemViewHolder2(this);
            convertView = View.inflate(mContext, ResourceHelper.getResourceId(mContext, "layout", "anyshare_gift_box_item"), null);
            int nameId = ResourceHelper.getResourceId(mContext, "id", "child_item_name");
            holder.nameView = (TextView)convertView.findViewById(nameId);
            int sizeId = ResourceHelper.getResourceId(mContext, "id", "child_item_size");
            holder.sizeView = (TextView)convertView.findViewById(sizeId);
            int deleteId = ResourceHelper.getResourceId(mContext, "id", "child_item_del");
            holder.deleteView = (ImageView)convertView.findViewById(deleteId);
            int iconId = ResourceHelper.getResourceId(mContext, "id", "child_item_icon");
            holder.thumbnail = (ImageView)convertView.findViewById(iconId);
            convertView.setTag(holder);
        } else
        {
            holder = (ItemViewHolder2)convertView.getTag();
        }
        // A position past the end leaves a recycled row's old content unchanged.
        if(position < items.size())
        {
            // Recorded so a pending ItemSizeLoader can tell whether this holder has moved on to
            // another row.
            holder.position = position;
            ContentItem contentitem = (ContentItem)items.get(position);
            holder.setName(contentitem.getName());
            holder.item = contentitem;
            // App folders of type APP show their category heading instead of their title.
            if((contentitem instanceof AppFolder) && contentitem.getContentType() == ContentType.APP)
                holder.nameView.setText(getGroupName(((AppFolder)contentitem).getCategory()));
            else
                holder.nameView.setText(contentitem.getTitle());
            holder.thumbnail.setImageDrawable(getItemIcon(contentitem));
            // Stays 0 for a special group whose size is not yet known, so that row shows a zero
            // size.
            long l2 = 0L;
            if(contentitem instanceof FileFolder)
            {
                FileFolder folderchild = (FileFolder)contentitem;
                // Hidden until the background size arrives, so a recycled row never shows the
                // previous item's size.
                holder.sizeView.setVisibility(8);
                loadItemSize(holder, folderchild);
            } else
            if(contentitem instanceof MediaItem)
            {
                showSize(holder, ((MediaItem)contentitem).getSize());
                // Media rows also start a thumbnail load through the shared session, using the
                // view mode set by scrolling.
                ShareSession.getInstance().loadImage(holder, source, (MediaItem)contentitem, new ImageLoadCallback(holder), viewMode);
            } else
            if(contentitem instanceof ContentContainer)
            {
                if(contentitem instanceof GiftSpecialGroup)
                {
                    GiftSpecialGroup giftspecialgroup = (GiftSpecialGroup)contentitem;
                    if(giftspecialgroup.isSizeKnown())
                        l2 = giftspecialgroup.getSize();
                } else
                {
                    MediaItem mediaitem;
                    for(Iterator iterator = ((ContentContainer)contentitem).getChildren().iterator(); iterator.hasNext(); l2 += mediaitem.getSize())
                        mediaitem = (MediaItem)iterator.next();
                }
                showSize(holder, l2);
            } else
            {
                Preconditions.assertFail("GiftBox: item type error!");
            }
            // A new listener is attached on each bind so the delete button always refers to the
            // item currently shown.
            holder.deleteView.setOnClickListener(new ItemDeleteClickListener(this, contentitem));
        }
        return convertView;
    }

    /**
     * Receives delete taps from rows; while null, taps do nothing.
     */
    ItemListener2 itemListener;
}
