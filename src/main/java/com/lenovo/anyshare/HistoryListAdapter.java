package com.lenovo.anyshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The history list: the records of the history store, oldest first, loaded in pages by
 * HistoryLoadTask, grouped by direction, peer and day. A record's row opens its file.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HistoryRecord record = items.get(position);
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        final ContentSource2 content = record.getContent();
        if (content == null) {
            row.setText(null);
            row.setOnClickListener(null);
            if (((HistoryPlaceholderItem) record).getType() == HistoryItemType.HISTORY_MORE && hasMore) {
                hasMore = false;
                TaskExecutor.execute(new HistoryLoadTask(this));
            }
            return row;
        }
        row.setText(context.getString(ResourceHelper.getId(context, "string",
                content.getDirection() == TransferDirection.SEND ? "anyshare_history_send_prefix"
                        : "anyshare_history_receive_prefix"), record.getNickname()) + " " + content.getName());
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFile(content);
            }
        });
        return row;
    }

    private void openFile(ContentSource2 content) {
        File file = new File(content.getPath());
        if (!file.exists()) {
            Toast.makeText(context, ResourceHelper.getId(context, "string", "anyshare_history_error_file_not_exist"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, ResourceHelper.getId(context, "string", "anyshare_history_toast_open_failed"),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
