/*
 * Draws one image thumbnail, cropped by an inset clip, with a select check mark in its top-right
 * corner while edit mode is on. The host binds a LocalImage with its bucket id and position
 * through setLocalImage, which loads the thumbnail bitmap from DataManager. setViewHeight must
 * supply a height, since measuring reports that value as the view's height. A click in edit mode
 * toggles selection, writes it back to the LocalImage and notifies the listener; outside edit mode
 * it opens PhotoBrowseActivity at this image's position.
 */
package com.lenovo.leos.appstore.gallery.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.leos.appstore.gallery.PhotoBrowseActivity;
import com.lenovo.leos.appstore.gallery.R;
import com.lenovo.leos.appstore.gallery.data.DataManager;
import com.lenovo.leos.appstore.gallery.data.LocalImage;
import com.lenovo.leos.appstore.gallery.data.OnSelectedChangedListener;

public class PhotoImageView extends View implements View.OnClickListener {
    // 选中背景的绘制
    private Drawable mUnselected, mSelected;
    private int checkWidth, checkHeight;// 选中按钮的大小
    private static final int defaultMargin = 5;
    private int height = 0; // 图片显示的高度
    private Context mContext;
    private String mBucketId;
    private int mPosition;
    // 一张图片
    private Bitmap mBitmap;
    // 图片
    private LocalImage mLocalImage;
    // 图片的裁剪区域
    private Rect clipRect = new Rect();
    private OnSelectedChangedListener mSelectedListener;
    private boolean isEditModel = false;
    private boolean isSelected = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When true, the check mark is hidden even in edit mode.
     */
    private boolean isAddTutor = false;// 是否加载tutor控件

    public PhotoImageView(Context context) {
        this(context, null);
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.init();
    }

    /**
     * 初始化图片缩略图
     */
    private void init() {
        Resources res = mContext.getResources();
        mUnselected = res.getDrawable(R.drawable.unselected);
        mSelected = res.getDrawable(R.drawable.selected);
        checkWidth = res.getDimensionPixelSize(R.dimen.album_check_height);
        // Read once here; onLayout uses these sizes to place both check drawables.
        checkHeight = res.getDimensionPixelSize(R.dimen.album_check_width);
        this.setClickable(true);
        this.setOnClickListener(this);
    }

    public boolean getAddTutor() {
        return isAddTutor;
    }

    public boolean isImageLoaded() {
        return mBitmap != null;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * 编辑模式下切换选中状态，否则打开一个新的Activity显示大图浏览
     *
     * @param v
     */
    public void onClick(View v) {
        if (isEditModel) {
            // Selection is mirrored into the LocalImage, so setLocalImage and setEditViewModel
            // read the same state back when the view is rebound.
            isSelected = !isSelected;
            mLocalImage.setSelected(isSelected);
            invalidate();
            if (mSelectedListener != null) {
                mSelectedListener.onSelectedChanged(mLocalImage);
            }

        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, PhotoBrowseActivity.class);
            // The bucket id and position stored by setLocalImage are passed as extras under these
            // keys.
            intent.putExtra("key.bucketid", mBucketId);
            intent.putExtra("key.position", mPosition);
            mContext.startActivity(intent);
        }

    }

    /**
     * 绘制缩略图
     *
     * @param canvas
     */
    public void onDraw(final Canvas canvas) {
        // Clipping first trims the bitmap, which is drawn 2 px in from the corner, to the inset
        // clipRect computed in onLayout.
        canvas.clipRect(clipRect);

        // Nothing is drawn, not even the check mark, until a thumbnail bitmap is present.
        if (this.mBitmap != null) {

            canvas.drawBitmap(this.mBitmap, 2, 2, mPaint);
            if (isEditModel && !isAddTutor) {
                if (isSelected()) {
                    mSelected.draw(canvas);
                } else {
                    mUnselected.draw(canvas);
                }
            }
        }
    }


    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int checkTop = top + defaultMargin;
        int checkBottom = checkTop + checkHeight;
        // The check mark sits 5 px from the top and right edges; for example, a 200 px wide view
        // with a 30 px check width places it at x 165–195.
        int checkRight = width - defaultMargin;
        int checkLeft = checkRight - checkWidth;

        mUnselected.setBounds(checkLeft, checkTop, checkRight, checkBottom);
        mSelected.setBounds(checkLeft, checkTop, checkRight, checkBottom);

        // The clip leaves a 1 px border at the top and left and 2 px at the right and bottom, and
        // it uses the set height rather than the laid-out one.
        clipRect.top = top + 1;
        clipRect.bottom = height + top - 2;
        clipRect.left = 1;
        clipRect.right = width - 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = height;
        this.setMeasuredDimension(widthSize, heightSize);
        // Passing exact specs makes the base measure keep the same size that was set just above.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

    /**
     * 重置点击事件
     */
    public void reset() {
        // Re-attaches this view as its own click handler.
        this.setClickable(true);
        this.setOnClickListener(this);
    }


    /**
     * 设置是否填充tutor数据
     *
     * @param isAddTutor
     */
    public void setAddTutor(boolean isAddTutor) {
        this.isAddTutor = isAddTutor;
    }


    /**
     * 显示的图片
     */
    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }


    /**
     * 外界调用方法，用于设定变换状态
     *
     * @param isEditModel
     */
    public void setEditModel(boolean isEditModel) {
        this.isEditModel = isEditModel;
    }

    /**
     * 修改编辑模式并同步选中状态
     *
     * @param isEditModel
     */
    public void setEditViewModel(boolean isEditModel) {
        // Unlike setEditModel, this also reloads the selection from the LocalImage and redraws,
        // and it does nothing before an image is bound.
        if (mLocalImage != null) {
            this.isEditModel = isEditModel;
            this.isSelected = mLocalImage.isSelected();
            invalidate();
        }
    }

    /**
     * 设置图片信息到缩略图控件上
     *
     * @param localImage
     * @param bucketId
     * @param position
     */
    public void setLocalImage(LocalImage localImage, String bucketId, int position) {
        mLocalImage = localImage;
        mBucketId = bucketId;
        mPosition = position;
        // localImage must be non-null here, because it is read immediately.
        isSelected = mLocalImage.isSelected();
        updateImage();

    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        this.mSelectedListener = listener;
    }


    public void setSelected(boolean selected) {
        // Changes only the drawn state, and only at the next redraw; the LocalImage and the
        // listener are left untouched.
        isSelected = selected;
    }

    /**
     * 设置视图的高度
     */
    public void setViewHeight(int height) {
        this.height = height;
    }

    /**
     * 更新控件中图片
     */
    public void updateImage() {
        // If DataManager returns null, onDraw draws nothing and isImageLoaded reports false.
        this.mBitmap = DataManager.getInstance().getBitmap(mLocalImage.getThumbnailFilePath());
        invalidate();
    }
}
