/*
 * Holds transfer items grouped by group id, each group a map from item id to item, plus a second
 * map from a content-type-and-uri key to item id so items can be found by what they carry. Every
 * public method synchronizes on the instance, so compound calls such as takeAll are atomic against
 * the rest.
 */
package com.lenovo.anyshare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ItemCache {

    /**
     * Group id to a HashMap of item id to item.
     */
    Map itemsByGroup;
    /**
     * Built only by putAll; put, the removals and removeGroup never change it, and only clear
     * empties it.
     */
    Map idByKey;

    ItemCache() {
        this.itemsByGroup = new HashMap();
        this.idByKey = new HashMap();
    }

    private String buildKey(ContentType type, String uri) {
        // A type printing as T with uri u yields the key "T.u".
        return type.toString() + "." + uri;
    }

    public synchronized TransferItem removeItem(String gid, ContentType type,
            String uri) {
        String key = this.buildKey(type, uri);
        return this.removeItemById(gid, (String) this.idByKey.get(key));
    }

    public synchronized TransferItem removeItemById(String gid, String id) {
        TransferItem itemRemoved = null;

        Map cache = (Map) this.itemsByGroup.get(gid);
        if (cache != null) {
            itemRemoved = (TransferItem) cache.remove(id);
        }
        return itemRemoved;
    }

    public synchronized Collection removeGroup(String gid) {
        List removedList = new ArrayList();
        Map cache = (Map) this.itemsByGroup.remove(gid);
        if (cache != null) {
            removedList.addAll(cache.values());
        }
        return removedList;
    }

    /**
     * The snapshot is taken before clear, and both run under one lock, so no item added between
     * them is lost.
     */
    public synchronized List takeAll() {
        List itemList = this.getAll();
        this.clear();
        return itemList;
    }

    public synchronized void put(String gid, TransferItem item) {
        // Ignored items are dropped, and unlike putAll no key-to-id entry is recorded.
        if (!item.isIgnored()) {
            Map cache = (Map) this.itemsByGroup.get(gid);
            if (cache == null) {
                cache = new HashMap();
                this.itemsByGroup.put(gid, cache);
            }

            cache.put(item.getId(), item);
        }
    }

    public synchronized void putAll(String gid, List list) {
        Map cache = (Map) this.itemsByGroup.get(gid);
        if (cache == null) {
            cache = new HashMap();
            this.itemsByGroup.put(gid, cache);
        }

        Iterator it = list.iterator();
        while (it.hasNext()) {
            TransferItem ti = (TransferItem) it.next();
            if (!ti.isIgnored()) {
                cache.put(ti.getId(), ti);
                if (ti.getItemType() == ItemType.ITEM) {
                    GiftFile gf = ti.getGiftFile();
                    if (gf != null) {
                        String key = this.buildKey(gf.getContentType(), gf.getUri());
                        this.idByKey.put(key, ti.getId());
                    }
                }
            }
        }

        // A group left empty, e.g. putAll on a new gid with an empty list or only ignored items,
        // is removed again so no empty map lingers.
        if (cache.isEmpty()) {
            this.itemsByGroup.remove(gid);
        }
    }

    public synchronized TransferItem getItem(String gid, ContentType type,
            String uri) {
        String key = this.buildKey(type, uri);
        return getItemById(gid, (String) this.idByKey.get(key));
    }

    public synchronized TransferItem getItemById(String gid, String id) {
        TransferItem itemRemoved = null;

        Map cache = (Map) this.itemsByGroup.get(gid);
        if (cache != null) {
            itemRemoved = (TransferItem) cache.get(id);
        }
        return itemRemoved;
    }

    public synchronized List getAll() {
        List itemList = new ArrayList();

        // Items from all groups are flattened in HashMap order, which is unspecified.
        Iterator i = this.itemsByGroup.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            Map m = (Map) e.getValue();
            itemList.addAll(m.values());
        }

        return itemList;
    }

    public synchronized void clear() {
        itemsByGroup.clear();
        idByKey.clear();
    }

}
