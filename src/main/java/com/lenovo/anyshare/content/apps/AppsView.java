/*
 * Shows the installed apps as a pinned expandable list that reloads whenever a package is added or
 * removed. attach registers the package receiver and starts an AppsLoadTask; detach unregisters
 * the receiver, and the registered flag keeps the two calls balanced. The loading task, the
 * receiver and the two comparators are built with this view and reach its private state through
 * the static accessors at the end. Helpers are exposed there too: the category index, the numeric
 * sort key taken from a name, and the step that pins certain packages to the top of a list.
 */
package com.lenovo.anyshare.content.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.anyshare.AppCategory;
import com.lenovo.anyshare.AppContent;
import com.lenovo.anyshare.AppSortComparator;
import com.lenovo.anyshare.AppsAdapter;
import com.lenovo.anyshare.AppsLoadTask;
import com.lenovo.anyshare.EnvironmentUtils;
import com.lenovo.anyshare.ItemSortComparator;
import com.lenovo.anyshare.ContentContainer;
import com.lenovo.anyshare.MediaItem;
import com.lenovo.anyshare.PackageChangeReceiver;
import com.lenovo.anyshare.ResourceHelper;
import com.lenovo.anyshare.TaskExecutor;
import com.lenovo.anyshare.ThumbnailLoader;
import com.lenovo.anyshare.content.base.BaseTabContentView;
import com.lenovo.anyshare.widget.PinnedExpandableListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AppsView
  extends BaseTabContentView
{
	/**
	 * Built with this view so that a package change can call back into it, for example to reload
	 * the list.
	 */
	private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
  private ContentContainer container;
  private boolean registered = false;
  private boolean showZip = false;
  private List apps;
  private AppsAdapter adapter;
  private TextView infoView;
  private View progressView;
  private PinnedExpandableListView listView;
  private ThumbnailLoader source;
  private Comparator sortComparator = new AppSortComparator(this);
  private Comparator orderComparator = new ItemSortComparator(this);
  /**
   * The category order used by indexOfCategory. A category's position in this array is its index,
   * so GAME is 0 and WIDGET is 3.
   */
  private static final AppCategory[] categories = { AppCategory.GAME, AppCategory.OTHER, AppCategory.SYSTEM, AppCategory.WIDGET };

  public AppsView(Context context) {
    super(context);
    initViews(context);
  }

  public AppsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public AppsView(Context context, AttributeSet attrs, int i) {
    super(context, attrs, i);
    initViews(context);
  }

  /**
   * Does a linear search by id and returns -1 when no category matches, so callers must handle a
   * negative index.
   */
  private int indexOfCategory(int id) {
    for (int i = 0; i < categories.length; i++) {
      if (categories[i].getId() == id) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Takes the digits before the first '.' of the normalized name, so "12.notes" gives 12. A name
   * with no dot, with a dot at index 0, or with a non-numeric prefix such as "abc.x" gives
   * Integer.MAX_VALUE instead. Any exception, including a failed parse, gives the same value.
   */
  private int parseSortKey(MediaItem content)
  {
    int i;
    try {
      String str = EnvironmentUtils.normalizeSortKey(content.getName());
      i = str.indexOf(".");
      if (i > 0)
        return Integer.parseInt(str.substring(0, i));
    }
    catch (Exception e)
    {
      return 2147483647;
    }
    return 2147483647;
  }

  private final void initViews(Context context)
  {
    int i = ResourceHelper.getResourceId(context, "layout", "anyshare_content_apps_fragment");
    View localView = View.inflate(context, i, this);

    i = ResourceHelper.getResourceId(context, "id", "apps_system_sort");
    this.listView = ((PinnedExpandableListView)localView.findViewById(i));
    this.apps = new ArrayList();
    // The adapter is built around the same list object held in apps, so changes made to that list
    // reach the adapter.
    this.adapter = new AppsAdapter(context, this.apps, this.listView);
    this.adapter.setThumbnailLoader(this.thumbnailLoader);
    this.listView.setAdapter(this.adapter);
    this.listView.setVisibility(View.VISIBLE);
    
    // Registers the list as this tab's content view with the base class.
    setContentView(this.listView);

    i = ResourceHelper.getResourceId(context, "id", "info");
    this.infoView = ((TextView)localView.findViewById(i));

    i = ResourceHelper.getResourceId(context, "id", "progress");
    this.progressView = localView.findViewById(i);
  }

  // Moves the known Lenovo apps to the top of the list.
  private void pinPriorityApps(List list)
  {
    AppContent superNote = null;
    AppContent appStore = null;
    AppContent safeCenter = null;
    AppContent cloudSync = null;
    AppContent anyShare = null;
    AppContent videoTalk = null;
    // Every element must be an AppContent, or the cast throws. If a package appears twice, the
    // later entry is the one that gets moved.
    for (MediaItem item : (List<MediaItem>) list)
    {
      AppContent app = (AppContent) item;

      if (app.getPackageName().equals("com.lenovo.anyshare"))
        anyShare = app;
      else if (app.getPackageName().equals("com.lenovo.videotalk.phone"))
        videoTalk = app;
      else if (app.getPackageName().equals("com.lenovo.leos.cloud.sync"))
        cloudSync = app;
      else if (app.getPackageName().equals("com.lenovo.safecenter"))
        safeCenter = app;
      else if (app.getPackageName().equals("com.lenovo.leos.appstore"))
        appStore = app;
      else if (app.getPackageName().equals("com.lenovo.supernote"))
        superNote = app;
    }
    // Each match is removed and then reinserted at index 0, so the block that runs last ends up
    // first. The final top order is superNote, appStore, safeCenter, cloudSync, anyShare,
    // videoTalk, with any missing app simply skipped.
    if (videoTalk != null)
    {
      list.remove(videoTalk);
      list.add(0, videoTalk);
    }
    if (anyShare != null)
    {
      list.remove(anyShare);
      list.add(0, anyShare);
    }
    if (cloudSync != null)
    {
      list.remove(cloudSync);
      list.add(0, cloudSync);
    }
    if (safeCenter != null)
    {
      list.remove(safeCenter);
      list.add(0, safeCenter);
    }
    if (appStore != null)
    {
      list.remove(appStore);
      list.add(0, appStore);
    }
    if (superNote != null)
    {
      list.remove(superNote);
      list.add(0, superNote);
    }
  }

  @Override
  public void detach(Context context)
  {
    // Only unregisters when attach has registered the receiver, because unregistering a receiver
    // that is not registered throws IllegalArgumentException.
    if (this.registered) {
      context.unregisterReceiver(this.packageReceiver);
      this.registered = false;
    }
  }

  @Override
  public void attach(Context context, ThumbnailLoader source)
  {
    // A second attach returns here without replacing the loader or reloading. To take a new
    // source, call detach first.
    if (registered) {
      return;
    }
    IntentFilter localIntentFilter = new IntentFilter();

    localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
    localIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
    // Package added and removed broadcasts carry package: data URIs, so the filter would not match
    // them without this scheme.
    localIntentFilter.addDataScheme("package");

    context.registerReceiver(this.packageReceiver, localIntentFilter);

    this.registered = true;
    this.source = source;
    this.adapter.setThumbnailLoader(this.source);
    // Does the first load without the refreshing flag. Later reloads go through loadApps.
    loadApps(false);
  }

  protected void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // The adapter receives the new orientation so it can adjust its layout to it.
    this.adapter.setOrientation(newConfig.orientation);
  }

  public void loadApps(boolean refreshing)
  {
	    // Queues the load under the shared base-class tag instead of running it on the calling
	    // thread.
	    TaskExecutor.execute(BaseTabContentView.TAG, new AppsLoadTask(this, refreshing));
  }

  public void setShowZip(boolean showZip) {
    this.showZip = showZip;
  }

  	/**
  	 * These static accessors give the helper classes built with this view access to its private
  	 * fields and methods. The setters return the value they store.
  	 */
  	public static int categoryIndexOf(AppsView appsView, int i) {
  		return appsView.indexOfCategory(i);
  	}

	public static int sortKeyOf(AppsView appsView, MediaItem item) {
		return appsView.parseSortKey(item);
	}
	
	public static ContentContainer getContainer(AppsView appsView) {
		return appsView.container;
	}
	
	public static ContentContainer setContainer(AppsView appsView, ContentContainer contentContainer) {
		appsView.container = contentContainer;
		return contentContainer;
	}

	public static void pinApps(AppsView appsView, List list) {
		appsView.pinPriorityApps(list);
	}

	public static ThumbnailLoader getSource(AppsView appsView) {
		return appsView.source;
	}

	public static List setApps(AppsView appsView, List list) {
		appsView.apps = list;
		return list;
	}
	
	public static Comparator getSortComparator(AppsView appsView) {
		return appsView.sortComparator;
	}

	public static boolean isShowZip(AppsView appsView) {
		return appsView.showZip;
	}

	public static Comparator getOrderComparator(AppsView appsView) {
		return appsView.orderComparator;
	}

	public static List getApps(AppsView appsView) {
		return appsView.apps;
	}

	public static AppsAdapter getAdapter(AppsView appsView) {
		return appsView.adapter;
	}

	public static PinnedExpandableListView getListView(AppsView appsView) {
		return appsView.listView;
	}

	public static TextView getInfoView(AppsView appsView) {
		return appsView.infoView;
	}

	public static View getProgressView(AppsView appsView) {
		return appsView.progressView;
	}
}
