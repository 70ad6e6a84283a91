/*
 * Shows the list for one folder at a time, with a drop-down list of path entries and a button that
 * climbs to the parent folder. initReceiver must run once before browsing: it registers the media
 * mount receiver, stores the content source, builds the root folder and requests the first load.
 * Every load, whether from openFolder, navigateTo or loadFolderFor, goes through loadFolder, which
 * queues an empty-state refresh and then an asynchronous load task for the target folder.
 * scrollPositions links opening a folder to leaving it: the list offset saved when a child is
 * opened is restored when goToParentFolder leaves that child. Static accessors expose private
 * state to any caller holding a view.
 */
package com.lenovo.anyshare.content.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.anyshare.FileFolder;
import com.lenovo.anyshare.ContentException;
import com.lenovo.anyshare.FilePackageLoader;
import com.lenovo.anyshare.content.base.BaseTabContentView;
import com.lenovo.anyshare.FileListAdapter2;
import com.lenovo.anyshare.FileMenuAdapter;
import com.lenovo.anyshare.FileListScrollListener;
import com.lenovo.anyshare.MediaMountReceiver;
import com.lenovo.anyshare.FilesLoadTask;
import com.lenovo.anyshare.FilesEmptyStateTask;
import com.lenovo.anyshare.FilesItemClickListener;
import com.lenovo.anyshare.ListFilter;
import com.lenovo.anyshare.ContentActions;
import com.lenovo.anyshare.ResourceHelper;
import com.lenovo.anyshare.AccountStore;
import com.lenovo.anyshare.Preconditions;
import com.lenovo.anyshare.Logger;
import com.lenovo.anyshare.TaskExecutor;
import com.lenovo.anyshare.ContentContainer;
import com.lenovo.anyshare.ThumbnailLoader;
import com.lenovo.anyshare.ContentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 标签 ---文件 界面
 */
public class FilesView extends BaseTabContentView implements OnClickListener
{
    /**
     * Guards initReceiver so registration, root creation and the first load happen once;
     * releaseReceiver unregisters only when it is true.
     */
    private boolean receiverRegistered = false;

    /**
     * Keys are folders opened through rememberPositionAndOpen and values are the Integer first
     * visible row at that moment; goToParentFolder reads the entry for the folder it is leaving
     * and uses 0 when there is none.
     */
    private Map scrollPositions = new HashMap();

    /**
     * Created once in initViews, passed to fileAdapter at construction and returned by
     * getFileItems.
     */
    private List fileItems;

    private ListView fileListView;

    private FileListAdapter2 fileAdapter;

    private TextView infoView;

    private View progressView;

    /**
     * Created once in initViews and passed to menuAdapter; setPath casts each entry to FileFolder
     * and joins their names into the path text.
     */
    private List pathItems;

    private ListView menuListView;

    private FileMenuAdapter menuAdapter;

    private TextView pathView;

    private View menuDownView;

    private ImageButton parentButton;

    /**
     * Set by initReceiver; goToParentFolder builds non-top-level parents through it, so it must be
     * set before navigating up.
     */
    private ThumbnailLoader contentSource;

    /**
     * Null until something calls setCurrentFolder; setPath, loadListItems and goToParentFolder all
     * read it, and loadListItems dereferences it without a null check.
     */
    private ContentContainer currentFolder;

    /**
     * Built from path "/" in initReceiver and stays null if createAlbum throws ContentException;
     * goToParentFolder opens it when the current folder is top level.
     */
    private ContentContainer rootFolder;

