/*
 * Draws one album tile: a bitmap, a check mark in edit mode, and a translucent strip at the bottom
 * with a size text on the left and a count text on the right. init loads the drawables, paints and
 * pixel sizes from resources once, in the constructor. onLayout works out all the geometry from
 * the layout bounds: the strip, the clip area, the check bounds and the text baselines. onDraw
 * only reads that geometry. None of the setters calls invalidate, so a new value shows on the next
 * draw.
 */
package com.lenovo.leos.appstore.gallery.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.leos.appstore.gallery.R;

public class AlbumImageView extends View
{
    /**
     * ARGB white with alpha 0xCC (204 of 255), so the image shows faintly through the text strip.
     */
    private static final int bgColor = 0xCCFFFFFF;

    // 是否是编辑模式
    private boolean isEditModel = false;
    // 是否选中
    private boolean isSelected = false;
    // 文件大小
    private String mSize = "250M";
    // 文件个数
    private String mCount = "120张";

    // 选中状态、未选中状态
    private Drawable mUnselected;
    private Drawable mSelected;
    // 文字背景区域
    private Rect mTextBgRect = new Rect();
    private Context mContext;

    /**
     * Filled in by onLayout with the strip's left, right and bottom and a top of checkMarginTop;
     * onDraw clips every drawing step to it.
     */
    private Rect clipRect = new Rect();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintTextBg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintSize = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintCount = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap mBitmap;
    /**
     * Text positions set in onLayout; countX is the right end of the count text because
     * mPaintCount is right-aligned.
     */
    private float sizeX, sizeY, countX, countY;

    // 选中状态参数
    private int checkWidth, checkHeight, checkMarginTop, checkMarginRight;
    private int mTextBgHeight;
    // 文字最底部的对齐线
    private int textRegionMarginBottom;
    private int textRegionMarginRight;
    private int textCountMarginRight;
    private int textSizeMarginLeft;
    private int bitmapLeft = 0;
    private int bitmapTop = 0;
    /**
     * Added to the left layout coordinate to give the left edge of the text strip and of the clip
     * area.
     */
    int text_bg_rect_margin_right = 0;

    /**
     * When true the bitmap is stretched to cover the clip area; when false it is drawn at its own
     * size at (bitmapLeft, bitmapTop).
     */
    private boolean scale = false;

    public AlbumImageView(Context context)
    {
        this(context, null);
    }

    public AlbumImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AlbumImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Runs once from the constructor, so later changes to resources are not picked up. Both text
     * paints take their size from the same dimension, which lets onLayout use one font's metrics
     * for both baselines.
     */
    private void init()
    {
        Resources res = mContext.getResources();
        mUnselected = res.getDrawable(R.drawable.unselected);
        mSelected = res.getDrawable(R.drawable.selected);

        mPaintTextBg.setColor(bgColor);
        mTextBgHeight = res.getDimensionPixelSize(R.dimen.album_item_text_bg_height);

        float sizeFont = res.getDimension(R.dimen.album_count_font_size);
        int countColor = res.getColor(R.color.album_count_color);
        mPaintCount.setTextAlign(Paint.Align.RIGHT);
        mPaintCount.setAntiAlias(true);
        mPaintCount.setTextSize(sizeFont);
        mPaintCount.setColor(countColor);

        int sizeColor = res.getColor(R.color.album_size_color);
        mPaintSize.setAntiAlias(true);
        mPaintSize.setColor(sizeColor);
        mPaintSize.setTextSize(sizeFont);

        checkMarginTop = res.getDimensionPixelSize(R.dimen.album_check_margin_top);
        checkMarginRight = res.getDimensionPixelSize(R.dimen.album_check_margin_right);
        checkWidth = res.getDimensionPixelSize(R.dimen.album_check_width);
        checkHeight = res.getDimensionPixelSize(R.dimen.album_check_height);

        textRegionMarginBottom = res.getDimensionPixelSize(R.dimen.album_item_text_margin_bottom);
        textRegionMarginRight = res.getDimensionPixelSize(R.dimen.album_item_text_margin_right);

        textCountMarginRight = res.getDimensionPixelSize(R.dimen.album_count_margin_right);
        textSizeMarginLeft = res.getDimensionPixelSize(R.dimen.album_size_margin_left);
        
        bitmapLeft = res.getDimensionPixelSize(R.dimen.album_draw_left);
        bitmapTop = res.getDimensionPixelSize(R.dimen.album_draw_top);

        text_bg_rect_margin_right = res.getDimensionPixelSize(R.dimen.album_item_text_bg_rect_margin_right);
    }

