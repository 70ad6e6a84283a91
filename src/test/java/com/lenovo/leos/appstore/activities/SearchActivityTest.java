package com.lenovo.leos.appstore.activities;

import static com.lenovo.leos.appstore.StoreHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.StoreHost;
import com.lenovo.leos.appstore.activities.view.LeSearchTagGridView;
import com.lenovo.leos.appstore.common.mode.HotLabel;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search (appsearch.do?keywords=): the server's results for the keyword, its hot words and suggestion words; an empty keyword is refused. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreHost store;

    @Before
    public void servers() throws Exception {
        store = new StoreHost();
    }

    @After
    public void stop() {
        store.close();
    }

    @Test
    public void showsTheServersResultsHotWordsAndSuggestions() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appsearch.do?keywords=chess&mode=input"));
        assertEquals(SearchActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ListView results = (ListView) screen.findViewById(R.id.search_list);
        idleUntil(() -> results.getAdapter() != null && !HotLabel.getHotLabelList().isEmpty()
                && !AbstractLocalManager.getHintList().isEmpty());

        com.lenovo.leos.appstore.Application found = (com.lenovo.leos.appstore.Application) results.getItemAtPosition(
                results.getHeaderViewsCount());
        assertEquals("com.example.chess", found.getPackageName());
        assertEquals("1", ((TextView) screen.findViewById(R.id.searchNum)).getText().toString());
        // the row's name and its download button's word are readable
        java.util.ArrayList<android.view.View> name = new java.util.ArrayList<>();
        results.findViewsWithText(name, "Chess", android.view.View.FIND_VIEWS_WITH_TEXT);
        ViewGroup row = (ViewGroup) results.getChildAt(results.getHeaderViewsCount());
        ViewGroup button = (ViewGroup) row.findViewById(R.id.app_download);
        TextView word = (TextView) button.getChildAt(button.getChildCount() - 1);
        assertTrue(name.get(0).isShown() && StoreHost.readable((TextView) name.get(0)) && word.length() > 0 && StoreHost.readable(word));
        assertEquals("Chess", HotLabel.getHotLabelList().get(0).getK());
        assertTrue(AbstractLocalManager.getHintList().contains("Weather"));
        // its screenshot under the row opens full screen
        results.getAdapter().getView(results.getHeaderViewsCount(), null, results).findViewById(R.id.app_snapImage).performClick();
        Intent full = shadowOf(app).getNextStartedActivity();
        SnapShotFullScreenActivity shown = Robolectric.buildActivity(SnapShotFullScreenActivity.class, full).setup().get();
        ViewPager pictures = (ViewPager) ((ViewGroup) shown.findViewById(R.id.full_screen_gallery_root)).getChildAt(0);
        assertEquals(1, pictures.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.search_input)).setText("");
        screen.findViewById(R.id.search).performClick();
        assertEquals(app.getString(R.string.search_null), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void aSearchWithNoResultsLeavesNoLoadingPage() throws Exception {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("magicplus://ptn/appsearch.do?keywords=nosuchapp&mode=input"))).setup().get();
        idleUntil(() -> screen.viewBg.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.viewBg.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.page_loading).getVisibility());
    }

    @Test
    public void aHotWordWithAPlusSearchesForThatWord() throws Exception {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("magicplus://ptn/appsearch.do"))).setup().get();
        LeSearchTagGridView grid = (LeSearchTagGridView) screen.findViewById(R.id.grid_view);
        HotLabel word = new HotLabel();
        word.setK("C++");
        grid.initHotTag(new java.util.ArrayList<>(java.util.Collections.singletonList(word)), 800);
        shadowOf(app).clearNextStartedActivities();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_view_cloud).performClick();
        assertEquals("C++", shadowOf(app).getNextStartedActivity().getData().getQueryParameter("keywords"));
    }
}
