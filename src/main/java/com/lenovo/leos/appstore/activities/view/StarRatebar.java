/*
 * Shows a rating of 0 to 5 stars as one of six drawables. The drawables are held in static arrays,
 * filled from the application context when the class is initialised. getStarDrawable and
 * setStarLevel clamp the level to 0..5 before indexing, and all views share the same Drawable
 * objects. getStarBmpDrawable caches and returns the same objects through a second array.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.LeApp;

public class StarRatebar extends ImageView
{

    public StarRatebar(Context context)
    {
        super(context);
    }

    public StarRatebar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StarRatebar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private int starLevel;
    /**
     * The index equals the number of stars, with index 0 as the base image.
     */
    private static int[] rateStars = { R.drawable.rate_base, R.drawable.rate_one, R.drawable.rate_two, R.drawable.rate_three, R.drawable.rate_four,
            R.drawable.rate_five };
    private static Drawable[] rateDraws = new Drawable[6];
    private static Drawable[] rateBmpDraws = new Drawable[6];

    public static Drawable getStarBmpDrawable(int level)
    {
        if (rateBmpDraws[level] == null)
        {
            rateBmpDraws[level] = rateDraws[level];
        }
        return rateBmpDraws[level];
    }

    /**
     * Runs once on first use of the class, so LeApp.getContext() must already return a context by
     * then.
     */
    static
    {
        Context context = LeApp.getContext();
        rateDraws[0] = context.getResources().getDrawable(rateStars[0]);
        rateDraws[1] = context.getResources().getDrawable(rateStars[1]);
        rateDraws[2] = context.getResources().getDrawable(rateStars[2]);
        rateDraws[3] = context.getResources().getDrawable(rateStars[3]);
        rateDraws[4] = context.getResources().getDrawable(rateStars[4]);
        rateDraws[5] = context.getResources().getDrawable(rateStars[5]);
    }

    public static Drawable getStarDrawable(int level)
    {
        // Out-of-range levels are clamped: 7 becomes 5 and -1 becomes 0.
        if (level < 0)
        {
            level = 0;
        }
        else if (level > 5)
        {
            level = 5;
        }
        // Reloads from resources if a slot is null.
        if (rateDraws[level] == null)
        {
            rateDraws[level] = LeApp.getContext().getResources().getDrawable(rateStars[level]);
        }
        return rateDraws[level];
    }

    public void setStarLevel(int level)
    {
        if (level < 0)
        {
            level = 0;
        }
        if (level > 5)
        {
            level = 5;
        }
        starLevel = level;
        // The same Drawable instance is shared by every StarRatebar showing this level.
        this.setImageDrawable(rateDraws[starLevel]);
    }
}