    /**
     * Returns this view's own flag, which setSelected below sets without calling the View
     * implementation.
     */
    @Override
    public boolean isSelected()
    {
        return isSelected;
    }

    @Override
    public void onDraw(Canvas canvas)
    {

        // Clipping comes first, so the bitmap, the check mark and the strip are all cut to
        // clipRect.
        canvas.clipRect(clipRect);
        if (mBitmap != null)
        {
            if (scale) {     
                int drawableWidth = mBitmap.getWidth();
                int drawableHeight = mBitmap.getHeight();

                // Starts with the width of the clip area, offset by (bitmapLeft, bitmapTop).
                Rect dstRect = new Rect(bitmapLeft, bitmapTop, bitmapLeft + (clipRect.right - clipRect.left),
                        clipRect.bottom);

                // Sets the height so the drawn area keeps the ratio of (height − bitmapTop) to
                // (width − bitmapLeft). Example: a 200×100 bitmap with zero offsets and a 300 px
                // clip width gives bottom = 100·300/200 = 150.
                dstRect.bottom = bitmapTop + (drawableHeight - bitmapTop) * (dstRect.right - dstRect.left)
                        / (drawableWidth - bitmapLeft);

                // If the scaled height falls short of the clip, the height is fixed to the clip
                // bottom and the width is grown instead. In the example above with a clip bottom
                // of 250, right = 250·200/100 = 500, and the clip cuts off the overflow.
                if (dstRect.bottom < clipRect.bottom) {
                    dstRect.bottom = clipRect.bottom;
                    dstRect.right = bitmapLeft + (dstRect.bottom - dstRect.top) * (drawableWidth - bitmapLeft) / (drawableHeight - bitmapTop);
                }
                canvas.drawBitmap(mBitmap, null, dstRect, mPaint);
            } 
            else 
            {
                canvas.drawBitmap(mBitmap, bitmapLeft, bitmapTop, mPaint);
            }
        }

        // The check drawables only appear in edit mode; their bounds come from onLayout.
        if (isEditModel)
        {
            if (isSelected)
            {
                mSelected.draw(canvas);
            }
            else
            {
                mUnselected.draw(canvas);
            }
        }

        // 绘制文字区域背景
        canvas.drawRect(mTextBgRect, mPaintTextBg);
        // A null size or count text is simply not drawn.
        if (mSize != null)
        {
            canvas.drawText(mSize, sizeX, sizeY, mPaintSize);
        }

        if (mCount != null)
        {
            canvas.drawText(mCount, countX, countY, mPaintCount);
        }

    }

    /**
     * The strip sits textRegionMarginBottom above the bottom edge and is mTextBgHeight tall. The
     * check mark is checkWidth × checkHeight, placed checkMarginRight in from the right and
     * checkMarginTop down from the top.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // 初始化文字背景和文字区域
        mTextBgRect.left = text_bg_rect_margin_right+left;
        mTextBgRect.top = bottom - mTextBgHeight - textRegionMarginBottom;
        mTextBgRect.bottom = bottom - textRegionMarginBottom;
        mTextBgRect.right = right - textRegionMarginRight;
        clipRect.right = mTextBgRect.right;
        clipRect.left = mTextBgRect.left;
        clipRect.bottom = mTextBgRect.bottom;
        clipRect.top = checkMarginTop;

        // 初始化选中状态
        int checkTop = top + checkMarginTop;
        int checkBottom = checkTop + checkHeight;
        int checkRight = right - checkMarginRight;
        int checkLeft = checkRight - checkWidth;
        mUnselected.setBounds(checkLeft, checkTop, checkRight, checkBottom);
        mSelected.setBounds(checkLeft, checkTop, checkRight, checkBottom);

        // 绘制文字尺寸
        sizeX = textSizeMarginLeft;
        // The baseline is lifted by the font's descent so that descenders end at the strip's
        // bottom edge; the count text uses the same baseline.
        sizeY = mTextBgRect.bottom - mPaintCount.getFontMetrics().descent;
        // 绘制文字个数
        countX = mTextBgRect.right - textCountMarginRight;
        countY = sizeY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only stores the bitmap; it is drawn on the next onDraw.
     */
    public void setBitmap(Bitmap bitmap)
    {
        this.mBitmap = bitmap;
    }

    /**
     * 设置文件个数
     * @param mCount 数量
     */
    public void setCount(String mCount)
    {
        this.mCount = mCount;
    }

    public void setEditModel(boolean model)
    {
        isEditModel = model;
    }

    public void setScale(boolean scale)
    {
        this.scale = scale;
    }

    /**
     * Does not call the View implementation, so only the flag that onDraw reads changes.
     */
    @Override
    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public void setSize(String mSize)
    {
        this.mSize = mSize;
    }
}
