/*
 * Browses file folders in one list, with a second list that holds the folders above the current
 * one and a text view that shows the joined path. Opening a folder runs refreshFiles and then
 * queues a FileOpenTask; those tasks reach the private state through the static accessors at the
 * end, including currentContainer, the file list, the menu items and setPath. The up button or
 * navigateUp reopens the parent folder, or "/" from a root folder. attach must provide the
 * ThumbnailLoader before navigating up, because navigateUp builds the parent path with it.
 */
package com.lenovo.anyshare.content.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.anyshare.ContentContainer;
import com.lenovo.anyshare.ContentSorter;
import com.lenovo.anyshare.ContentType;
import com.lenovo.anyshare.FileFolder;
import com.lenovo.anyshare.FileItemClickListener;
import com.lenovo.anyshare.FileListAdapter;
import com.lenovo.anyshare.FileMenuAdapter;
import com.lenovo.anyshare.FileMenuClickListener;
import com.lenovo.anyshare.FileOpenTask;
import com.lenovo.anyshare.FileRecycleListener;
import com.lenovo.anyshare.FileRefreshTask;
import com.lenovo.anyshare.FileScrollListener;
import com.lenovo.anyshare.Preconditions;
import com.lenovo.anyshare.ResourceHelper;
import com.lenovo.anyshare.TaskExecutor;
import com.lenovo.anyshare.ThumbnailLoader;
import com.lenovo.anyshare.content.base.BaseTabContentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BrowserView
  extends BaseTabContentView
  implements View.OnClickListener
{
  /**
   * This must be a FileFolder whenever setPath or navigateUp runs, because both of them cast it.
   */
  private ContentContainer currentContainer;
  private ContentContainer topContainer;
  private FileListAdapter fileAdapter;
  private List files;
  private TextView infoView;
  private View progressView;
  private ListView fileList;
  /**
   * Holds the FileFolder entries that setPath joins into the shown path, ahead of the current
   * folder's name.
   */
  private List menuItems;
  private FileMenuAdapter menuAdapter;
  private ThumbnailLoader source;
  private ListView menuList;
  private TextView pathView;
  private View menuDownView;
  private ImageButton gotoParentButton;
  /**
   * Maps a container to an Integer that navigateUp passes to openContainerAt when it leaves that
   * container. A missing entry counts as 0.
   */
  private Map positions = new HashMap();

  public void openContainer(ContentContainer paramContentContainer) {
    openContainerAt(paramContentContainer, 0);
  }
  private void refreshFiles(boolean paramBoolean) {
    TaskExecutor.execute(new FileRefreshTask(this, paramBoolean));
  }

  /**
   * Runs a refresh without a new task first, then queues the open of the new container under the
   * shared tag, together with the given position.
   */
  private void openContainerAt(ContentContainer paramContentContainer, int paramInt) {
    refreshFiles(false);
    TaskExecutor.execute(BaseTabContentView.TAG, new FileOpenTask(this, paramContentContainer, paramInt));
  }
  /**
   * Field initializers run after super() returns and before the constructor body, so both
   * listeners already exist when initViews attaches them.
   */
  private AdapterView.OnItemClickListener menuClickListener = new FileMenuClickListener(this);

  private AdapterView.OnItemClickListener itemClickListener = new FileItemClickListener(this);

  public BrowserView(Context paramContext) {
    super(paramContext);
    initViews(paramContext);
  }

  public BrowserView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    initViews(paramContext);
  }

  public BrowserView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    initViews(paramContext);
  }

  private final void initViews(Context paramContext)
  {
    int i = ResourceHelper.getResourceId(paramContext, "layout", "anyshare_content_file_fragment");

    View localView = View.inflate(paramContext, i, this);

    i = ResourceHelper.getResourceId(paramContext, "id", "file_list");
    this.fileList = ((ListView)localView.findViewById(i));
    this.files = new ArrayList();
    this.fileAdapter = new FileListAdapter(paramContext, this.files, ContentType.FILE);
    this.fileList.setAdapter(this.fileAdapter);
    // The drawing cache is switched off on the file list in all three ways the list supports.
    this.fileList.setDrawingCacheEnabled(false);
    this.fileList.setAlwaysDrawnWithCacheEnabled(false);
    this.fileList.setPersistentDrawingCache(0);
    this.fileList.setRecyclerListener(new FileRecycleListener(this));
    this.fileList.setOnScrollListener(new FileScrollListener(this));
    this.fileList.setOnItemClickListener(this.itemClickListener);

    i = ResourceHelper.getResourceId(paramContext, "id", "file_menu_list");
    this.menuList = ((ListView)localView.findViewById(i));
    this.menuItems = new ArrayList();
    this.menuAdapter = new FileMenuAdapter(paramContext, this.menuItems);
    this.menuList.setAdapter(this.menuAdapter);
    this.menuList.setOnItemClickListener(this.menuClickListener);

    i = ResourceHelper.getResourceId(paramContext, "id", "file_path");
    this.pathView = ((TextView)localView.findViewById(i));

    i = ResourceHelper.getResourceId(paramContext, "id", "file_menu_down");
    this.menuDownView = localView.findViewById(i);

    i = ResourceHelper.getResourceId(paramContext, "id", "goto_parent");
    this.gotoParentButton = ((ImageButton)localView.findViewById(i));
    // Both the menu toggle and the up button send clicks to onClick, which tells them apart by
    // resource id.
    this.menuDownView.setOnClickListener(this);

    this.gotoParentButton.setOnClickListener(this);

    i = ResourceHelper.getResourceId(paramContext, "id", "file_info");
    this.infoView = ((TextView)localView.findViewById(i));

    i = ResourceHelper.getResourceId(paramContext, "id", "progress");
    this.progressView = localView.findViewById(i);
  }

  /**
   * The shown path is chosen as follows. With no container it is empty. A root folder shows its
   * own name, and a virtual folder shows an empty path. Any other folder shows each menu item
   * followed by "/" and then the current name, so menu items a and b with current folder c give
   * "a/b/c".
   */
  private void setPath()
  {
    if (this.currentContainer == null) {
      this.pathView.setText("");
      return;
    }
    // A current container that is not a FileFolder fails this check before the cast below.
    Preconditions.checkArgument(this.currentContainer instanceof FileFolder);

    FileFolder localFileFolder = (FileFolder)this.currentContainer;
    String str;
    if (localFileFolder.isRoot()) {
      this.pathView.setText(localFileFolder.getName());
    } else {
      if (localFileFolder.isVirtual()) {
        this.pathView.setText("");
        return;
      }
      str = "";
      Iterator localIterator = this.menuItems.iterator();
      while (true) {
        if (!localIterator.hasNext())
        {
          str = str + this.currentContainer.getName();
          this.pathView.setText(str);
          break;
        }
        FileFolder item = (FileFolder)localIterator.next();
        str = str + item.getName() + "/";
      }
    }
  }

  /**
   * Returns false when there is no current folder or it is virtual, so the caller can handle the
   * back action itself. Otherwise it opens the parent and returns true. A root folder joins "/"
   * onto its path, and any other folder joins its parent path.
   */
  public boolean navigateUp()
  {
    if (this.currentContainer != null) {
      FileFolder localFileFolder = (FileFolder)this.currentContainer;
      if (!localFileFolder.isVirtual()) {
        Integer localInteger = (Integer)this.positions.get(this.currentContainer);

        int i = localInteger == null ? 0 : localInteger.intValue();
        if (localFileFolder.isRoot()) {
          openContainerAt(this.source.joinPath(this.currentContainer.getPath(), "/"), i);
        } else if (!localFileFolder.isVirtual()) {
          openContainerAt(this.source.joinPath(this.currentContainer.getPath(), localFileFolder.getParentPath()), i);
        }
        return true;
      }
    }
    return false;
  }

  public void onClick(View paramView)
  {
    // Resource ids are resolved by name at runtime, so they are compared here instead of being
    // used as switch cases.
    if (paramView.getId() == ResourceHelper.getResourceId(this.context, "id", "file_menu_down")) {
      // 8 is View.GONE and 0 is View.VISIBLE. isShown is also false when an ancestor is hidden,
      // and in that case the click makes the menu visible.
      this.menuList.setVisibility(this.menuList.isShown() ? 8 : 0);
    } else if (paramView.getId() == ResourceHelper.getResourceId(this.context, "id", "goto_parent")) {
      navigateUp();
    }
  }

  public void setTopContainer(ContentContainer topContainer) {
    this.topContainer = topContainer;
  }

  /**
   * There is no receiver or other registration to undo here.
   */
  @Override
  public void detach(Context paramContext)
  {
  }

  @Override
  public void attach(Context paramContext, ThumbnailLoader source)
  {
    this.source = source;
    // The loader is stored for navigateUp and passed to the file adapter.
    this.fileAdapter.setThumbnailLoader(source);
  }

  @Override
  public void showContainer(ContentContainer contentContainer) {
    openContainer(contentContainer);
  }

  public static FileListAdapter getFileAdapter(BrowserView browserView) {
    return browserView.fileAdapter;
  }

  public static ContentContainer setCurrentContainer(BrowserView browserView, ContentContainer contentContainer) {
    browserView.currentContainer = contentContainer;
    return contentContainer;
  }

  public static void refreshFilesOf(BrowserView view, boolean newTask) {
    view.refreshFiles(newTask);
  }

  public static ThumbnailLoader getSource(BrowserView view) {
    return view.source;
  }

  public static ContentContainer getCurrentContainer(BrowserView view) {
    return view.currentContainer;
  }

  public static List collectItems(BrowserView view) {
    return view.collectSortedItems();
  }

  /**
   * Requires a current container. Folders come before files, and each group is sorted with the
   * ContentSorter comparator. Collections.sort reorders the lists that the container returns in
   * place.
   */
  private List collectSortedItems() {
    List localList = new ArrayList();
    List folders = this.currentContainer.getFolders();
    Collections.sort(folders, ContentSorter.getComparator());
    localList.addAll(folders);

    List files = this.currentContainer.getFiles();
    Collections.sort(files, ContentSorter.getComparator());
    localList.addAll(files);
    return localList;
  }

  public static List getFiles(BrowserView view) {
    return view.files;
  }

  public static TextView getInfoView(BrowserView view) {
    return view.infoView;
  }

  /**
   * All four context accessors return the same inherited context field.
   */
  public static Context getContext(BrowserView view) {
    return view.context;
  }

  public static Context getAppContext(BrowserView view) {
    return view.context;
  }

  public static Context getTabContext(BrowserView view) {
    return view.context;
  }

  public static View getProgressView(BrowserView view) {
    return view.progressView;
  }

  public static ListView getFileList(BrowserView view) {
    return view.fileList;
  }

  public static ContentContainer getTopContainer(BrowserView view) {
    return view.topContainer;
  }

  public static ImageButton getGotoParentButton(BrowserView view) {
    return view.gotoParentButton;
  }

  public static List getMenuItems(BrowserView view) {
    return view.menuItems;
  }

  public static FileMenuAdapter getMenuAdapter(BrowserView view) {
    return view.menuAdapter;
  }

  public static ListView getMenuList(BrowserView view) {
    return view.menuList;
  }

  public static void updatePath(BrowserView view) {
    view.setPath();
  }

  public static Context getHostContext(BrowserView view) {
    return view.context;
  }
}
