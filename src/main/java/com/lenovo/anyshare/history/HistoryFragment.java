/*
 * Shows the transfer history list and keeps it in step with transfers. onViewCreated binds the
 * views, creates the adapter, registers the clear broadcast receiver and schedules
 * HistoryRefreshTask; onDataReady attaches the send and receive listeners to the first service
 * entry, and onDestroy detaches them and unregisters the receiver. Progress and result callbacks
 * find the matching record in historyAdapter by its content and update it, ignoring content that
 * has no record. Row actions such as resend, refresh and removal become calls on the share
 * listener or tasks on TaskExecutor.
 */
package com.lenovo.anyshare.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.anyshare.BaseFragment2;
import com.lenovo.anyshare.HistoryListAdapter;
import com.lenovo.anyshare.ScrapRecycleListener3;
import com.lenovo.anyshare.HistoryRemoveAnimator;
import com.lenovo.anyshare.HistoryRefreshTask;
import com.lenovo.anyshare.HistoryShareListener;
import com.lenovo.anyshare.HistorySendListener;
import com.lenovo.anyshare.HistoryAddItemsTask;
import com.lenovo.anyshare.HistoryEmptyUpdateTask;
import com.lenovo.anyshare.HistoryBroadcastReceiver;
import com.lenovo.anyshare.HistoryVisibilityTask;
import com.lenovo.anyshare.HistoryItemView3;
import com.lenovo.anyshare.ItemActionListener2;
import com.lenovo.anyshare.HistoryRecord;
import com.lenovo.anyshare.AccountProfile;
import com.lenovo.anyshare.ShareSession;
import com.lenovo.anyshare.ResourceHelper;
import com.lenovo.anyshare.SendListener;
import com.lenovo.anyshare.ReceiveListener;
import com.lenovo.anyshare.ContentSource2;
import com.lenovo.anyshare.TransferCollection;
import com.lenovo.anyshare.TransferItem2;
import com.lenovo.anyshare.ContentKind;
import com.lenovo.anyshare.TransferDirection;
import com.lenovo.anyshare.TransferState;
import com.lenovo.anyshare.FileInfo;
import com.lenovo.anyshare.ShareManager;
import com.lenovo.anyshare.TransferException;
import com.lenovo.anyshare.ShareListener;
import com.lenovo.anyshare.SupportedTypes;
import com.lenovo.anyshare.Preconditions;
import com.lenovo.anyshare.Logger;
import com.lenovo.anyshare.SizeFormatter;
import com.lenovo.anyshare.DeviceMemory;
import com.lenovo.anyshare.TaskExecutor;
import com.lenovo.anyshare.MediaItem;

import java.util.Collection;
import java.util.Iterator;

/**
 * 历史记录Fragment
 */
