package com.lenovo.anyshare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lenovo.anyshare.history.ItemView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The history list: the records of the history store, oldest first, loaded in pages by
 * HistoryLoadTask, grouped by direction, peer and day.
 */
public class HistoryListAdapter extends BaseAdapter {
    private final Context context;
    private final ItemActionListener2 listener;
    final ShareManager dataSource = ShareManager.getInstance();
    final List<HistoryRecord> items = new ArrayList<HistoryRecord>();
    int offset;
    boolean hasMore;

    public HistoryListAdapter(Context context, ItemActionListener2 listener) {
        this.context = context;
        this.listener = listener;
        reload();
    }

    /** Starts over from the first page of the store. */
    public void reload() {
        items.clear();
        offset = 0;
        hasMore = false;
        items.add(new HistoryPlaceholderItem(null, HistoryItemType.HISTORY_PADDING));
        notifyDataSetChanged();
        TaskExecutor.execute(new HistoryLoadTask(this));
    }

    /** Two records are in one group when they went the same way, with the same peer, on the same day. */
    public static boolean isSameGroup(HistoryRecord a, HistoryRecord b) {
        if (a == null || b == null || a.getContent() == null || b.getContent() == null) {
            return false;
        }
        ContentSource2 x = a.getContent();
        ContentSource2 y = b.getContent();
        return x.getDirection() == y.getDirection() && String.valueOf(x.getTypeName()).equals(String.valueOf(y.getTypeName()))
                && dayOf(x.getTime()) == dayOf(y.getTime());
    }

    private static long dayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void notifyDataSetChanged() {
        HistoryRecord prior = null;
        for (HistoryRecord record : items) {
            if (record.getContent() != null) {
                record.setDivided(!isSameGroup(record, prior));
                prior = record;
            }
        }
        super.notifyDataSetChanged();
    }

    public HistoryRecord getRecord(ContentSource2 content) {
        for (HistoryRecord record : items) {
            ContentSource2 c = record.getContent();
            if (c != null && (c == content || c.getId().equals(content.getId()))) {
                return record;
            }
        }
        return null;
    }

    public void add(HistoryRecord record) {
        items.add(record);
        notifyDataSetChanged();
    }

    public void removeItem(HistoryRecord record) {
        items.remove(record);
        notifyDataSetChanged();
    }

    public HistoryRecord getItemAt(int position) {
        return items.get(position);
    }

    public int getFirstPosition() {
        return 0;
    }

    public int getLastPosition() {
        return items.size() - 1;
    }

    /** True when no record is listed; placeholder rows do not count. */
    @Override
    public boolean isEmpty() {
        for (HistoryRecord record : items) {
            if (record.getContent() != null) {
                return false;
            }
        }
        return true;
    }

    /** A row leaving the screen stops watching its record. */
    public void recycleView(View view) {
        if (view instanceof HistoryItemView3 && ((HistoryItemView3) view).getShareItem() != null) {
            ((HistoryItemView3) view).getShareItem().deleteObserver((HistoryItemView3) view);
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
        return position;
    }

    /**
     * A record's row is history/ItemView: the chat row for a message, the common row for a file,
     * set up for its direction and watching the record. Placeholders show the more, tip or padding row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HistoryRecord record = items.get(position);
        ItemView row;
        if (convertView instanceof ItemView) {
            row = (ItemView) convertView;
            recycleView(row);
        } else {
            row = new ItemView(context);
        }
        final ContentSource2 content = record.getContent();
        if (content == null) {
            HistoryItemType type = ((HistoryPlaceholderItem) record).getType();
            if (type == HistoryItemType.HISTORY_MORE) {
                row.showProgress();
                if (hasMore) {
                    hasMore = false;
                    TaskExecutor.execute(new HistoryLoadTask(this));
                }
            } else if (type == HistoryItemType.HISTORY_TIP) {
                row.showCompleted();
            } else {
                row.showSplit();
            }
            row.setPosition(position);
            return row;
        }
        row.setup(content.getDirection() == TransferDirection.RECEIVE, content.getText() != null, listener);
        row.setPosition(position);
        row.setShareItem(record);
        record.addObserver(row);
        return row;
    }
}
