package com.lenovo.magicplus.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Forwards each possible result point reported during decoding to the viewfinder.
 */
public final class ViewfinderResultCallback
    implements ResultPointCallback
{
    private final ViewfinderView viewfinder;

    public ViewfinderResultCallback(ViewfinderView viewfinderview)
    {
        viewfinder = viewfinderview;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint n)
    {
        viewfinder.addPossibleResultPoint(n);
    }
}
