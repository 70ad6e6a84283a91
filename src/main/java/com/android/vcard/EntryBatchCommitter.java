/*
 * Turns finished vCard entries into contacts-provider insert operations and applies them with
 * applyBatch in batches, keeping the first result URI of each batch. addEntry accumulates
 * operations and commits once the entry count reaches the limit. flush and end write any
 * remainder, and end also logs the accumulated time when timing logs are enabled.
 */
package com.android.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public class EntryBatchCommitter implements EntrySink {
    public static String TAG = "vCard";
    /**
     * One URI per applied batch: the first result's URI, or null when the batch failed or returned
     * nothing.
     */
    private final ArrayList<Uri> committedUris = new ArrayList();
    private int operationCount;
    private ArrayList<ContentProviderOperation> pendingOperations;
    private final ContentResolver resolver;
    private long totalCommitTime;

    public EntryBatchCommitter(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void start() {
    }

    public boolean addEntry(VCardEntry entry) {
        if (entry == null) {
            return false;
        }
        long start = System.currentTimeMillis();
        // The returned list replaces pendingOperations, so the next entry's operations build on
        // it; null means nothing is pending.
        this.pendingOperations = entry.constructInsertOperations(this.resolver, this.pendingOperations);
        this.operationCount++;
        boolean applied = false;
        // Operations are applied in batches of 20 entries.
        if (this.operationCount >= 20) {
            this.committedUris.add(applyOperations(this.pendingOperations));
            this.operationCount = 0;
            this.pendingOperations = null;
            applied = true;
        }
        // The measured time covers building the operations and any batch commit made by this call.
        this.totalCommitTime += System.currentTimeMillis() - start;
        return applied;
    }

    /**
     * Whatever is still pending is applied here; operationCount and the list are left as they are.
     */
    public void end() {
        if (this.pendingOperations != null) {
            this.committedUris.add(applyOperations(this.pendingOperations));
        }
        if (VCardSettings.isTimingLogEnabled()) {
            Log.d(TAG, String.format("time to commit entries: %d ms", new Object[]{Long.valueOf(this.totalCommitTime)}));
        }
    }

    /**
     * Applies to the "com.android.contacts" authority; both exceptions are logged and yield null
     * instead of propagating.
     */
    private Uri applyOperations(ArrayList<ContentProviderOperation> operations) {
        Uri uri = null;
        try {
            ContentProviderResult[] results = this.resolver.applyBatch("com.android.contacts", operations);
            if (results != null && results.length != 0 && results[0] != null) {
                uri = results[0].uri;
            }
        } catch (RemoteException e) {
            Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
        } catch (OperationApplicationException e) {
            Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
        }
        return uri;
    }

    public void flush() {
        Log.e(TAG, "mOperationList = " + this.pendingOperations);
        if (this.pendingOperations != null) {
            this.committedUris.add(applyOperations(this.pendingOperations));
            this.operationCount = 0;
            this.pendingOperations = null;
        }
    }
}