public class HistoryFragment extends BaseFragment2 implements
        ItemActionListener2
{
    /** 上下文 */
    private Context viewContext;

    private FrameLayout historyInfoLayout;
    /** 用户信息显示 */
    private TextView userInfoView;
    /** 无历史记录时显示 */
    private TextView emptyView;
    /** 占位视图 */
    private View placeholderView;
    /** 历史记录列表 */
    private ListView historyListView;
    /** 加载进度条 */
    private ProgressBar loadingBar;
    /** 历史记录列表数据适配器 */
    private HistoryListAdapter historyAdapter;
    /**
     * Starts true and is not changed anywhere in this class; read through isAutoRefresh.
     */
    private boolean autoRefresh = true;
    /**
     * Set through setClearing, which HistoryActivity calls with true in onCreate, and read through
     * isClearing.
     */
    private boolean clearing = false;

    /** 发送监听器实例 */
    private SendListener sendListener = new HistoryShareListener(this);
    /** 接收监听器实例 */
    private ReceiveListener receiveListener = new HistorySendListener(this);

    /**
     * 广播接收 历史记录 清除情况
     */
    private BroadcastReceiver clearReceiver = new HistoryBroadcastReceiver(
            this);

    public static HistoryListAdapter getHistoryAdapter(
            HistoryFragment historyFragment)
    {
        return historyFragment.historyAdapter;
    }

    /** 更新传输进度回调 */
    public static void updateProgress(HistoryFragment historyFragment,
            ContentSource2 contentSource2, long position, long duration)
    {
        historyFragment.updateItemProgress(contentSource2, position,
                duration);
    }

    public static void onTransferResult(HistoryFragment historyFragment,
            ContentSource2 contentSource2, boolean success,
            TransferException transferException, boolean fromRequest)
    {
        historyFragment
                .handleResult(contentSource2, success,
                        transferException, fromRequest);
    }

    public static void resendItems(HistoryFragment historyFragment,
            Collection transferItems)
    {
        historyFragment.resend(transferItems);
    }

    /**
     * 更新item的进度条显示
     * @param contentSource2  代表一条 文件传输历史 记录
     * @param position 当前位置
     * @param duration 总长度
     */
    private void updateItemProgress(ContentSource2 contentSource2, long position,
            long duration)
    {
        // contentSource2 must not be null; progress for content that has no record in the adapter
        // is dropped.
        Preconditions.checkNotNull(contentSource2);

        HistoryRecord historyRecord = this.historyAdapter
                .getRecord(contentSource2);
        //更新HistoryItemView 的进度条
        if (historyRecord != null)
        {
            // position and duration reach the record unchanged.
            historyRecord.setProgress(position, duration);
        }
    }

    /**
     * 处理传输结果
     * @param contentSource2 传输内容
     * @param result 传输状态 成功 或者 失败
     * @param exception 异常
     * @param fromRequest 为true时不修改传输状态
     */
    private void handleResult(ContentSource2 contentSource2, boolean result,
            TransferException exception, boolean fromRequest)
    {
        // content is used only in the debug log: an item uses its media name, or its file name
        // when there is no media item, and any other kind uses its collection's name.
        String content = null;
        //获取传输文件名
        if (contentSource2.getKind() == ContentKind.ITEM)
        {
            MediaItem mediaItem = contentSource2.getItem();
            if (mediaItem == null)
            {
                content = contentSource2.getFileName();
            }
            else
            {
                content = mediaItem.getName();
            }
        }
        else
        {
            content = contentSource2.getCollection().getName();
        }
        Logger.debug("HistoryFragment", "result:" + (result ? "success" : "failed")
                + " content: " + content);
        //获取 历史传输记录
        HistoryRecord historyRecord = this.historyAdapter
                .getRecord(contentSource2);
        // The log line is written before this check, so results for content without a record are
        // still logged.
        if (historyRecord == null)
        {
            return;
        }

        // When fromRequest is true the stored state is left as it is and only the record callback
        // runs; otherwise the state becomes COMPLETED or ERROR before the callback.
        if (!fromRequest)
        {
            if (result)
            {
                historyRecord.getContent().setState(TransferState.COMPLETED);
            }
            else
            {
                historyRecord.getContent().setState(TransferState.ERROR);
            }

        }
        // 按传输结果更新记录
        if (result)
        {
            historyRecord.onCompleted(fromRequest);
        }
        else
        {
            historyRecord.onFailed(fromRequest, exception);
        }
        // Queued after every result that has a record, whether it succeeded or failed.
        TaskExecutor.execute(new HistoryEmptyUpdateTask(this));
    }

    /**
     * 异步添加条目
     */
    private void resend(Collection transferItems)
    {
        // Fails on null or empty input; the items are added by HistoryAddItemsTask rather than
        // within this call.
        Preconditions.checkArgument((transferItems != null) && (!transferItems.isEmpty()));
        TaskExecutor.execute(new HistoryAddItemsTask(this, transferItems));
    }

    /**
     * Linear scan of SupportedTypes.getTypes() comparing fileTypeName with each FileInfo name. An
     * empty list gives false, and a null fileTypeName throws on equals once the list has an entry.
     * Example: types named a, b and c with input b return true on the second pass.
     */
    private boolean containsTypeName(String fileTypeName)
    {
        Iterator iterator = SupportedTypes.getTypes().iterator();
        FileInfo fileInfo;
        do
        {
            if (!iterator.hasNext())
            {
                return false;
            }
            fileInfo = (FileInfo) iterator.next();
        } while (!fileTypeName.equals(fileInfo.name));
        return true;
    }

    public static boolean isAutoRefresh(HistoryFragment historyFragment)
    {
        return historyFragment.autoRefresh;
    }

    public static ListView getListView(HistoryFragment historyFragment)
    {
        return historyFragment.historyListView;
    }

    private void scheduleRefresh()
    {
        // Called once at the end of onViewCreated, with 0 and 500 as the scheduling arguments.
        TaskExecutor.execute(new HistoryRefreshTask(this), 0L, 500L);
    }

    public static ProgressBar getLoadingBar(HistoryFragment historyFragment)
    {
        return historyFragment.loadingBar;
    }


    private void updateUserInfo()
    {
        // Both directions are read from the shared ShareManager and summed, so total is always
        // send plus receive.
        long sendBytes = ShareManager.getInstance().getTransferredSize(TransferDirection.SEND);
        long receiveBytes = ShareManager.getInstance().getTransferredSize(TransferDirection.RECEIVE);
        long totalBytes = sendBytes + receiveBytes;
        String total = SizeFormatter.format(totalBytes);
        String send = SizeFormatter.format(sendBytes);
        String receive = SizeFormatter.format(receiveBytes);
        String text;
        // The threshold is 500 * 1024 * 1024 = 524,288,000 bytes: below it the first template is
        // used, at or above it the second, and both get total, send and receive in that order.
        if (totalBytes < 500 * 1024 * 1024)
        {
            text = getString(ResourceHelper.getIdentifier(viewContext,
                            "string", "apexpress_history_user_info_1"), total, send,
                    receive);
        }
        else
        {
            text = getString(
                    ResourceHelper.getIdentifier(viewContext,
                            "string", "apexpress_history_user_info_2"), total, send,
                    receive);
        }

        SpannableString spannableString = new SpannableString(text);

        // Each search starts after the end of the previous match, so equal texts map to separate
        // occurrences: with nothing received, total and send format alike and the send span still
        // lands on the second one. The templates must show the three values in this order, because
        // a value that is not found gives -1 and setSpan rejects that range.
        int totalStart = text.indexOf(total);
        spannableString.setSpan(
                new ForegroundColorSpan(0xff00caec), totalStart, totalStart
                        + total.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int sendStart = text.indexOf(send, totalStart + total.length());
        spannableString.setSpan(
                new ForegroundColorSpan(0xff00caec), sendStart,
                sendStart + send.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int receiveStart = text.indexOf(receive, sendStart + send.length());
        spannableString.setSpan(
                new ForegroundColorSpan(0xff00caec), receiveStart,
                receiveStart + receive.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        userInfoView.setText(spannableString);

    }

    public static View getPlaceholderView(HistoryFragment historyFragment)
    {
        return historyFragment.placeholderView;
    }

    public static TextView getEmptyView(HistoryFragment historyFragment)
    {
        return historyFragment.emptyView;
    }

    public static void refreshUserInfo(HistoryFragment historyFragment)
    {
        historyFragment.updateUserInfo();
    }

    public static AccountProfile getService(HistoryFragment historyFragment)
    {
        return historyFragment.service;
    }

    public static FrameLayout getHistoryInfoLayout(
            HistoryFragment historyFragment)
    {
        return historyFragment.historyInfoLayout;
    }

    public static boolean isClearing(HistoryFragment historyFragment)
    {
        return historyFragment.clearing;
    }

    @Override
    public void onDataReady()
    {
        // The first service entry is cast to ShareListener; refreshItem, onItemResend and
        // onDestroy use the same lookup.
        ShareListener shareListener = (ShareListener) service
                .get(0);
        // Both registrations are undone in onDestroy.
        shareListener.addSendListener(sendListener);
        shareListener.addReceiveListener(receiveListener);
    }

    @Override
    public void onItemUpdate(HistoryItemView3 itemView, boolean removeFile)
    {
        // Row removal, with or without the file, is handed to HistoryRemoveAnimator through
        // TaskExecutor.
        TaskExecutor.execute(new HistoryRemoveAnimator(this, itemView, removeFile));
    }


    /**
     * 按传输方向重新发起该记录
     *
     * @param historyRecord the HistoryItem
     */
    public void refreshItem(HistoryRecord historyRecord)
    {
        ShareListener shareListener = (ShareListener) service
                .get(0);
        // Received records call onError with the content id; records in any other direction call
        // onMessage with the id and type name.
        if (historyRecord.getContent().getDirection() == TransferDirection.RECEIVE)
        {
            shareListener.onError(historyRecord.getContent()
                    .getId());
        }
        else
        {
            shareListener
                    .onMessage(historyRecord.getContent().getId(), historyRecord
                            .getContent().getTypeName());
        }

    }

    public void setLoading(boolean hasItems)
    {
        // The visibility change runs as a task rather than within this call.
        TaskExecutor.execute(new HistoryVisibilityTask(this,
                hasItems));
    }

    public void refreshList()
    {
        // 刷新 历史记录 UI列表
        this.historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemResend(HistoryRecord historyRecord)
    {
        ContentSource2 contentSource2 = historyRecord.getContent();
        // An unsupported type name shows a short toast with the display name, and nothing is
        // resent.
        if (containsTypeName(contentSource2.getTypeName()))
        {
            ShareListener shareListener = (ShareListener) service
                    .get(0);
            //如果当前contentSource2是item，调用重发方法
            if (contentSource2.getKind() == ContentKind.ITEM)
            {
                // Items are resent through onTransferUpdated and collections through
                // onTransferStarted; a kind that is neither does nothing.
                shareListener.onTransferUpdated(
                        (TransferItem2) contentSource2,
                        contentSource2.getTypeName());
            }
            else
            //否则表示是collection
            {
                if (contentSource2.getKind() == ContentKind.COLLECTION)
                {
                    shareListener.onTransferStarted(
                            (TransferCollection) contentSource2,
                            contentSource2.getTypeName());
                }

            }
        }
        else
        {
            Toast.makeText(viewContext,
                    viewContext.getString(ResourceHelper.getIdentifier(viewContext,
                                    "string", "history_toast_resend_failed"), contentSource2.getDisplayName()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void setClearing(boolean enabled)
    {
        clearing = enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        //加载历史记录布局
        View view = inflater.inflate(ResourceHelper.getIdentifier(getActivity(),
                        "layout", "anyshare_fragment_history"), container,
                false);
        // viewContext is set again in onViewCreated from the same view.
        viewContext = view.getContext();
        return view;
    }


    @Override
    public void onDestroy()
    {
        //注销Listener
        ShareListener shareListener = (ShareListener) service
                .get(0);
        // Detaches the listeners added in onDataReady. The clear receiver registered in
        // onViewCreated is then removed through the same viewContext, and the share session is
        // released before the superclass runs its own teardown.
        shareListener.removeSendListener(sendListener);
        shareListener.removeReceiveListener(receiveListener);

        //注销广播
        viewContext.unregisterReceiver(clearReceiver);
        ShareSession.getInstance().release();

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        viewContext = view.getContext();

        // 获取界面上的相关控件
        historyInfoLayout = (FrameLayout) view.findViewById(ResourceHelper.getIdentifier(viewContext, "id", "historyinfo"));
        userInfoView = (TextView) view.findViewById(ResourceHelper.getIdentifier(viewContext, "id", "userinfo"));
        emptyView = (TextView) view.findViewById(ResourceHelper.getIdentifier(viewContext, "id", "no_history"));
        historyListView = (ListView) view.findViewById(ResourceHelper.getIdentifier(viewContext, "id", "interactive_list"));
        loadingBar = (ProgressBar) view.findViewById(ResourceHelper.getIdentifier(viewContext, "id", "progressBarLoading"));
        placeholderView = view.findViewById(ResourceHelper.getIdentifier(viewContext, "id", "notused"));


        // The adapter is built with this fragment as its second argument; its getRecord is how the
        // progress and result callbacks find records.
        historyAdapter = new HistoryListAdapter(getActivity(), this);
        historyListView.setAdapter(historyAdapter);

        // 内存较小时关闭列表绘制缓存
        if ( DeviceMemory.getTotalMemory() < 750L)
        {
            // When DeviceMemory.getTotalMemory() is below 750, the list's drawing caches are
            // turned off and fast scroll is turned on.
            historyListView.setDrawingCacheEnabled(false);
            historyListView.setAlwaysDrawnWithCacheEnabled(false);
            historyListView.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
            historyListView.setFastScrollEnabled(true);
        }

        // Recycled rows go to ScrapRecycleListener3, which is built with this fragment.
        historyListView.setRecyclerListener(new ScrapRecycleListener3(this));
        // The loading bar starts visible and is raised above its siblings; setLoading later
        // changes visibility through a task.
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.bringToFront();

        IntentFilter intentFilter = new IntentFilter();
        // The receiver matches only this one action, and onDestroy unregisters it.
        intentFilter.addAction("com.lenovo.anyshare.intent.CLEARHISTORY");
        viewContext.registerReceiver(clearReceiver, intentFilter);
        // Scheduled last, after every view, the adapter and the receiver are in place.
        scheduleRefresh();
    }
}
