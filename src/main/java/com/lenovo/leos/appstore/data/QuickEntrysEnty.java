/*
 * Collects QuickEntry items in insertion order in a list that the constructor creates empty.
 */
package com.lenovo.leos.appstore.data;

import java.util.ArrayList;
import java.util.List;

public class QuickEntrysEnty extends Enty {
    List<QuickEntry> list;

    public QuickEntrysEnty() {
        this.list = new ArrayList<>();
    }

    public void addQuickEntry(QuickEntry Quickentry) {
        this.list.add(Quickentry);
    }
}
