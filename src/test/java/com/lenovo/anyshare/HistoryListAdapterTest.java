package com.lenovo.anyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DataSetObserver;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The history list loads the store in pages of 500, with a "more" row while records remain. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryListAdapterTest {

    private static void fill(int count) {
        ShareManager store = ShareManager.getInstance();
        store.clear();
        for (int i = 0; i < count; i++) {
            store.addRecord(new TransferItem2(String.valueOf(i), TransferDirection.RECEIVE, "peer",
                    new MediaItem(ContentType.PHOTO, i + ".jpg", "/sdcard/" + i + ".jpg", 1), 0));
        }
    }

    /** An adapter that counts how often the list was told of a change (a load's callback). */
    private static HistoryListAdapter adapter(final int[] loads) {
        HistoryListAdapter adapter = new HistoryListAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        return adapter;
    }

    @Test
    public void exactlyOnePageHasNoMoreRow() throws Exception {
        fill(500);
        final int[] loads = {0};
        final HistoryListAdapter adapter = adapter(loads);
        ShareHost.waitFor(() -> loads[0] == 1);
        assertEquals(500, adapter.getCount());
        assertFalse(adapter.hasMore);
        assertTrue(adapter.getItemAt(499).getContent() != null);
    }

    @Test
    public void moreRowLoadsTheNextPage() throws Exception {
        fill(501);
        final int[] loads = {0};
        final HistoryListAdapter adapter = adapter(loads);
        ShareHost.waitFor(() -> loads[0] == 1);
        assertEquals(501, adapter.getCount());
        assertTrue(adapter.hasMore);
        assertEquals(null, adapter.getItemAt(500).getContent());

        adapter.getView(500, null, new ListView(RuntimeEnvironment.getApplication()));
        ShareHost.waitFor(() -> loads[0] == 2);
        assertEquals(501, adapter.getCount());
        assertEquals("500", adapter.getItemAt(500).getContent().getId());
        assertFalse(adapter.hasMore);
    }
}
