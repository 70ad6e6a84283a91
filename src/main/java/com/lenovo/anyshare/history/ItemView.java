/*
 * One history list row that holds five alternative sub-layouts built over a single inflated tree
 * and shows one of them at a time. setup picks the message or the default layout, while
 * showProgress, showCompleted and showSplit switch to one of the other three without calling setup
 * on it. The layout chosen last becomes currentView, and every interface method except getRootView
 * is forwarded to it.
 */
package com.lenovo.anyshare.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lenovo.anyshare.HistoryItemView;
import com.lenovo.anyshare.HistoryItemView2;
import com.lenovo.anyshare.FooterViewHolder;
import com.lenovo.anyshare.HistoryItemView3;
import com.lenovo.anyshare.ItemActionListener2;
import com.lenovo.anyshare.PaddingItemView;
import com.lenovo.anyshare.HistoryRecord;
import com.lenovo.anyshare.ItemFooterView;
import com.lenovo.anyshare.ResourceHelper;

import java.util.Observable;

/**
 * 历史记录Item view
 */
public class ItemView extends FrameLayout implements HistoryItemView3
{
    /**
     * With attachToRoot true, inflate returns the root it was given, so this field holds this
     * ItemView itself rather than the layout's top child.
     */
    private View rootView;
    private Context context;
    private LayoutInflater inflater;

    private HistoryItemView2 defaultLayout;
    private HistoryItemView chatLayout;
    private FooterViewHolder progressLayout;
    private ItemFooterView completedLayout;
    private PaddingItemView splitLayout;

    /**
     * Null until setup or a show method runs. Every delegating method below dereferences it,
     * so calling one first throws.
     */
    private HistoryItemView3 currentView;

    public ItemView(Context context)
    {
        super(context);
        initLayouts(context);
    }

    public ItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayouts(context);
    }

    /**
     * All five holders are created here from the same rootView, before any show or setup call can
     * select one.
     */
    private void initLayouts(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(ResourceHelper
                .getIdentifier(context, "layout", "anyshare_history_item"), this, true);

        defaultLayout = new HistoryItemView2(context, rootView);
        chatLayout = new HistoryItemView(context, rootView);
        progressLayout = new FooterViewHolder(context,
                rootView);
        completedLayout = new ItemFooterView(context,
                rootView);
        splitLayout = new PaddingItemView(context,
                rootView);
    }

    public void showProgress()
    {
        currentView = progressLayout;
        // Each show method hides the other four; the progress holder is switched through
        // setFooterVisibility while the rest use setVisibility.
        progressLayout.setFooterVisibility(View.VISIBLE);
        chatLayout.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.GONE);
        completedLayout.setVisibility(View.GONE);
        splitLayout.setVisibility(View.GONE);
    }

    @Override
    public void setShareItem(HistoryRecord value)
    {
        currentView.setShareItem(value);

    }

    @Override
    public void setup(boolean isReceive, boolean isMessage,
            ItemActionListener2 itemListener)
    {
        // A message selects chatLayout, otherwise defaultLayout. setup is then forwarded to
        // the chosen layout only.
        if (isMessage)
        {
            currentView = chatLayout;
            chatLayout.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);
            progressLayout.setFooterVisibility(View.GONE);
            completedLayout.setVisibility(View.GONE);
            splitLayout.setVisibility(View.GONE);
        }
        else
        {
            currentView = defaultLayout;
            chatLayout.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.VISIBLE);
            progressLayout.setFooterVisibility(View.GONE);
            completedLayout.setVisibility(View.GONE);
            splitLayout.setVisibility(View.GONE);
        }

        currentView.setup(isReceive, isMessage, itemListener);
    }

    public void showCompleted()
    {
        currentView = completedLayout;
        progressLayout.setFooterVisibility(View.GONE);
        chatLayout.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.GONE);
        completedLayout.setVisibility(View.VISIBLE);
        splitLayout.setVisibility(View.GONE);
    }

    public void showSplit()
    {
        currentView = splitLayout;
        progressLayout.setFooterVisibility(View.GONE);
        chatLayout.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.GONE);
        completedLayout.setVisibility(View.GONE);
        splitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public float getLayoutHeight()
    {
        return currentView.getLayoutHeight();
    }

    @Override
    public int getPosition()
    {
        return currentView.getPosition();
    }

    @Override
    public View getRootView()
    {
        // Overrides View.getRootView to return the inflated root, which is this row, instead of
        // the topmost view of the window.
        return rootView;
    }

    @Override
    public HistoryRecord getShareItem()
    {
        return currentView.getShareItem();
    }

    @Override
    public float getSpliterHeight()
    {
        return currentView.getSpliterHeight();
    }

    @Override
    public void setPosition(int value)
    {
        currentView.setPosition(value);
    }

    @Override
    public void update(Observable observable, Object value)
    {
        // Observer updates reach only the holder chosen last.
        currentView.update(observable, value);
    }

}
