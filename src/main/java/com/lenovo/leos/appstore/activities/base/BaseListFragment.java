/*
 * Stacks a loading view, an error-and-refresh view and a ListView in one RelativeLayout. The
 * loading view shows until setListAdapter hides it, and the error view starts hidden; callers
 * reach all three through getters to switch them. The getters and setListAdapter need onCreateView
 * to have run, since the fields are set only there.
 */
package com.lenovo.leos.appstore.activities.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.ErrorRefreshView;

import java.util.Random;

public class BaseListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private View loadingView;
    private Button refresh;
    private View errorRefresh;

    public ListAdapter getListAdapter() {
        return listView.getAdapter();
    }

    public ListView getListView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
        loadingView.setVisibility(View.GONE);
    }

    public View getLoadingView() {
        return loadingView;
    }

    public Button getRefreshView() {
        return refresh;
    }

    public View getTimeoutView() {
        return errorRefresh;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadingView = inflater.inflate(R.layout.page_loading, null);
        errorRefresh = new ErrorRefreshView(getActivity());
        // The refresh button is the view with id guess inside ErrorRefreshView.
        refresh = (Button) errorRefresh.findViewById(R.id.guess);
        RelativeLayout layout = new RelativeLayout(getActivity());
        listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setVerticalFadingEdgeEnabled(false);
        layout.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(errorRefresh, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorRefresh.setVisibility(View.GONE);
        // -1 is MATCH_PARENT, so the list fills the layout. It is added last, so it draws over the
        // other two views.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                -1, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(listView, params);
        listView.setOnItemClickListener(this);

        // R.id.tips is searched for in the views just added, so one of them must contain it. A
        // random entry of tips_array is shown, or the view is hidden when the array is empty.
        TextView tipsView = (TextView) layout.findViewById(R.id.tips);
        String[] tipsArray = getResources().getStringArray(R.array.tips_array);
        if (tipsArray != null && tipsArray.length > 0) {
            tipsView.setText(tipsArray[new Random().nextInt(tipsArray.length)]);
        } else {
            tipsView.setVisibility(View.GONE);
        }
        return layout;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Forwards to onItemClick, so a single override handles both entry points.
     */
    public void onListItemClick(ListView listView, View view, int position, long id) {
        onItemClick(listView, view, position, id);
    }
}
