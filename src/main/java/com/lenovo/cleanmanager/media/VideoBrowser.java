/*
 * Lists the device's video files from the media store, lets the user tick some of them, and
 * deletes the ticked ones from both the store and the disk. getView inflates the screen once and
 * starts VideoTask. That task runs Video() off the main thread and builds a VideoAdapter, which
 * sorts the shared mVideoItems list. Its onPostExecute then wires the list, the select-all box,
 * the delete button and the size labels. Deletion runs on a plain thread inside deleteSelectVideo,
 * and its result comes back through mHandler. refreshAdapter then prunes mVideoItems and resets
 * the selection. mVideoItems, mSelectsize, mAllCheckBoxController and mSelectedItem are state
 * shared by the task, the adapter rows and the handler.
 */
package com.lenovo.cleanmanager.media;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galdevio.ui.DialogFactory;
import com.lenovo.cleanmanager.HttpUtils;
import com.lenovo.cleanmanager.ResUtil;
import com.lenovo.cleanmanager.ui.AllCheckBoxController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VideoBrowser extends AbsBrowser implements ViewSwitcher.ViewFactory {

    /**
     * Bytes of the currently ticked videos, shown in the right-hand label. Row checkbox changes
     * and the select-all box update it, and refreshAdapter sets it back to 0 after a deletion.
     */
    long mSelectsize = 0;//选择的的总共大小
    /**
     * 每分钟的毫秒数
     */
    private static final long MS_OF_MIN = 60 * 1000;
    /**
     * Message code posted by deleteSelectVideo once its worker loop ends; msg.obj carries the list
     * of items whose files were removed.
     */
    private static final int DELETE_FINISH = 3;
    /**
     * Message code for pressing delete with nothing ticked; it only shows a toast.
     */
    private static final int DELETE_NOITEM = 2;
    VideoAdapter mAdapter;
    ListView mListView;
    Button deleteSelectedBtn;
    private CheckBox cb;
    /**
     * Built in VideoTask.onPostExecute, so anything that reads it (refreshViewInfos,
     * refreshAdapter, the click handlers) must run after the task has finished.
     */
    AllCheckBoxController mAllCheckBoxController;
    SelectedItemSize mSelectedItem; //选择item和长度处理类
    private static final String LE_STORE_VERSION = "AQ200009";

    private final long mTotalsize;// 总垃圾文件大小
    /**
     * The single list shared by the adapter, the click listeners and the delete code. The adapter
     * holds the same instance, so adapter positions are indices into this list.
     */
    final List<VideoItem> mVideoItems;    //视频数组
    private View mMainView = null;
    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * builds this object, so VideoBrowser has to be created on the UI thread for these cases to
     * touch views.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DELETE_FINISH:
                    // The toast reads the checked count and mSelectsize before refreshAdapter
                    // resets both, so it reports the selection as it stood when the user
                    // confirmed.
                    Context context = getContext();
                    @SuppressWarnings("unchecked")
                    List<VideoItem> removed = (List<VideoItem>) msg.obj;
                    new Toast(context);
                    Toast.makeText(
                            context,
                            getContext()
                                    .getResources()
                                    .getString(
                                            ResUtil.getResourceId(context, "string", "video_delete_successed"),
                                            mAllCheckBoxController.getCheckableCounter().getCheckedItemCount(),
                                            Formatter.formatFileSize(getContext(), mSelectsize)),
                            Toast.LENGTH_SHORT).show();
                    // VideoItem does not override equals, so remove() drops the exact instances
                    // that were deleted, not others with the same path or size.
                    Iterator<VideoItem> i = removed.iterator();
                    while (i.hasNext()) {
                        VideoItem remitem = i.next();
                        mVideoItems.remove(remitem);

                    }
                    refreshAdapter();
                    break;
                case DELETE_NOITEM:
                    new Toast(getContext());
                    Toast.makeText(getContext(), getContext().getResources().getString(ResUtil.getResourceId(getContext(), "string", "novideo_check_select")),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    private LinearLayout progressBar;
    private ArrayList<Bitmap> dataCache;
    private String mstrTopInfoRight = null;
    /**
     * Created by the VideoAdapter constructor; rows ask it for thumbnails keyed by file path.
     */
    private AsyncImageLoader asyncImageLoader;
    /**
     * An AsyncTask runs at most once, which is why getView caches mMainView and only reaches
     * execute() on its first call.
     */
    private final VideoTask mTask = new VideoTask();
    private TextView mTopInfoLeft = null;
    /**
     * A TextSwitcher that animates each new value in; its child TextViews come from makeView.
     */
    private TextSwitcher mTopInfoRight = null;

    protected VideoBrowser(Context context) {
        super(context);
        mTotalsize = 0;
        mVideoItems = new ArrayList<VideoBrowser.VideoItem>();
    }

    /**
     * Formats milliseconds as minutes'seconds" once a full minute is reached, and as seconds" only
     * below that. For example, 125000 ms gives 2'5" (125000 / 60000 = 2, and 5000 / 1000 = 5),
     * while 45000 ms gives 45". Leftover milliseconds are cut off.
     */
    private String long2Duration(long duration) {
        if (duration >= MS_OF_MIN)
            return new StringBuilder(String.valueOf(duration / MS_OF_MIN)).append("'").append((duration % MS_OF_MIN) / 1000).append("\"")
                    .toString();
        return new StringBuilder(String.valueOf((duration / 1000))).append("\"").toString();
    }

    /**
     * Updates the delete button label with the checked count and the right-hand label with
     * mSelectsize. It needs the views from getView and the controller from onPostExecute.
     */
    final void refreshViewInfos() {
        Context context = getContext();

        deleteSelectedBtn.setText(context.getResources().getString(ResUtil.getResourceId(context, "string", "audio_clear"), mAllCheckBoxController
                .getCheckableCounter().getCheckedItemCount()));
        updateTopInfoRight(Formatter.formatFileSize(getContext(), mSelectsize));

    }

    /**
     * The left-hand total comes from totalSize(), which queries the media store again, not from
     * mVideoItems. This keeps the figure matched to what the store holds after a deletion.
     */
    private void refreshViewLeft() {

        long totalVideoSize = totalSize();
        Context context = getContext();
        String strTopInfo = getContext().getResources().getString(ResUtil.getResourceId(context, "string", "video_total_size"), Formatter.formatFileSize(getContext(), totalVideoSize));
        mTopInfoLeft.setText(strTopInfo);
        setTextColor(strTopInfo, mTopInfoLeft);
    }

    /**
     * Adds size to a running byte total in private preferences, so the total covers every deletion
     * and not just the current screen. commit() writes synchronously, which this call can afford
     * because deleteSelectVideo runs on a worker thread.
     */
    private void setSharedpreferenceSize(long size) {
        SharedPreferences preferences = getContext().getSharedPreferences("Delete_Media_Size", Context.MODE_PRIVATE);
        long number = preferences.getLong("media_size", 0);
        preferences.edit().putLong("media_size", number + size).commit();
    }

    /**
     * Colours the text from index 6 to its end. setSpan needs text to be at least 6 characters
     * long, otherwise the start would pass the end.
     */
    private void setTextColor(CharSequence text, TextView view) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Context context = getContext();
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getContext().getResources().getColor(ResUtil.getResourceId(context, "color", "highlight")));
        // 从第6个字符起给大小添加颜色。
        builder.setSpan(redSpan, 6, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(builder);
    }

    /**
     * Calling setText on a TextSwitcher runs the slide animation, so the text is only set when the
     * value has changed. Repeated refreshes with the same size then do not animate again.
     */
    private void updateTopInfoRight(String text) {
        if (mstrTopInfoRight == null || !mstrTopInfoRight.equals(text)) {
            mTopInfoRight.setText(text);
        }

        mstrTopInfoRight = text;
    }

    /**
     * Rebuilds mVideoItems in two passes and runs on the task's worker thread. The first pass
     * reads the video table, which supplies a duration. The second, on API 14 and above, reads the
     * general files table for four extensions that the video table may not index, and stores "not
     * known" as their duration. In both passes, rows whose size is 0 or whose file no longer
     * exists on disk are skipped.
     */
    public void Video() {
        mVideoItems.clear();
        ContentResolver mResolver = getContext().getContentResolver();

        // 查询媒体库中的所有视频
        Cursor mCursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // These decode options are set up here but not read anywhere later in this method.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // 遍历视频类型的游标
        if (mCursor != null) {

            while (mCursor.moveToNext()) {
                long millseconds = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                String videoname = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                long videosize = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                String videopath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                int id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media._ID));
                File file = new File(videopath);
                if (videosize > 0 && file.exists()) {
                    // "other" marks an item that came from the video table; deleteSelectVideo uses
                    // this type string to pick which content URI to delete its row from.
                    mVideoItems.add(new VideoItem(videoname, videosize, long2Duration(millseconds), videopath, id, "other", "video/mp4"));

                }

            }
            mCursor.close();
        }

        // Build.VERSION.SDK is a string, so it is parsed before it is compared with the API level.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Uri uri = Uri.parse("content://media/external/file");
            String where = "( _data  like ? or  _data  like ? or  _data  like ? or  _data  like ?)";
            String selectionArgs[] = {"%.flv", "%.rmvb", "%.f4v", "%.qmv"};
            Cursor fileCursor = mResolver.query(uri, null, where, selectionArgs, null);

            if (fileCursor != null) {
                while (fileCursor.moveToNext()) {
                    String videoname = fileCursor.getString(fileCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    long videosize = fileCursor.getLong(fileCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    String videopath = fileCursor.getString(fileCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    int id = fileCursor.getInt(fileCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    File file = new File(videopath);
                    if (videosize > 0 && file.exists()) {

                        // The item's type string is set to the matched extension, for example
                        // "rmvb" for a path ending in .rmvb. Every item still gets "video/mp4" as
                        // the MIME type used when it is opened.
                        if (videopath.endsWith(".flv"))
                            mVideoItems.add(new VideoItem(videoname, videosize, "not known", videopath, id, "flv", "video/mp4"));

                        else if (videopath.endsWith(".rmvb"))
                            mVideoItems.add(new VideoItem(videoname, videosize, "not known", videopath, id, "rmvb", "video/mp4"));
                        else if (videopath.endsWith(".f4v"))
                            mVideoItems.add(new VideoItem(videoname, videosize, "not known", videopath, id, "f4v", "video/mp4"));
                        else if (videopath.endsWith(".qmv"))
                            mVideoItems.add(new VideoItem(videoname, videosize, "not known", videopath, id, "qmv", "video/mp4"));


                    }

                }
                fileCursor.close();
            }
        }

    }

    /**
     * Runs on a worker thread started from the confirm dialog. For each ticked item whose file
     * still exists, it deletes the media-store row and then the file. Ticked items whose file is
     * already gone are skipped and stay in mVideoItems.
     */
    public void deleteSelectVideo() {
        Iterator<VideoItem> it = mVideoItems.iterator();
        ArrayList<VideoItem> list = new ArrayList<VideoItem>();
        while (it.hasNext()) {
            VideoItem delItem = it.next();
            if (delItem.isChecked()) {
                File f = new File(delItem.path);
                if (f.exists()) {
                    // The running total grows only once the file itself has been deleted.
                    boolean deleted;
                    // Items from the video table are removed through its URI; the
                    // extension-matched items are removed through the files table they were read
                    // from.
                    if (delItem.getGeshi().equals("other")) {
                        getContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?",
                                new String[]{f.getAbsolutePath()});
                        deleted = f.delete();
                    } else {
                        Uri uri = Uri.parse("content://media/external/file");
                        getContext().getContentResolver().delete(uri, MediaStore.Video.Media.DATA + "=?", new String[]{f.getAbsolutePath()});
                        deleted = f.delete();

                    }
                    if (deleted) {
                        setSharedpreferenceSize(delItem.getSize());
                        list.add(delItem);
                    }

                }
            }
        }
        // This runs on a worker thread, so the list removal, toast and list refresh are posted to
        // the handler instead of touching views here.
        mHandler.obtainMessage(DELETE_FINISH, list).sendToTarget();
    }

    @Override
    public String getTitle() {
        Context context = getContext();
        return context.getResources().getString(ResUtil.getResourceId(context, "string", "sdcard_video_usage"));
    }

    /**
     * Sums the sizes held in mVideoItems. totalSize() instead asks the media store.
     */
    public long getTotalSize() {
        long size = 0;
        for (VideoItem item : mVideoItems) {
            size += item.size;
        }
        return size;
    }

    /**
     * Returns the DATA path of the first thumbnail row for video_id, or "" when the query returns
     * null or has no rows.
     */
    public String getVideoThumbnail(long video_id) {
        String thumbpath = "";
        String where = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
        String[] selectionArgs = {video_id + ""};
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
                where, selectionArgs, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                thumbpath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }
            cursor.close();
        }
        return thumbpath;
    }

    /**
     * Builds the screen once and hands back the same view on later calls. This also keeps
     * mTask.execute() from running a second time.
     */
    @Override
    public View getView(int item, ViewGroup parent) {

        if (mMainView != null)
            return mMainView;

        Context context = getContext();
        mMainView = LayoutInflater.from(context).inflate(ResUtil.getResourceId(context, "layout", "videomain1"), null);

        // The progress bar stays visible until VideoTask.onPostExecute hides it.
        progressBar = (LinearLayout) mMainView.findViewById(ResUtil.getResourceId(context, "id", "progress_bar"));
        progressBar.setVisibility(View.VISIBLE);
        mTopInfoLeft = (TextView) mMainView.findViewById(ResUtil.getResourceId(context, "id", "bottom_bar_text_left"));
        mTopInfoRight = (TextSwitcher) mMainView.findViewById(ResUtil.getResourceId(context, "id", "bottom_bar_text_right"));
        // setFactory calls makeView to create the switcher's child views, so it must come before
        // any setText on mTopInfoRight.
        mTopInfoRight.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(getContext(), ResUtil.getResourceId(context, "anim", "slide_in_up"));
        Animation out = AnimationUtils.loadAnimation(getContext(), ResUtil.getResourceId(context, "anim", "slide_out_down"));
        mTopInfoRight.setInAnimation(in);
        mTopInfoRight.setOutAnimation(out);

        deleteSelectedBtn = (Button) mMainView.findViewById(ResUtil.getResourceId(context, "id", "btn_delete"));
        cb = (CheckBox) mMainView.findViewById(ResUtil.getResourceId(context, "id", "checkbox_select_all"));
        mListView = (ListView) mMainView.findViewById(ResUtil.getResourceId(context, "id", "video_list"));

        mTask.execute();

        return mMainView;
    }

    /**
     * Factory for the TextSwitcher's children: right-aligned TextViews in the highlight colour.
     */
    @Override
    public View makeView() {
        Context context = getContext();
        TextView t = new TextView(context);
        t.setGravity(Gravity.RIGHT);
        t.setTextColor(getContext().getResources().getColor(ResUtil.getResourceId(context, "color", "highlight")));
        return t;

    }

    /**
     * Called on the UI thread from the DELETE_FINISH case after deleted items leave mVideoItems.
     * It refreshes the rows, re-syncs the select-all controller with the shortened list, clears
     * the checked count and the tracked selection size, then redraws both labels. When no rows
     * remain, the content area is swapped for the no-video view.
     */
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
        mAllCheckBoxController.refreshAllCheckBoxContext(mVideoItems);
        mAllCheckBoxController.getCheckableCounter().setCheckedItemCount();
        mSelectedItem.setSize();
        mSelectsize = 0;
        refreshViewLeft();
        refreshViewInfos();

        Context context = getContext();
        if (mAdapter.getCount() == 0) {
            mMainView.findViewById(ResUtil.getResourceId(context, "id", "content")).setVisibility(View.GONE);
            mMainView.findViewById(ResUtil.getResourceId(context, "id", "novideo")).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Totals the sizes in the video table for rows whose file still exists. On API 14 and above it
     * also adds the files-table rows for the four extra extensions, summed by the store itself.
     */
    public long totalSize() {

        long size = 0;
        ContentResolver mResolver = getContext().getContentResolver();
        Cursor mCursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                File file = new File(path);
                if (file.exists()) {
                    size += mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                }
            }
            mCursor.close();
        }
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Uri uri = Uri.parse("content://media/external/file");

            String where = "( _data  like ? or  _data  like ? or  _data  like ? or  _data  like ?)";
            String selectionArgs[] = {"%.flv", "%.rmvb", "%.f4v", "%.qmv"};
            // The projection is an SQL aggregate, so the query returns one row holding the summed
            // size under the alias sum_size. Unlike the video-table pass, rows are not checked for
            // existence on disk here.
            String[] columns = {"sum(_size) as sum_size"};
            Cursor cursor = mResolver.query(uri, columns, where, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    size += cursor.getLong(cursor.getColumnIndex("sum_size"));
                }
                cursor.close();
            }
        }
        return size;

    }

    /**
     * doInBackground scans the store and builds the adapter, whose constructor sorts mVideoItems,
     * all off the UI thread. onPostExecute, on the UI thread, attaches the adapter and creates the
     * controller and size tracker, then installs every listener.
     */
    class VideoTask extends AsyncTask<Void, Void, VideoAdapter> {
        // 开启线程。

        @Override
        protected VideoAdapter doInBackground(Void... params) {

            Video();
            return new VideoAdapter(getContext(), mVideoItems);
        }

        @Override
        protected void onPostExecute(VideoAdapter result) {
            progressBar.setVisibility(View.GONE);
            mAdapter = result;
            mListView.setAdapter(mAdapter);
            // With no videos found, the content area is hidden and the no-video view is shown in
            // its place.
            if (mAdapter.getCount() == 0) {

                mMainView.findViewById(ResUtil.getResourceId(getContext(), "id", "content")).setVisibility(View.GONE);
                mMainView.findViewById(ResUtil.getResourceId(getContext(), "id", "novideo")).setVisibility(View.VISIBLE);

            }
            mAllCheckBoxController = new AllCheckBoxController(cb, mVideoItems);
            mSelectedItem = new SelectedItemSize();
            refreshViewLeft();
            refreshViewInfos();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position indexes mVideoItems directly, which works because the adapter
                    // shares and sorts this same list.
                    VideoItem itemView = mVideoItems.get(position);
                    Uri uri = Uri.fromFile(new File(itemView.path));
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setDataAndType(uri, itemView.mMediaType);
                    // Any exception from startActivity, such as no app that handles the type, is
                    // turned into a toast instead of a crash.
                    try {
                        getContext().startActivity(it);
                    } catch (Exception e) {
                        Context context = getContext();
                        new Toast(context);
                        Toast.makeText(context, context.getResources().getString(ResUtil.getResourceId(context, "string", "video_notexist")), Toast.LENGTH_SHORT)
                                .show();
                        e.printStackTrace();
                    }
                }

            });

            deleteSelectedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing ticked, the delete request is routed through the handler as a
                    // toast, and no dialog is shown.
                    if (mAllCheckBoxController.getCheckableCounter().getCheckedItemCount() == 0) {
                        mHandler.sendEmptyMessage(DELETE_NOITEM);
                    } else {
                        Context context = getContext();
                        // The channel reported by HttpUtils decides which dialog is shown: the
                        // platform AlertDialog for one channel value, DialogFactory's dialog for
                        // the rest. Both dialogs offer the same confirm and cancel actions.
                        if (HttpUtils.getChannel(context).equals(LE_STORE_VERSION)) {
                            new AlertDialog.Builder(context)
                                    .setTitle(ResUtil.getResourceId(context, "string", "item_label_video"))
                                    .setMessage(
                                            context.getResources().getString(ResUtil.getResourceId(context, "string", "video_dialog_delete"),
                                                    mAllCheckBoxController.getCheckableCounter().getCheckedItemCount()))
                                    .setPositiveButton(ResUtil.getResourceId(context, "string", "reduce_weight_dialog_ok"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getContext();
                                            dialog.dismiss();
                                            // Deletion does file and content-provider work, so it
                                            // runs on its own thread; deleteSelectVideo then
                                            // reports back through mHandler.
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    deleteSelectVideo();
                                                }
                                            }.start();

                                        }
                                    }).setNegativeButton(ResUtil.getResourceId(context, "string", "reduce_weight_dialog_cancel"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            new DialogFactory.Builder(context).setTitle(ResUtil.getResourceId(context, "string", "item_label_video"))
                                    .setMessage(
                                            context.getResources().getString(ResUtil.getResourceId(context, "string", "video_dialog_delete"),
                                                    mAllCheckBoxController.getCheckableCounter().getCheckedItemCount()))
                                    .setLeftButton(ResUtil.getResourceId(context, "string", "reduce_weight_dialog_ok"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getContext();
                                            dialog.dismiss();
                                            // Same worker-thread deletion as the AlertDialog
                                            // branch.
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    deleteSelectVideo();
                                                }
                                            }.start();

                                        }
                                    }).setMiddleButton(ResUtil.getResourceId(context, "string", "reduce_weight_dialog_cancel"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }
                    }
                }
            });
            // When select-all is turned on, mSelectsize is recomputed from the whole list. When it
            // is turned off, mSelectsize and the tracker are both zeroed. The list is redrawn so
            // the row checkboxes match.
            mAllCheckBoxController.setOnCheckedChangeListener(new AllCheckBoxController.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mAdapter.notifyDataSetChanged();
                    if (isChecked) {
                        mSelectsize = mSelectedItem.listSeclecedSize(mVideoItems);
                    } else {
                        mSelectsize = 0;
                        mSelectedItem.setSize();
                    }
                    refreshViewInfos();
                }
            });
        }

    }

    /**
     * Adapter over the shared mVideoItems list. It also sets up the outer class's thumbnail loader
     * and bitmap list, so the browser's thumbnail state only exists once an adapter has been
     * built.
     */
    public class VideoAdapter extends BaseAdapter {

        protected Context mContext;
        protected List<VideoItem> mItems;
        protected LayoutInflater mInflater;

        public VideoAdapter(Context context, List<VideoItem> items) {
            mContext = context;
            mItems = items;
            mInflater = LayoutInflater.from(mContext);
            asyncImageLoader = new AsyncImageLoader();
            dataCache = new ArrayList<Bitmap>();

            // Sorts the shared list in place, largest first. For sizes 10, 30 and 20 the order
            // becomes 30, 20, 10. The comparator compares the longs directly, since subtracting
            // them and casting to int could overflow and flip the sign.
            Collections.sort(mItems, new Comparator<VideoItem>() {

                @Override
                public int compare(VideoItem lhs, VideoItem rhs) {
                    return lhs.getSize() > rhs.getSize() ? -1 : (lhs.getSize() < rhs.getSize()) ? 1 : 0;
                }

            });


        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the item's name instead of the item itself.
            return mItems.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern, so a recycled row keeps its looked-up child views in its
         * tag. Each bind resets every field, so nothing from the row's previous item stays
         * visible.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            VideoViewHolder holder;
            Context context = getContext();
            if (convertView == null) {

                holder = new VideoViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(ResUtil.getResourceId(context, "layout", "videolist"), parent, false);

                holder.mImage = (ImageView) convertView.findViewById(ResUtil.getResourceId(context, "id", "grid_item_img11"));
                holder.mName = (TextView) convertView.findViewById(ResUtil.getResourceId(context, "id", "grid_video_name"));
                holder.mDuration = (TextView) convertView.findViewById(ResUtil.getResourceId(context, "id", "grid_video_time"));
                holder.mSize = (TextView) convertView.findViewById(ResUtil.getResourceId(context, "id", "grid_video_size"));
                holder.mCheckbox = (CheckBox) convertView.findViewById(ResUtil.getResourceId(context, "id", "checkbox_selected"));
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }
            if (position < mItems.size()) {
                final VideoItem item = mVideoItems.get(position);

                //异步加载图片
                ImageView view = holder.mImage;
                // The ImageView is tagged with the file path so the async callback can find it
                // with findViewWithTag. If the row has since been recycled for another path, the
                // lookup returns no view or a different one, and the old thumbnail is not drawn
                // into the wrong row.
                holder.mImage.setTag(mVideoItems.get(position).getPath());
                Bitmap bitmap = asyncImageLoader.loadBitmap(getContext(), mVideoItems.get(position).getPath(), mVideoItems.get(position).getTpye(), mVideoItems.get(position).getId(), new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                        ImageView img = (ImageView) mListView.findViewWithTag(imageUrl);
                        if (img != null) {
                            img.setImageBitmap(imageDrawable);
                        }

                    }
                });
                // A null result shows the placeholder drawable; any later load reaches the row
                // through the callback above.
                if (bitmap == null) {
                    holder.mImage.setImageResource(ResUtil.getResourceId(context, "drawable", "videoitem"));
                } else {
                    holder.mImage.setImageBitmap(bitmap);
                }

                holder.mName.setText(mItems.get(position).name);
                holder.mSize.setText(Formatter.formatFileSize(context, mItems.get(position).size));
                holder.mDuration.setText(mItems.get(position).time);
                // The checkbox is tagged with the current item before setChecked. On a recycled
                // row, setChecked can fire the listener left from the previous bind, and that
                // listener reads the item from the tag.
                holder.mCheckbox.setTag(mItems.get(position));
                holder.mCheckbox.setChecked(mItems.get(position).isChecked());
                holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        VideoItem tagItem = (VideoItem) ((CheckBox) buttonView).getTag();
                        boolean curr = tagItem.isChecked();
                        // Returning when the item already holds the new state makes the listener a
                        // no-op when a rebind or the select-all box sets the box. A stale listener
                        // then never reaches the branch below that uses its captured item.
                        if (curr == isChecked) {
                            return;
                        } else {

                            tagItem.setChecked(isChecked);
                            // itemSizes gets the item's new checked state and returns the running
                            // byte total of selected items, which becomes mSelectsize.
                            mSelectsize = mSelectedItem.itemSizes(item, item.isChecked());
                            mAllCheckBoxController.onItemCheckChanged(item, item.isChecked());
                            mAdapter.notifyDataSetChanged();
                            refreshViewInfos();
                        }

                    }
                });
                // Lets the select-all controller bring its box in line with the item states after
                // each row is bound.
                mAllCheckBoxController.onRefreshCheckBox();

            }
            return convertView;
        }

        /**
         * Child views of one row, cached in the row's tag.
         */
        public class VideoViewHolder {
            ImageView mImage;
            TextView mName;
            TextView mDuration;
            TextView mSize;
            CheckBox mCheckbox;
        }

    }

    /**
     * One video row. Checkable lets the select-all controller tick it, and SizableItem lets the
     * size tracker read its byte count.
     */
    public class VideoItem implements Checkable, SizableItem {
        public Drawable image;
        public String name;
        public String time;
        public long size;
        private String mThumbpath;
        public String path;
        /**
         * Either "other" (from the video table) or the matched file extension; deleteSelectVideo
         * reads it to choose the content URI.
         */
        private final String mType;
        private final int mId;
        private boolean mChecked = false;
        /**
         * The MIME type used for the ACTION_VIEW intent when the row is tapped.
         */
        public String mMediaType;

        public VideoItem(String videoname, long videosize, String time, String videopath, int id, String videogeshi, String mediatype) {
            this.name = videoname;
            this.size = videosize;
            this.time = time;
            this.path = videopath;
            mId = id;
            mType = videogeshi;
            mMediaType = mediatype;
        }

        public String getGeshi() {
            return mType;
        }

        public int getId() {
            return mId;
        }

        public String getPath() {
            return path;
        }

        @Override
        public long getSize() {
            return size;
        }

        /**
         * Returns the fixed string "video", which the row passes to the thumbnail loader.
         */
        public String getTpye() {
            return "video";
        }

        @Override
        public boolean isChecked() {

            return mChecked;
        }

        @Override
        public void setChecked(boolean checked) {
            mChecked = checked;
        }

        @Override
        public void toggle() {
            setChecked(!mChecked);
        }

    }

}
