/*
 * Shows the gift box contents as a full-screen overlay window added through the WindowManager,
 * backed by a GiftBoxAdapter. The overlay exists only from enterSelection until
 * removeFloatingView: rootView and titleView are non-null exactly then, isSelecting reports it,
 * and title refreshes are skipped otherwise. Adding a plain container first drops its children
 * that were listed on their own, and removing a media item splits any group that holds it into its
 * remaining children. Row delete taps come back through ItemClickForwarder to removeItem and then
 * reach the GiftBoxListener.
 */
package com.lenovo.anyshare;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GiftBoxFloatingView implements GiftBoxBrowser {
    public GiftBoxFloatingView(FragmentActivity activity)
    {
        windowManager = null;
        layoutParams = null;
        items = new ArrayList();
        itemListener = new ItemClickForwarder(this);
        this.activity = activity;
        adapter = new GiftBoxAdapter(activity, ((List) (items)));
        adapter.setItemListener(itemListener);
        // "window" is Context.WINDOW_SERVICE; enterSelection fetches the manager again before
        // adding the view.
        windowManager = (WindowManager)this.activity.getSystemService("window");
    }

    // Removes the item itself, or breaks up each group containing it and keeps the group's other children
    private void removeFromGroups(MediaItem mediaitem)
    {
        // Iterates over a copy because adapter.removeItem and addItem change the list that getData
        // returns; for example, if group G holds A, B and C and A is removed, G leaves the list
        // and B and C are added as single items.
        ArrayList arraylist = new ArrayList();
        arraylist.addAll(getData());
        Iterator iterator = arraylist.iterator();
        while(iterator.hasNext())
        {
            ContentItem contentitem = (ContentItem)iterator.next();
            if(contentitem.equals(mediaitem))
            {
                adapter.removeItem(mediaitem);
                continue;
            }
            if(contentitem instanceof ContentContainer)
            {
                ContentContainer contentcontainer = (ContentContainer)contentitem;
                if(contentcontainer.getChildren().contains(mediaitem))
                {
                    adapter.removeItem(contentcontainer);
                    Iterator iterator1 = contentcontainer.getChildren().iterator();
                    while(iterator1.hasNext())
                    {
                        MediaItem child = (MediaItem)iterator1.next();
                        if(!child.equals(mediaitem))
                            adapter.addItem(child);
                    }
                }
            }
        }
    }

    private void removeFloatingView()
    {
        if(rootView != null)
        {
            // Acts only while the overlay is shown, so a second call does nothing; clearing
            // titleView stops later title tasks from writing to a detached view.
            windowManager.removeView(rootView);
            rootView = null;
            titleView = null;
        }
    }

    private void updateTitle()
    {
        // The size is summed in a task; with no overlay the title is not recomputed.
        if(titleView != null)
            TaskExecutor.execute(new FloatingTitleUpdater(this));
    }

    @Override
    public void addItem(ContentItem item)
    {
        // Special groups are added as they are; for a plain container, its children that are
        // already listed on their own are removed first so they do not appear twice.
        if((item instanceof ContentContainer) && !(item instanceof GiftSpecialGroup))
        {
            ArrayList arraylist = new ArrayList();
            // Copied because adapter.removeItem changes the list being scanned.
            arraylist.addAll(getData());
            Iterator iterator = arraylist.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                ContentItem contentitem = (ContentItem)iterator.next();
                if((contentitem instanceof MediaItem) && ((ContentContainer)item).getChildren().contains(contentitem))
                    adapter.removeItem(contentitem);
            } while(true);
        }
        adapter.addItem(item);
        // adapter.addItem refreshes only when something was added; this call refreshes even for a
        // duplicate.
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public void clearItems()
    {
        adapter.clearItems();
        updateTitle();
        // Clearing also closes the overlay.
        exitSelection();
    }

    public void close()
    {
        removeFloatingView();
    }

    @Override
    public void enterSelection()
    {
        // Does nothing if the overlay is already shown, so repeated calls add only one window.
        if(rootView == null)
        {
            rootView = LayoutInflater.from(activity).inflate(ResourceHelper.getResourceId(activity, "layout", "anyshare_gift_box_opened_floating"), null);
            // A tap on the backdrop closes the overlay.
            rootView.setOnClickListener(new FloatingRootClickListener(this));
            int clearId = ResourceHelper.getResourceId(activity, "id", "gift_clear");
            rootView.findViewById(clearId).setOnClickListener(new ClearButtonClickListener(this));
            int listId = ResourceHelper.getResourceId(activity, "id", "gift_list");
            ListView listView = (ListView)rootView.findViewById(listId);
            // The scroll state sets the adapter's image loading mode.
            listView.setOnScrollListener(new FloatingScrollListener(this));
            listView.setAdapter(adapter);
            int titleId = ResourceHelper.getResourceId(activity, "id", "gift_title");
            titleView = (TextView)rootView.findViewById(titleId);
            layoutParams = new android.view.WindowManager.LayoutParams();
            // 2002 is TYPE_PHONE, 8 adds FLAG_NOT_FOCUSABLE to the existing flags, 51 is top-left
            // gravity, width and height of -1 are MATCH_PARENT so the overlay fills the screen,
            // and format 1 is PixelFormat.RGBA_8888.
            layoutParams.type = 2002;
            layoutParams.flags = 8 | layoutParams.flags;
            layoutParams.gravity = 51;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = -1;
            layoutParams.height = -1;
            layoutParams.format = 1;
            windowManager = (WindowManager)activity.getSystemService("window");
            windowManager.addView(rootView, layoutParams);
            // The title is filled in only after the overlay and its title view exist.
            updateTitle();
        }
    }

    @Override
    public void exitSelection()
    {
        removeFloatingView();
    }

    @Override
    public int getCount()
    {
        return adapter.getCount();
    }

    @Override
    public List getData()
    {
        return adapter.getItems2();
    }

    @Override
    public boolean isSelecting()
    {
        boolean flag;
        if(rootView != null)
            flag = true;
        else
            flag = false;
        return flag;
    }

    @Override
    public void removeItem(ContentItem item)
    {
        // A media item is removed on its own or split out of groups, and a special group is
        // removed as one unit. A plain container is removed together with each of its children,
        // which also splits any other group sharing such a child; any other type trips an
        // assertion.
        if(item instanceof MediaItem)
        {
            removeFromGroups((MediaItem)item);
        } else
        if(item instanceof ContentContainer)
        {
            if(item instanceof GiftSpecialGroup)
            {
                adapter.removeItem(item);
            } else
            {
                adapter.removeItem(item);
                Iterator iterator = ((ContentContainer)item).getChildren().iterator();
                while(iterator.hasNext()) 
                {
                    MediaItem mediaitem = (MediaItem)iterator.next();
                    removeFromGroups(mediaitem);
                }
            }
        } else
        {
            Preconditions.assertFail("FloatingGiftBoxNot support format!");
        }
        adapter.notifyDataSetChanged();
        updateTitle();
        // Removing the last item closes the overlay.
        if(adapter.getCount() == 0)
            exitSelection();
    }

    @Override
    public void setGiftBoxListener(GiftBoxListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setItems(List items)
    {
        MediaItem mediaitem;
        // Each element is cast to MediaItem and appended to the current contents; duplicates are
        // skipped by adapter.addItem.
        for(Iterator iterator = items.iterator(); iterator.hasNext(); adapter.addItem(mediaitem))
        {
            mediaitem = (MediaItem)iterator.next();
        }

        adapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public void setSource(ThumbnailLoader dataSource)
    {
        adapter.setSource(dataSource);
    }

    @Override
    public void setType(ContentType type)
    {
        // Removes every item whose content type equals type; matches are collected in one pass and
        // removed in a second.
        ArrayList arraylist = new ArrayList();
        Iterator iterator = adapter.getItems().iterator();
        while(iterator.hasNext()) 
        {
            ContentItem contentitem = (ContentItem)iterator.next();
            if(contentitem.getContentType().equals(type))
                arraylist.add(contentitem);
        }
        Iterator removeIterator = arraylist.iterator();
        while(removeIterator.hasNext())
        {
            ContentItem contentitem = (ContentItem)removeIterator.next();
            if(contentitem.getContentType().equals(type))
                adapter.removeItem(contentitem);
        }
        updateTitle();
    }

    @Override
    public void showGiftBox()
    {
        // Showing the gift box removes the overlay.
        removeFloatingView();
    }

    @Override
    public void hideGiftBox()
    {
    }
    private WindowManager windowManager;
    private android.view.WindowManager.LayoutParams layoutParams;
    /**
     * Non-null exactly while the overlay window is attached.
     */
    private View rootView;
    /**
     * Set and cleared together with rootView; FloatingTitleUpdater checks it before writing.
     */
    TextView titleView;
    GiftBoxAdapter adapter;
    FragmentActivity activity;
    private List items;
    private ItemListener2 itemListener;
    /**
     * Notified of closes and picked items; may be null.
     */
    GiftBoxListener listener;

}
