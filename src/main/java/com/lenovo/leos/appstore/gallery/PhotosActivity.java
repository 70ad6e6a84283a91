package com.lenovo.leos.appstore.gallery;

import android.os.Bundle;
import android.widget.Toast;

import com.lenovo.leos.appstore.gallery.data.Album;
import com.lenovo.leos.appstore.gallery.data.CommandData;
import com.lenovo.leos.appstore.gallery.data.DataManager;
import com.lenovo.leos.appstore.gallery.data.ImageObject;
import com.lenovo.leos.appstore.gallery.data.LocalImage;
import com.lenovo.leos.appstore.gallery.data.PhotoAdapter;
import com.lenovo.leos.appstore.gallery.util.Log;
import com.lenovo.leos.appstore.gallery.util.ToolKit;

import java.util.ArrayList;

/**
 * The photos of one album (extra key.bucketid) in a grid; edit mode deletes the selected ones.
 */
public class PhotosActivity extends AlbumBaseActivity {
    private static final String TAG = "PhotosActivity";
    private Album mAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAlbum = DataManager.getInstance().getAlbum(getIntent().getStringExtra("key.bucketid"));
        super.onCreate(savedInstanceState);
        if (mAlbum == null) {
            Log.w(TAG, "unknown album id!");
            finish();
            return;
        }
        mHeader.setAlbumTitle(mAlbum.getName());
    }

    @Override
    protected void initData() {
        if (mAlbum == null) {
            return;
        }
        mAlbumAdapter = new PhotoAdapter(this, mAlbum);
        mAlbumAdapter.setSelectListener(this);
        mListView.setAdapter(mAlbumAdapter);
    }

    @Override
    public boolean hasAddTutorPhoto() {
        return mAlbum != null && mAlbum.hasAddTutorPhoto();
    }

    @Override
    protected void setContentEmpty() {
    }

    @Override
    protected CommandData deleteSelected() {
        CommandData data = new CommandData();
        data.setCmd("cmd.delete");
        data.setObj(false);
        try {
            for (ImageObject imageObject : new ArrayList<ImageObject>(mAlbumAdapter.getSelectedSet())) {
                String path = ((LocalImage) imageObject).getFilePath();
                imageObject.delete();
                try {
                    ToolKit.scanPhotos(path.substring(0, path.lastIndexOf('/')), this);
                    ToolKit.deleteFromGallery(path, this);
                } catch (Exception e) {
                }
            }
            data.setObj(true);
        } catch (Exception e) {
            Log.w(TAG, "exception while delete photos", e);
        }
        return data;
    }

    @Override
    protected void refreshOnDeleted(Object obj) {
        if ((Boolean) obj) {
            Toast.makeText(this, R.string.str_delete_result_successs, Toast.LENGTH_SHORT).show();
            mAlbumAdapter.refreshData();
            this.onSelectedChanged(null);
            if (mAlbumAdapter.getSize() == 0 && !hasAddTutorPhoto()) {
                updateEmptyContent();
            } else {
                mAlbumAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(this, R.string.str_delete_result_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
