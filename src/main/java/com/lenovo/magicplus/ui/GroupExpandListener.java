/*
 * Keeps at most one group open in the expandable list by collapsing every other group whenever one
 * expands.
 */
package com.lenovo.magicplus.ui;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
        final FileActivity activity;

        GroupExpandListener(FileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGroupExpand(int groupPosition) {
            // With three groups, expanding group 1 collapses groups 0 and 2. Collapsing a group
            // that is already closed has no effect.
            for (int i = 0; i < activity.adapter.getGroupCount(); i++) {
                if (groupPosition != i) {
                    activity.listView.collapseGroup(i);
                }
            }
        }

    }
