/*
 * Shows albums in a list, two per row, and loads each cover thumbnail in the background. The
 * constructor builds the AlbumSet and an ImageLoader sized from the screen width. getView inflates
 * or reuses a row, keeps its pair of item views in a holder, and binds albums 2*row and 2*row+1
 * through setAlbum, which queues any uncached thumbnail. The loader reports a finished path on its
 * own thread, onImageLoaded posts it to mHandler, and updateImage redraws the held view tagged
 * with that path. refreshData drops selected albums from the adapter, the album set and the bitmap
 * cache.
 */
package com.lenovo.leos.appstore.gallery.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lenovo.leos.appstore.gallery.R;
import com.lenovo.leos.appstore.gallery.view.AlbumImageView;
import com.lenovo.leos.appstore.gallery.view.AlbumItemView;
import com.lenovo.leos.appstore.utils.LeApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AlbumSetAdapter extends ImageObjectAdapter implements
        ImageLoader.ImageLoadListener {

    /**
     * The only message mHandler handles; its obj is the path of a thumbnail that has just been
     * decoded.
     */
    private static final int MSG_LOAD_BITMAP_DONE = 0;
    private static final int HEIGHT_MAX_COUNT = 4;
    /**
     * Albums per row; it is also the loader's step, so a row index converts to an album position.
     */
    private static final int COLUMN_COUNT = 2;

    ImageLoader mImageLoader;

    private AlbumSet mAlbumSet;

    LayoutInflater mInflater;

    private Context mContext;

    /**
     * Every holder ever created, grown by one per inflated row, so updateImage and
     * invalidateEditModel can reach all item views without going through the ListView.
     */
    private List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

    private int iconWidth = 0;
    private int iconHeight = 0;

    /**
     * Twice the spliter_margin_right dimension; it is subtracted both from the loader's decode
     * width and from the row image width in getView.
     */
    int spliterMarginRight;

    private static class ViewHolder {
        private AlbumItemView viewLeft;
        private AlbumItemView viewRight;

        public AlbumItemView getViewLeft() {
            return viewLeft;
        }

        public AlbumItemView getViewRight() {
            return viewRight;
        }

        public void setViewLeft(AlbumItemView viewLeft) {
            this.viewLeft = viewLeft;
        }

        public void setViewRight(AlbumItemView viewRight) {
            this.viewRight = viewRight;
        }
    }

    public AlbumSetAdapter(Context context) {
        mContext = context;
        mAlbumSet = new AlbumSet(mContext);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();
    }

    /**
     * Derives the decode size from half the screen width minus margins and paddings, with height
     * at three quarters of width; for example, an iconWidth of 480 gives an iconHeight of 480 -
     * 120 = 360. The loader must exist before getView or setFirstVisible runs.
     */
    private void init() {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Resources res = mContext.getResources();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int imageWidth = screenWidth / 2;
        spliterMarginRight = 2*res.getDimensionPixelSize(R.dimen.spliter_margin_right);
        int albumPadding = res.getDimensionPixelSize(R.dimen.album_padding) * 2;
        int bg_padding = res.getDimensionPixelSize(R.dimen.album_bg_padding) * 2;
        iconWidth = imageWidth - spliterMarginRight - albumPadding - bg_padding;
        iconHeight = iconWidth - iconWidth/4;
        mImageLoader = new ImageLoader(iconWidth, iconHeight,COLUMN_COUNT);
        mImageLoader.setLoadLisitener(this);
    }

    /**
     * Binds the album at a flat list position to one cell. A position at or past the list size
     * hides the cell with INVISIBLE, which keeps its space; this is what the right cell of the
     * last row gets when the album count is odd.
     */
    private void setAlbum(AlbumItemView view, int position) {
        Album album = null;
        if (getSize() > position) {
            album = (Album) mImageObjectList.get(position);
        }
        if (album != null) {
            String path = album.getThumnailData();
            if (!TextUtils.isEmpty(path)) {
                // Only uncached thumbnails are queued. The flat album index is passed as the
                // position, which the loader uses for visibility ordering and to ignore repeat
                // requests.
                if (!DataManager.getInstance().existInCache(path)) {
                    mImageLoader.addPath(new LoadImageEntry(path,album.getRotation()), position);
                    mImageLoader.startLoad();
                }
            }
            // updateImage matches this tag against the loaded path, so it is set on every bind,
            // including when a reused view shows a different album.
            view.setTag(path);
            // Albums without a thumbnail path share one placeholder bitmap, decoded from resources
            // on first use and kept in defaultBitmap.
            if (TextUtils.isEmpty(album.getThumnailData())) {
                if (defaultBitmap == null) {
                    BitmapDrawable bitDraw = (BitmapDrawable) mContext
                            .getResources().getDrawable(
                                    R.drawable.gallery_wallpaper_empty);
                    defaultBitmap = bitDraw.getBitmap();
                }
                view.setDefaultbitmap(defaultBitmap);
            }
            view.setAlbum(album);
            view.setVisibility(View.VISIBLE);

        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void clear() {
        mImageLoader.cancel();
    }

    /**
     * Rows needed at two albums per row, rounded up: 5 albums give 5/2 = 2, plus 1 for the odd
     * remainder, so 3 rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mAlbumSet != null && mImageObjectList != null) {
            int size = mImageObjectList.size();
            count = size / 2;
            if ((size & 1) == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Indexes the flat album list, not rows; an out-of-range position returns null.
     */
    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (mImageObjectList != null && position >= 0
                && position < mImageObjectList.size()) {
            obj = mImageObjectList.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumItemView viewLeft;
        AlbumItemView viewRight;
        // New rows get their listeners, the current edit mode and their image heights once; reused
        // rows are only rebound below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.album_list_item, null);
            viewLeft = (AlbumItemView) convertView.findViewById(R.id.leftIcon);
            viewRight = (AlbumItemView) convertView.findViewById(R.id.rightIcon);
            viewLeft.setOnSelectedChangedListener(this);
            viewRight.setOnSelectedChangedListener(this);
            viewLeft.setViewModelNoInvalidate(isEditViewModel);
            viewRight.setViewModelNoInvalidate(isEditViewModel);
            
            AlbumImageView leftImage = (AlbumImageView)viewLeft.findViewById(R.id.album_image);
            ViewGroup.LayoutParams lp = leftImage.getLayoutParams();
            // The image height is three quarters of the cell's available width, for example 300 px
            // for a 400 px width. It is applied to both cells so the pair lines up.
            int imageWidth =  LeApp.getScreenWidth(mContext)/2 - convertView.getPaddingLeft() -
                    viewLeft.getPaddingLeft() - mContext.getResources().getDimensionPixelSize(R.dimen.album_draw_left) -
                    spliterMarginRight;
            lp.height = imageWidth * 3 / 4;       
            leftImage.setLayoutParams(lp);
            
            AlbumImageView rightImage = (AlbumImageView)viewRight.findViewById(R.id.album_image);
            ViewGroup.LayoutParams params = rightImage.getLayoutParams();
            params.height = imageWidth * 3 / 4;
            rightImage.setLayoutParams(params);

            ViewHolder holder = new ViewHolder();
            holder.setViewLeft(viewLeft);
            holder.setViewRight(viewRight);
            convertView.setTag(holder);
            mHolderList.add(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            viewLeft = holder.getViewLeft();
            viewRight = holder.getViewRight();
        }
        // Row 3, for example, binds albums 6 and 7.
        int index = position * 2;
        setAlbum(viewLeft, index);
        setAlbum(viewRight, index + 1);

        return convertView;
    }

    /**
     * Pushes the current edit mode to every row created so far, whether or not it is on screen.
     */
    @Override
    public void invalidateEditModel() {
        for (ViewHolder holder : mHolderList) {
            holder.getViewLeft().setEditViewModel(isEditViewModel);
            holder.getViewRight().setEditViewModel(isEditViewModel);
        }
    }

    /**
     * Returns false for every row, so the list never treats a whole row as one clickable item.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Everything counts as selected when the selected count equals the number of albums in the
     * set.
     */
    @Override
    public boolean isSelectedAll() {
        return (mAlbumSet.getAlbumCount() == getSelectedCount());
    }

    /**
     * Reloads the albums and returns them in a new list without touching the adapter's own list.
     */
    @Override
    public List<ImageObject> loadData() {
        mAlbumSet.loadAlbums();
        int albumCount = mAlbumSet.getAlbumCount();
        List<ImageObject> array = new ArrayList<ImageObject>();
        for (int i = 0; i < albumCount; i++) {
            array.add(mAlbumSet.getAlbum(i));
        }
        return array;
    }

    /**
     * Runs on the loader's background thread; passing the path through mHandler moves the view
     * update onto the thread that created the adapter.
     */
    @Override
    public void onImageLoaded(String filePath) {
        Message msg = mHandler.obtainMessage(MSG_LOAD_BITMAP_DONE);
        msg.obj = filePath;
        mHandler.sendMessage(msg);
    }

    /**
     * @param path
     *            image path
     */
    public void updateImage(String path) {
        // Scans every holder; path must be non-null because equals is called on it.
        for (ViewHolder holder : mHolderList) {
            if (path.equals(holder.getViewLeft().getTag()))
                holder.getViewLeft().updateImage();
            else if (path.equals(holder.getViewRight().getTag()))
                holder.getViewRight().updateImage();
        }
    }

    @Override
    public List<ImageObject> reLoadData() {
        mAlbumSet.loadAlbums();
        int albumCount = mAlbumSet.getAlbumCount();
        List<ImageObject> array = new ArrayList<ImageObject>();
        for (int i = 0; i < albumCount; i++) {
            array.add(mAlbumSet.getAlbum(i));
            // Unlike loadData, this also adds each album to the adapter's own list.
            addImageObject(mAlbumSet.getAlbum(i));
        }
        return array;
    }

    Bitmap defaultBitmap = null;

    /**
     * Built with the no-argument Handler constructor during construction, so it is bound to the
     * looper of the thread that constructs the adapter.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_BITMAP_DONE:
                updateImage((String) msg.obj);
                break;
            }
        }
    };

    /**
     * Forwards the first visible row; the loader multiplies it by COLUMN_COUNT to get the first
     * visible album position.
     */
    @Override
    public void setFirstVisible(int firstVisible) {
        super.setFirstVisible(firstVisible);
        if (mImageLoader != null) {
            mImageLoader.setFirstVisible(firstVisible);
        }
    }

    /**
     * For each selected album, drops its bitmap from the cache keyed by its data, removes it from
     * the adapter and the album set, then empties the selection set.
     */
    @Override
    public void refreshData() {
        Set<ImageObject> set = getSelectedSet();
        Iterator<ImageObject> iterator = set.iterator();
        DataManager dataManager = DataManager.getInstance();
        while (iterator.hasNext()) {
            ImageObject object = iterator.next();
            Album album = (Album) object;
            dataManager.removeBitmap(album.getData());
            remove(object);
            mAlbumSet.remove(album);
        }
        set.clear();
    }

    /**
     * Keeps the adapter list and the album set in step; the return value reflects only the album
     * set removal.
     */
    @Override
    public boolean remove(ImageObject object) {
        super.remove(object);
        return mAlbumSet.remove((Album) object);
    }

    /**
     * Clears the loader's cancel flag after clear(). cancel already dropped the queued paths, so
     * thumbnails are queued again by later binds.
     */
    @Override
    public void resume() {
        mImageLoader.resume();
    }
}