    /** 媒体文件挂载/卸载监听器 */
    private BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);

    private OnItemClickListener menuItemClickListener = new FilesItemClickListener(
            this);

    public FilesView(Context context)
    {
        super(context);

        // Every constructor ends with initViews, so the child views and adapters exist before any
        // other method runs.
        initViews(context);
    }

    public FilesView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initViews(context);
    }

    public FilesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initViews(context);
    }

    /**
     * 获取 fileAdapter
     */
    public static FileListAdapter2 getFileAdapter(FilesView filesView)
    {
        return filesView.fileAdapter;
    }

    /**
     * 设置 currentFolder
     */
    public static ContentContainer setCurrentFolder(FilesView filesView,
            ContentContainer folder)
    {
        filesView.currentFolder = folder;
        return filesView.currentFolder;
    }

    /**
     * 加载folder
     */
    public static void loadFolderFor(FilesView filesView,
            ContentContainer folder, int position, boolean focusVisible)
    {
        // focusVisible is passed on as the flag for FilesLoadTask; openFolder and navigateTo
        // always pass false.
        filesView.loadFolder(folder, position, focusVisible);
    }

    public static void refreshFileListFor(FilesView filesView, boolean bool)
    {
        filesView.refreshFileList(bool);
    }

    /**
     * 打开目录
     * @param folder 要打开的目录
     * @param position 列表滚动位置
     */
    private void openFolder(ContentContainer folder, int position)
    {
        // Keeps the caller's scroll position, unlike navigateTo, which always starts at row 0.
        loadFolder(folder, position, false);
    }

    private void loadFolder(ContentContainer folder, int position,
            boolean bool)
    {
        // The empty-state refresh is submitted before the folder load, and only the load task goes
        // into taskGroup.
        refreshFileList(false);
        //异步加载文件集合
        TaskExecutor.execute(taskGroup, new FilesLoadTask(this, folder, bool, position));
    }

    private void refreshFileList(boolean bool)
    {
        // Runs through TaskExecutor without taskGroup, unlike the load task.
        TaskExecutor.execute(new FilesEmptyStateTask(this, bool));
    }

    /**
     * 设置 rootFolder
     */
    public static ContentContainer setRootFolder(FilesView filesView,
            ContentContainer folder)
    {
        filesView.rootFolder = folder;
        return filesView.rootFolder;
    }

    /**
     * 获取 contentSource
     */
    public static ThumbnailLoader getContentSource(FilesView filesView)
    {
        return filesView.contentSource;
    }

    private void navigateTo(ContentContainer folder)
    {
        loadFolder(folder, 0, false);
    }

    /**
     * 获取 currentFolder
     */
    public static ContentContainer getCurrentFolder(FilesView filesView)
    {
        return filesView.currentFolder;
    }

    /**
     * 跳转至指定folder
     */
    public static void navigateToFolder(FilesView filesView,
            ContentContainer folder)
    {
        filesView.navigateTo(folder);
    }

    /**
     * 返回上一级目录
     * @return 是否已返回上一级
     */
    public boolean goToParentFolder()
    {
        // Returns false when nothing is loaded yet or when the current folder is the root;
        // otherwise it opens the parent and returns true.
        if (currentFolder != null)
        {
            // The cast assumes every loaded folder is a FileFolder, the same rule setPath checks
            // explicitly.
            FileFolder currentFileFolder = (FileFolder) currentFolder;
            if (!currentFileFolder.isRoot())
            {
                Integer position = (Integer) scrollPositions
                        .get(currentFolder);
                // Top-level folders go back to rootFolder, and deeper ones rebuild their parent
                // from the current content type and parent path. Example: opening folder B while
                // row 12 of its parent's list was first visible stored 12 under B, so leaving B
                // reopens the parent scrolled to row 12.
                openFolder(
                        currentFileFolder.isTopLevel() ? rootFolder
                                : contentSource.getAlbum(
                                        currentFolder.getContentType(),
                                        currentFileFolder.getParentPath()),
                        position == null ? 0 : position);
                return true;
            }
        }
        return false;
    }

    public static ContentContainer getRootFolder(FilesView filesView)
    {
        return filesView.rootFolder;
    }

    /**
     * 加载目录集合
     */
    private List loadListItems()
    {
        // Items come first and containers after them, each group sorted with the same comparator,
        // so containers follow files in the combined list.
        List list = new ArrayList();
        //list中添加文件集合
        List files = currentFolder.getItems();
        Collections.sort(files, ContentActions.getComparator());
        list.addAll(files);
        //list 中添加目录集合
        List directories = currentFolder.getContainers();
        Collections.sort(directories, ContentActions.getComparator());
        list.addAll(directories);

        // With the show-all-files setting on, the sorted list is returned as built; otherwise it
        // is passed through ListFilter with this view's context.
        return AccountStore.isShowAllFiles(getContext()) ? list : ListFilter
                .filter(getContext(), list);

    }

    public static List getListItems(FilesView filesView)
    {
        return filesView.loadListItems();
    }

    public static List getFileItems(FilesView filesView)
    {
        return filesView.fileItems;
    }

    public static TextView getInfoView(FilesView filesView)
    {
        return filesView.infoView;
    }

    /**
     * getViewContext, getHostContext, getParentContext and getAppContext all return the same
     * context field.
     */
    public static Context getViewContext(FilesView filesView)
    {
        return filesView.context;
    }

    public static Context getHostContext(FilesView filesView)
    {
        return filesView.context;
    }

    public static Context getParentContext(FilesView filesView)
    {
        return filesView.context;
    }

    public static View getProgressView(FilesView filesView)
    {
        return filesView.progressView;
    }

    public static ListView getFileListView(FilesView filesView)
    {
        return filesView.fileListView;
    }

    public static List getPathItems(FilesView filesView)
    {
        return filesView.pathItems;
    }

    public static FileMenuAdapter getMenuAdapter(FilesView filesView)
    {
        return filesView.menuAdapter;
    }

    public static ListView getMenuListView(FilesView filesView)
    {
        return filesView.menuListView;
    }

    /** 更新路径 **/
    public static void refreshPath(FilesView filesView)
    {
        filesView.setPath();
    }

    public static Context getAppContext(FilesView filesView)
    {
        return filesView.context;
    }

    private final void initViews(Context context)
    {
        //加载文件页布局
        View view = inflate(context, ResourceHelper.getIdentifier(context, "layout", "anyshare_content_file_fragment"),
                this);
        //加载ListView控件
        fileListView = (ListView) view.findViewById(ResourceHelper.getIdentifier(context, "id", "file_list"));
        // fileItems starts empty; the adapter gets its content listener here, but its content
        // source is only supplied later by initReceiver.
        fileItems = new ArrayList();
        fileAdapter = new FileListAdapter2(context, fileItems);
        fileAdapter.setContentListener(contentListener);
        fileListView.setAdapter(fileAdapter);
        // The scroll listener is constructed with this view.
        fileListView.setOnScrollListener(new FileListScrollListener(this));
        setContentView(fileListView);
        //加载列表选项
        menuListView = (ListView) view.findViewById(ResourceHelper.getIdentifier(context, "id", "file_menu_list"));
        pathItems = new ArrayList();
        menuAdapter = new FileMenuAdapter(context, pathItems);
        menuListView.setAdapter(menuAdapter);
        // Clicks on path entries go to menuItemClickListener, which was built with this view.
        menuListView.setOnItemClickListener(menuItemClickListener);
        //加载显示路径的View
        pathView = (TextView) view.findViewById(ResourceHelper.getIdentifier(context, "id", "file_path"));
        menuDownView = view.findViewById(ResourceHelper.getIdentifier(context, "id", "file_menu_down"));
        parentButton = (ImageButton) view.findViewById(ResourceHelper.getIdentifier(context, "id", "goto_parent"));

        // 给按钮注册监听器
        menuDownView.setOnClickListener(this);
        // Both buttons share onClick, which tells them apart by resolved view id.
        parentButton.setOnClickListener(this);
        //info 显示与progress进度条 控件
        infoView = (TextView) view.findViewById(ResourceHelper.getIdentifier(context, "id", "file_info"));
        progressView = view.findViewById(ResourceHelper.getIdentifier(context, "id", "progress"));
    }

    private void setPath()
    {
        // The path text is chosen in this order: no folder, top level, root, then a full path.
        // Because isTopLevel is checked before isRoot, a folder that reports both shows its name.
        if (currentFolder == null)
        {
            pathView.setText("");
            return;
        }
        //当前目录必须是文件目录
        Preconditions.checkArgument(this.currentFolder instanceof FileFolder);

        FileFolder albumFolder = (FileFolder) currentFolder;

        if (albumFolder.isTopLevel())
        {
            pathView.setText(albumFolder.getName());
            return;
        }

        if (albumFolder.isRoot())
        {
            pathView.setText("");
            return;
        }

        // Each pathItems entry adds its name and a slash, and the current folder's name closes the
        // path: entries A and B with current folder C give A/B/C, and an empty pathItems leaves
        // only the current name.
        String curPath = "";
        //添加完整路径
        for (Iterator iterator = pathItems.iterator(); iterator.hasNext();)
        {
            curPath = (new StringBuilder()).append(curPath)
                    .append(((FileFolder) iterator.next()).getName()).append("/").toString();
        }

        pathView.setText((new StringBuilder()).append(curPath)
                .append(currentFolder.getName()).toString());
    }

    @Override
    public void releaseReceiver(Context context)
    {
        // Does nothing when initReceiver never registered the receiver; any exception from
        // unregistering is swallowed.
        if (receiverRegistered)
        {
            try
            {
                context.unregisterReceiver(mediaReceiver);
            }
            catch (Exception e)
            {
                // 注销失败可忽略
            }
        }
    }

    @Override
    public void initReceiver(Context context, ThumbnailLoader source)
    {
        //是否注册了监听器
        if (!receiverRegistered)
        {
            // Listens for mount, unmount and eject. The file data scheme is needed because these
            // media intents carry a file URI, and a filter without a scheme does not match intents
            // that carry data.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            intentFilter.addDataScheme("file");
            context.registerReceiver(mediaReceiver, intentFilter);
            receiverRegistered = true;

            // contentSource is stored before createAlbum runs because the root folder is built
            // through it.
            this.contentSource = source;

            //初始化根目录
            try
            {
                // If initialization or root creation throws ContentException, the warning is
                // logged and setup goes on with rootFolder unchanged.
                FilePackageLoader.initialize(context);
                this.rootFolder = this.contentSource.createAlbum(ContentType.FILE,
                        "/");
            }
            catch (ContentException e)
            {
                Logger.warn("UI.FilesView", e.toString());
            }
            this.fileAdapter.setContentSource(source);
            // The first load passes a null folder at row 0 to the load task.
            this.navigateTo(null);
        }
    }

    @Override
    protected void rememberPositionAndOpen(ContentContainer folder)
    {
        // Records the current first visible row under the folder about to be opened, before the
        // list is replaced; goToParentFolder later reads this entry when leaving that folder.
        this.scrollPositions.put(folder,
                this.fileListView.getFirstVisiblePosition());
        this.navigateTo(folder);
    }

    @Override
    public void onClick(View v)
    {
        // 打开或关闭列表
        if (v.getId() == ResourceHelper.getIdentifier(context, "id","file_menu_down"))
        {
            // isShown also requires every ancestor to be visible, so a menu under a hidden parent
            // counts as hidden and is set to VISIBLE.
            menuListView.setVisibility(menuListView.isShown() ? View.GONE
                    : View.VISIBLE);
        }
        // 返回上一级目录
        if (v.getId() == ResourceHelper.getIdentifier(context, "id","goto_parent"))
        {
            // The boolean result is ignored here.
            goToParentFolder();
        }
    }
}
