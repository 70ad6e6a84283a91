/*
 * Receives candidate result points from ZXing while it decodes and passes each one to
 * ViewfinderView.addPossibleResultPoint.
 */
package com.lenovo.magicplus.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultCallback
    implements ResultPointCallback
{
    private final ViewfinderView viewfinder;

    public ViewfinderResultCallback(ViewfinderView viewfinder)
    {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point)
    {
        viewfinder.addPossibleResultPoint(point);
    }
}
