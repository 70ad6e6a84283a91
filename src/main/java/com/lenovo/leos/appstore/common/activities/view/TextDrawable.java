/*
 * Paints a solid background colour and one line of text placed by a Path derived from the width
 * and height given to setWidthAndHeight. The constructor takes size, typeface, style and colour
 * defaults from the theme's textAppearance. Setters that change the text, its metrics or its
 * placement call measureContent, which rebuilds the path and invalidates the drawable. Text colour
 * comes from a ColorStateList and is re-picked whenever the drawable state changes.
 */
package com.lenovo.leos.appstore.common.activities.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextDrawable extends Drawable {
	
	// Values of the typeface attribute
	private final static int SANS = 1;
	private final static int SERIF = 2;
	private final static int MONOSPACE = 3;
	
    /**
     * appearanceAttributes must stay in this order, because TypedArray.getIndex returns positions
     * in this array. The constructor's switch cases 0 to 3 rely on those positions.
     */
    private final static int[] themeAttributes = new int[]{android.R.attr.textAppearance};
    private final static int[] appearanceAttributes = new int[]{
    	android.R.attr.textSize,
    	android.R.attr.typeface,
    	android.R.attr.textStyle,
    	android.R.attr.textColor,
    };
    
    private Resources mResources;
    private TextPaint mTextPaint; 
    private CharSequence mText;
    private ColorStateList mTextColors;
    private Rect mTextBounds;
    private Alignment mTextAlignment = Alignment.ALIGN_NORMAL;
    private StaticLayout mTextLayout;
    private Path mTextPath;
    private int mWidth, mHeight;
    /**
     * Opaque light grey by default. It is painted under the text on every draw.
     */
    private int backGroundColor = 0xffe0e0e0; //默认背景颜色
    
    public TextDrawable(Context context) {
    	// Initial state
    	mText = "";
    	
    	// Resources
    	mResources = context.getResources();
    	
    	mTextBounds = new Rect();
    	
    	// Paint
    	mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    	mTextPaint.density = mResources.getDisplayMetrics().density;
    	mTextPaint.setDither(true);
    	
    	// Extract style attributes
        int textSize = 15;
        int textStyle = -1;
        int typefaceIndex = -1;
        TypedArray a;
        ColorStateList textColor = null;
         
        // Get text appearance from theme
        a = context.getTheme().obtainStyledAttributes(themeAttributes);
        // The result is -1 when the theme has no textAppearance; the appearance style is then not
        // read and the defaults above are kept.
        int appearance = a.getResourceId(0, -1);
        a.recycle();
         
        // Read the attributes of the text appearance
        a = null;
        if (appearance != -1) {
        	a = context.obtainStyledAttributes(appearance, appearanceAttributes);
        }
        
        // Store values 
        if (a != null)
        {
            final int count = a.getIndexCount();
            for (int low = 0; low < count; low++) {
                // target is a position in appearanceAttributes: 0 for size, 1 for typeface, 2 for
                // style and 3 for colour.
                int target = a.getIndex(low);
                switch (target) {
					case 0: 
						textSize = a.getDimensionPixelSize(target, textSize);
						break;
					case 1:
						typefaceIndex = a.getInt(target, typefaceIndex);
						break;
					case 2: 
		                textStyle = a.getInt(target, textStyle);
		                break;
					case 3: 
		                textColor = a.getColorStateList(target);
					default:
						break;
				}
            }
        }
        // Cleanup
        if (a != null)
        {
        	a.recycle();
        }
       
        // Set values
        // 默认文字颜色：黑色
        setTextColor(textColor == null ? ColorStateList.valueOf(0xFF000000) : textColor);
        setRawTextSize(textSize); 
        
        Typeface tf = null;
        // Values 1 to 3 choose a family. Any other value leaves tf null, so setTypeface uses the
        // default typeface.
        switch (typefaceIndex) {
    	case SANS:
    		tf = Typeface.SANS_SERIF;
    		break;
    	case SERIF: 
    		tf = Typeface.SERIF;
    		break;
    	case MONOSPACE:
    		tf = Typeface.MONOSPACE;
    		break;
    	}
        setTypeface(tf, textStyle);
    }
    
	private void measureContent() {
		// Path along the bottom part of the drawable, text horizontally centered
		Float pWidth = Float.valueOf(Layout.getDesiredWidth(mText, mTextPaint)); 
		Float pLeft = Float.valueOf((mWidth - pWidth) / 2.0f);
		Float pTop = Float.valueOf((mHeight + getTextSize() + 8.0f) / 2.0f);
		mTextPath = new Path();
		mTextPath.addRect(pLeft.intValue(),
				pTop.intValue(), mWidth,
				mHeight, Path.Direction.CW);
		invalidateSelf();
	}

	private void setRawTextSize(float size) {
		// When the size is unchanged, the path is not rebuilt. The constructor's 15 px therefore
		// triggers a rebuild only if it differs from the paint's initial size.
		if (size != mTextPaint.getTextSize()) {
			mTextPaint.setTextSize(size);
			// Calculate
			measureContent();
		}
	}

	private boolean updateTextColors(int[] stateSet) {
		boolean remap = false;
		// -1 is opaque white and is used when no state in the list matches. The method returns
		// true only when the paint colour actually changed, so onStateChange asks for a redraw
		// only then.
		final int color = mTextColors.getColorForState(stateSet, -1);
		if (mTextPaint.getColor() != color) {
			mTextPaint.setColor(color);
			remap = true;
		}
		return remap;
	}
	
	/**
	 * Draw in its bounds (set via setBounds)
	 */
	@Override
	public void draw(Canvas canvas) {
		// The background is drawn first so that the text lies on top of it.
		canvas.drawColor(backGroundColor);
		if (mTextPath != null || mTextLayout == null) {
			canvas.drawTextOnPath(mText.toString(), mTextPath, 0, 0,
					mTextPaint);
		} else {
			mTextLayout.draw(canvas);
		}
	}

	@Override
	public int getIntrinsicHeight() {
		// -1 means no intrinsic size. That is the value until bounds are set, for example by
		// setWidthAndHeight.
		return mTextBounds.isEmpty() ? -1 : mTextBounds.bottom - mTextBounds.top;
	}
	
	@Override
	public int getIntrinsicWidth() {
		return mTextBounds.isEmpty() ? -1 : mTextBounds.right - mTextBounds.left;
	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	public CharSequence getText() {
		return mText;
	}
	
	public Alignment getTextAlign() {
		return mTextAlignment;
	}
	
	public float getTextScaleX() {
		return mTextPaint.getTextScaleX();
	}
	
	public float getTextSize() {
		return mTextPaint.getTextSize();
	}
	
	public Typeface getTypeface() {
		return mTextPaint.getTypeface();
	}
	
	@Override
	public boolean isStateful() {
        return mTextColors.isStateful();
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		mTextBounds.set(bounds);
	}
	
	@Override
	protected boolean onStateChange(int[] state) {
		return updateTextColors(state); // true when the text color changed
	}
	
	@Override
	public void setAlpha(int alpha) {
		if (mTextPaint.getAlpha() != alpha) {
			mTextPaint.setAlpha(alpha);
		}
	}
	
	public void setBackGroundColor(int backGroundColor){
		if(this.backGroundColor != backGroundColor){
			this.backGroundColor = backGroundColor;
			measureContent();
		}
	}
	
	@Override
	public void setColorFilter(ColorFilter filter) {
		if (mTextPaint.getColorFilter() != filter) {
			mTextPaint.setColorFilter(filter);
		}
	}
	
	public void setText(CharSequence text) {
		mText = text == null ? "" : text;
		measureContent();
	}

	public void setTextAlign(Alignment align) {
		if (mTextAlignment != align) {
			mTextAlignment = align;
			measureContent();
		}
	}

	public void setTextColor(int color) {
		setTextColor(ColorStateList.valueOf(color));
	}

	/** Set text color and update the color of mTextPaint
	 */
	public void setTextColor(ColorStateList colors) {
		// Picks the colour for the current state right away, so a new list takes effect without
		// waiting for a state change.
		mTextColors = colors;
		updateTextColors(getState());
	}
	public void setTextPath(Path path) {
		// A path set here lasts only until the next measureContent call (text, size, scale,
		// typeface, alignment, background or dimensions), which replaces it with the computed one.
		if (mTextPath != path) {
			mTextPath = path;
			invalidateSelf();
		}
	}
	
	public void setTextScaleX(float size) {
		if (size != mTextPaint.getTextScaleX()) {
			mTextPaint.setTextScaleX(size);
			measureContent();
		}
	}

	/** Defaults to COMPLEX_UNIT_SP
	 */
	public void setTextSize(float size) {
		// For example, 14 sp at a scaled density of 2 becomes 28 px.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
	
	public void setTextSize(int unit, float size) {
		setRawTextSize(TypedValue.applyDimension(unit, size, mResources.getDisplayMetrics()));
	}
	
	public void setTypeface(Typeface typeface) {
		if (mTextPaint.getTypeface() != typeface) {
			mTextPaint.setTypeface(typeface);
			measureContent();
		}
	}
	
	public void setTypeface(Typeface typeface, int style) {
		// Faked styling covers only the bits the chosen typeface lacks. For example, style 3 (bold
		// italic) with a typeface whose style is 1 (bold) gives need = 3 & ~1 = 2, so italic is
		// faked with a -0.25 skew and bold is not faked.
		if (style > 0) {
            Typeface tf = null;
            if (typeface == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(typeface, style);
            }

            setTypeface(tf);
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            int need = style & ~typefaceStyle;
            mTextPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            mTextPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            // Style 0 or below, including the constructor's -1, clears any faked bold and skew.
            mTextPaint.setFakeBoldText(false);
            mTextPaint.setTextSkewX(0);
            setTypeface(typeface);
        }
	}
		
	public void setWidthAndHeight(int width, int height)
	{
		mWidth  = width;
		mHeight = height;
		// setBounds fills mTextBounds through onBoundsChange, which gives the drawable its
		// intrinsic size. measureContent runs afterwards so the path uses the new size.
		setBounds(0, 0, mWidth, mHeight);
		measureContent();
	}

}
