/*
 * Orders music items for the list. Items whose section key is "#" come before all others, and
 * items in the same group are ordered by sort key with a Chinese-locale collator, fetched again on
 * each comparison.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.content.music.MusicView;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class MusicSortComparator implements Comparator {
    final MusicView view;

    public MusicSortComparator(MusicView view) {
        this.view = view;
    }

    public int compareItems(ContentItem item1, ContentItem item2) {
        RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
        MusicItem music1 = (MusicItem) item1;
        MusicItem music2 = (MusicItem) item2;
        // Items in the "#" section come before all lettered sections.
        if (music1.getSectionKey().equals("#") && !music2.getSectionKey().equals("#")) {
            return -1;
        }
        // Cases: both "#" or both lettered fall through to the collator on the sort keys. Only a
        // lettered item against a "#" item reaches the final 1, placing it after.
        if (music1.getSectionKey().equals("#") || !music2.getSectionKey().equals("#")) {
            return collator.compare(music1.getSortKey(), music2.getSortKey());
        }
        return 1;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareItems((ContentItem) obj, (ContentItem) obj2);
    }
}
