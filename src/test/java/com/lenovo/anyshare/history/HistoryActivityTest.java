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

import com.lenovo.anyshare.ContentType;
import com.lenovo.anyshare.HistoryListAdapter;
import com.lenovo.anyshare.HistoryRecord;
import com.lenovo.anyshare.MediaItem;
import com.lenovo.anyshare.ResourceHelper;
import com.lenovo.anyshare.ShareHost;
import com.lenovo.anyshare.ShareManager;
import com.lenovo.anyshare.TransferDirection;
import com.lenovo.anyshare.TransferItem2;
import com.lenovo.anyshare.TransferState;

import java.io.File;
import java.io.FileWriter;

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

        list.getAdapter().getView(0, null, list).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(song), open.getData());

        activity.getRightButton().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ClearDialog.confirm(activity);
        ShareHost.waitFor(() -> adapter.isEmpty() && ShareManager.getInstance().getTotal(TransferDirection.SEND) == 0);
        assertFalse(activity.getRightButton().isEnabled());
    }

    /** Presses OK in the clear-history dialog. */
    static class ClearDialog {
        static void confirm(HistoryActivity activity) {
            View dialog = activity.getSupportFragmentManager().findFragmentByTag("clearhistory").getView();
            dialog.findViewById(ResourceHelper.getId(activity, "id", "ok")).performClick();
        }
    }
}
