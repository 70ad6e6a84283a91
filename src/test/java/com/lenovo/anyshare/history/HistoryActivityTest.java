package com.lenovo.anyshare.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.anyshare.ContentContainer;
import com.lenovo.anyshare.ContentType;
import com.lenovo.anyshare.HistoryListAdapter;
import com.lenovo.anyshare.HistoryRecord;
import com.lenovo.anyshare.MediaItem;
import com.lenovo.anyshare.ResourceHelper;
import com.lenovo.anyshare.ShareHost;
import com.lenovo.anyshare.ShareManager;
import com.lenovo.anyshare.TransferDirection;
import com.lenovo.anyshare.TransferCollection;
import com.lenovo.anyshare.TransferItem2;
import com.lenovo.anyshare.TransferState;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The history screen: lists the store's records in groups, opens a file, clears the history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryActivityTest {
    private File song;

    @Before
    public void records() throws Exception {
        ShareHost.serveShareService();
        song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        try (FileWriter out = new FileWriter(song)) {
            out.write("0123456789");
        }
        long now = System.currentTimeMillis();
        ShareManager store = ShareManager.getInstance();
        store.clear();
        store.addRecord(record("1", TransferDirection.SEND, "peerA", song.getPath(), now));
        store.addRecord(record("2", TransferDirection.SEND, "peerA", "/none/a.jpg", now));
        store.addRecord(record("3", TransferDirection.RECEIVE, "peerB", "/none/b.jpg", now));
    }

    private static TransferItem2 record(String id, TransferDirection direction, String peer, String path, long time) {
        TransferItem2 item = new TransferItem2(id, direction, peer,
                new MediaItem(ContentType.FILE, new File(path).getName(), path, 10), time);
        item.setState(TransferState.COMPLETED);
        return item;
    }

    @Test
    public void listsOpensAndClears() throws Exception {
        final HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(ResourceHelper.getId(activity, "id", "interactive_list"));
        final HistoryListAdapter adapter = (HistoryListAdapter) list.getAdapter();
        final TextView info = (TextView) activity.findViewById(ResourceHelper.getId(activity, "id", "userinfo"));
        final TextView storage = (TextView) activity.findViewById(ResourceHelper.getId(activity, "id", "receive_storage"));
        ShareHost.waitFor(() -> adapter.getCount() == 3 && info.length() > 0 && storage.length() > 0);
        assertTrue(storage.getText().toString().endsWith("/QieZi"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(adapter.getItemAt(0).isDivided());
        assertFalse(adapter.getItemAt(1).isDivided());
        assertTrue(adapter.getItemAt(2).isDivided());
        assertEquals("Shared 30B: sent 20B, received 10B", info.getText().toString());

        View first = adapter.getView(0, null, list);
        View second = adapter.getView(1, null, list);
        assertEquals("To peerA", text(first, "local_nickname"));
        assertEquals("song.mp3", text(first, "textview_send_filename"));
        assertEquals(View.VISIBLE, view(first, "spliter_date").getVisibility());
        assertEquals(View.GONE, view(second, "spliter_date").getVisibility());
        assertEquals("From peerB", text(adapter.getView(2, null, list), "sender_nickname"));
        assertEquals("The file no longer exists", text(adapter.getView(2, null, list), "textview_receice_filesize"));

        view(first, "common_view").performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(song), open.getData());

        // The last row's menu: its first entry removes the record from the list and the store.
        list.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        view(list.getChildAt(list.getChildCount() - 1), "more").performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ResourceHelper.getId(activity, "id", "list"));
        assertEquals(2, menu.getAdapter().getCount());
        menu.performItemClick(null, 0, 0);
        ShareHost.waitFor(() -> adapter.getCount() == 2 && ShareManager.getInstance().getTotal(TransferDirection.RECEIVE) == 0);

        activity.getRightButton().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ClearDialog.confirm(activity);
        ShareHost.waitFor(() -> adapter.isEmpty() && ShareManager.getInstance().getTotal(TransferDirection.SEND) == 0);
        assertFalse(activity.getRightButton().isEnabled());
    }

    @Test
    public void receivedFolderOpensInTheBrowser() throws Exception {
        TransferCollection folder = new TransferCollection("4", TransferDirection.RECEIVE, "peerB",
                new ContentContainer("album", Arrays.asList(new MediaItem(ContentType.FILE, "b.txt", "/none/b.txt", 1),
                        new MediaItem(ContentType.FILE, "a.txt", "/none/a.txt", 1))), "/none", System.currentTimeMillis());
        folder.setState(TransferState.COMPLETED);
        ShareManager.getInstance().addRecord(folder);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(ResourceHelper.getId(activity, "id", "interactive_list"));
        HistoryListAdapter adapter = (HistoryListAdapter) list.getAdapter();
        ShareHost.waitFor(() -> adapter.getCount() == 4);

        View row = adapter.getView(3, null, list);
        assertEquals("album (2)", text(row, "textview_filename"));
        view(row, "common_view").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View browser = activity.getSupportFragmentManager().findFragmentByTag("browser").getView();
        ListView files = (ListView) browser.findViewById(ResourceHelper.getId(activity, "id", "file_list"));
        ShareHost.waitFor(() -> files.getAdapter().getCount() == 2);
        assertEquals("a.txt", ((MediaItem) files.getAdapter().getItem(0)).getName());
    }

    /** A view of a row's file part (the common row; the chat row holds views of the same ids). */
    private static View view(View row, String id) {
        View common = row.findViewById(ResourceHelper.getId(row.getContext(), "id", "common_view"));
        return common.findViewById(ResourceHelper.getId(row.getContext(), "id", id));
    }

    private static String text(View row, String id) {
        return ((TextView) view(row, id)).getText().toString();
    }

    /** Presses OK in the clear-history dialog. */
    static class ClearDialog {
        static void confirm(HistoryActivity activity) {
            View dialog = activity.getSupportFragmentManager().findFragmentByTag("clearhistory").getView();
            dialog.findViewById(ResourceHelper.getId(activity, "id", "ok")).performClick();
        }
    }
}
