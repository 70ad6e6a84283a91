/*
 * Full-screen dialog fragment that lists the subfolders and files of one folder, with a title, an
 * optional path bar and a parent button. A caller sets pendingFolder through setPendingFolder, or
 * sets pendingPath, before the view exists; onViewCreated then builds the list and opens that
 * start point. Opening a folder always goes through a LoadFolderTask on TaskExecutor, and a path
 * is first turned into a folder by an OpenFolderTask, which also writes currentFolder when it
 * fails.
 */
package com.lenovo.anyshare;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileBrowserDialog extends DialogFragment
  implements View.OnClickListener
{
  private boolean autoOpen;
  /**
   * Backing list of the current adapter; initList replaces it with a new empty list.
   */
  List files;
  private AdapterView.OnItemClickListener itemClickListener;
  /**
   * Ancestor folders whose names make up the path label. It is reset only when initList shows the
   * top area.
   */
  List history;
  ListView list;
  FileListAdapter fileAdapter;
  ImageButton parentButton;
  /**
   * Folder being shown; null when there is none or when opening a path failed.
   */
  ContentContainer currentFolder;
  /**
   * When non-null at view creation, this path is opened instead of pendingFolder.
   */
  String pendingPath;
  /**
   * Start folder for onViewCreated; it must be non-null there unless pendingPath is set.
   */
  ContentContainer pendingFolder;
  private TextView pathText;
  private Button returnButton;
  /**
   * Content source for albums and thumbnails. If it is still null when the view is created, it is
   * taken from ContentManager.
   */
  ThumbnailLoader source;
  /**
   * When false, buildItems lists files only.
   */
  private boolean showFolders;
  private TextView titleText;
  /**
   * Set by setPendingFolder and FILE by default; initList reads it to decide whether item clicks
   * are wired.
   */
  private ContentType type;

  public FileBrowserDialog()
  {
    this.itemClickListener = new FileItemClickListener(this);

    // Defaults: no start folder, folders shown, FILE type and no pending path.
    this.pendingFolder = null;
    this.autoOpen = true;
    this.showFolders = true;
    this.type = ContentType.FILE;
    this.pendingPath = null;
  }

  /**
   * Lists the subfolders (when showFolders is set) and then the files of currentFolder, each group
   * sorted by the shared comparator. Folders always come first: folder "b" and file "a" give [b,
   * a]. currentFolder must be set.
   */
  final List buildItems()
  {
    List items = new ArrayList();

    if (this.showFolders) {
      List folders = this.currentFolder.getContainers();
      Collections.sort(folders, ContentActions.getComparator());
      items.addAll(folders);
    }

    List files = this.currentFolder.getItems();
    Collections.sort(files, ContentActions.getComparator());
    items.addAll(files);

    return items;
  }

  // Lets tasks outside this class open a folder through the private method.
  static void showFolder(FileBrowserDialog dialog, ContentContainer folder, int position, ContentType type)
  {
    dialog.openFolder(folder, position, type);
  }

  /**
   * Loading runs in a LoadFolderTask on TaskExecutor, starting from the given position.
   */
  private void openFolder(ContentContainer current, int positon, ContentType type)
  {
    TaskExecutor.execute(new LoadFolderTask(this, current, positon));
  }

  /**
   * Titles the list with the last path segment, so "/data/Music" gives "Music", shows the top
   * area, then resolves the path in the background.
   */
  private void openPath(String path, ContentType type) {
    // A null path fails here, before any view work.
    Preconditions.checkNotNull(path);
    initList(new File(path).getName(), type, true);
    openPathAsync(path, type);
  }

  /**
   * Each call builds a new adapter over a new empty list. Item clicks are wired for every type
   * except PHOTO. Only when showTopArea is true are history reset and the path and parent views bound.
   */
  private void initList(String title, ContentType type, boolean showTopArea)
  {
    // getView() must already return the inflated layout, so this can only run from onViewCreated
    // onward.
    this.list = (ListView)getView().findViewById(ResourceHelper.getIdentifier(getActivity(), "id", "file_list"));
    this.files = new ArrayList();
    this.fileAdapter = new FileListAdapter(getActivity(), this.files, type);
    this.fileAdapter.setSource(this.source);
    this.list.setAdapter(this.fileAdapter);
    // Tests the field type set by setPendingFolder, not the type parameter that the adapter
    // receives.
    if (!this.type.equals(ContentType.PHOTO))
    {
      this.list.setOnItemClickListener(this.itemClickListener);
    }

    getView().findViewById(ResourceHelper.getIdentifier(getActivity(), "id", "top_area")).setVisibility(showTopArea ? View.VISIBLE : View.GONE);

    // When the top area is hidden, history, pathText and parentButton keep their earlier values,
    // which may still be null.
    if (showTopArea)
    {
      this.history = new ArrayList();
      this.pathText = ((TextView)getView().findViewById(ResourceHelper.getIdentifier(getActivity(), "id", "file_path")));
      this.parentButton = ((ImageButton)getView().findViewById(ResourceHelper.getIdentifier(getActivity(), "id", "goto_parent")));
      this.parentButton.setOnClickListener(this);
    }
    this.titleText = ((TextView)getView().findViewById(ResourceHelper.getIdentifier(getActivity(), "id", "title_text")));
    this.titleText.setText(title);
  }

  /**
   * No folder or the root gives empty text; a folder under the root shows its own name. Deeper
   * folders join the history names with "/" and add the current name. Example: history a, b and
   * current c give "a/b/c". pathText must already be bound, so initList must have run with showTopArea
   * true.
   */
  final void updatePathLabel()
  {
    // With no folder, the label is simply cleared.
    if (this.currentFolder == null)
    {
      this.pathText.setText("");
    }
    else
    {
      // Only file folders can be labelled; any other container fails this check.
      Preconditions.checkArgument(this.currentFolder instanceof FileFolder);
      FileFolder curFolder = (FileFolder)this.currentFolder;
      // The under-root test comes first, so a folder that reports both under-root and root shows
      // its name.
      if (curFolder.isUnderRoot()) {
        this.pathText.setText(curFolder.getName());
      }
      else if (curFolder.isRoot()) {
        this.pathText.setText("");
      }
      else
      {
        String path = "";
        // Every history entry must be a FileFolder, or this cast fails.
        for (Iterator iterator = this.history.iterator(); iterator.hasNext(); ) { FileFolder item = (FileFolder)iterator.next();

          path = path + item.getName() + "/";
        }

        path = path + this.currentFolder.getName();
        this.pathText.setText(path);
      }
    }
  }

  /**
   * Only FILE folders get the path bar; other folders show just the title. The folder always opens
   * from position 0.
   */
  private void openFolderAndInit(ContentContainer folder, boolean autoOpen, ContentType type) {
    // Fails when neither a start folder nor a pending path was provided.
    Preconditions.checkNotNull(folder);
    initList(folder.getName(), type, folder.getContentType() == ContentType.FILE);
    openFolder(folder, 0, type);
  }

  private void openPathAsync(String path, ContentType type) {
    TaskExecutor.execute(new OpenFolderTask(this, path, type));
  }

  /**
   * Returns false and does nothing when there is no folder or it is the root. Under the root it
   * opens the "/" album; deeper down it opens the album at the parent path, always at position 0
   * as FILE. currentFolder must be a FileFolder.
   */
  private boolean goToParent()
  {
    boolean openedParent;
    if (this.currentFolder == null)
      openedParent = false;
    else
    {
      FileFolder curFolder = (FileFolder)this.currentFolder;
      if (curFolder.isRoot())
        openedParent = false;
      else
      {
        if (curFolder.isUnderRoot())
          openFolder(this.source.getAlbum(this.currentFolder.getContentType(), "/"), 0, ContentType.FILE);
        else if (!curFolder.isRoot())
          openFolder(this.source.getAlbum(this.currentFolder.getContentType(), curFolder.getParentPath()), 0, ContentType.FILE);
        openedParent = true;
      }
    }

    return openedParent;
  }

  /**
   * Only takes effect if called before the view is created, because onViewCreated reads these
   * fields.
   */
  public void setPendingFolder(ContentContainer folder, boolean autoOpen, ContentType type) {
    this.pendingFolder = folder;
    this.autoOpen = autoOpen;
    this.type = type;
  }

  /**
   * Handles the return button (which closes the dialog) and the parent button; other ids are
   * ignored, and goToParent's result is not used.
   */
  public void onClick(View view)
  {
    if (view.getId() == ResourceHelper.getIdentifier(getActivity(), "id", "return_view")) {
      dismiss();
    } else {
      if (view.getId() != ResourceHelper.getIdentifier(getActivity(), "id", "goto_parent")) {
        return;
      }
      goToParent();
    }
  }

  /**
   * fileAdapter exists only after initList, which onViewCreated runs.
   */
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
    this.fileAdapter.refreshLayout();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Uses a translucent theme with no title bar.
    setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Logger.debug("UI.BrowserFragment", "onCreateView()");
    return inflater.inflate(ResourceHelper.getIdentifier(getActivity(), "layout", "anyshare_common_fragment_browser"), container, false);
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    Logger.debug("UI.BrowserFragment", "onViewCreated()");

    super.onViewCreated(view, savedInstanceState);

    // The source must be set before opening, because initList hands it to the adapter and
    // OpenFolderTask reads it.
    if (this.source == null) {
      this.source = ContentManager.getInstance().getSource();
    }
    if (this.pendingPath != null)
      openPath(this.pendingPath, this.type);
    else {
    	openFolderAndInit(this.pendingFolder, this.autoOpen, this.type);
    }
    
    this.returnButton = (Button)view.findViewById(ResourceHelper.getIdentifier(getActivity(), "id", "return_view"));
    this.returnButton.setOnClickListener(this);
    // The shared layout's right button is hidden in this dialog.
    view.findViewById(ResourceHelper.getIdentifier(getActivity(), "id", "right_button")).setVisibility(View.GONE);
  }
}
