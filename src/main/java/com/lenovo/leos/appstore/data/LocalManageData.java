/*
 * Keeps process-wide static references to four list adapters, a current top button, a set of top
 * buttons and a red-point view, so different screens can reach the same objects. Setters store
 * what they are given, and releaseData drops only the adapters. The button set holds each button
 * through a WeakReference, so it does not keep buttons alive. getTopNumBtnSet hands out a fresh
 * strong copy of the buttons still reachable.
 */
package com.lenovo.leos.appstore.data;

import android.view.View;
import android.widget.Button;

import com.lenovo.leos.appstore.adapter.MultiCanUpdateAppAdapter;
import com.lenovo.leos.appstore.adapter.MultiCollectionAdapter;
import com.lenovo.leos.appstore.adapter.MultiDownloadManageAdapter;
import com.lenovo.leos.appstore.adapter.MultiHasInstalledAppAdapter;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public final class LocalManageData
{
  private static final String TAG = "LocalManageData";
  private static MultiHasInstalledAppAdapter hasInstalled_adapter = null;
  private static MultiCanUpdateAppAdapter canUpdate_adapter = null;
  private static MultiCollectionAdapter collection_adapter = null;
  private static MultiDownloadManageAdapter downloadManage_adapter = null;
  private static Button topNumBtn = null;
  /**
   * Entries whose button has been collected stay in the set, and readers skip them.
   */
  private static final HashSet<WeakReference<Button>> topNumBtnSet = new HashSet<>();
  private static View curTopRedPoint = null;

  public static MultiCanUpdateAppAdapter getCanUpdateAdapter()
  {
    return canUpdate_adapter;
  }

  public static MultiCollectionAdapter getCollectionAdapter()
  {
    return collection_adapter;
  }

  public static View getCurTopRedPoint()
  {
    return curTopRedPoint;
  }

  public static MultiDownloadManageAdapter getDownloadManageAdapter()
  {
    return downloadManage_adapter;
  }

  public static MultiHasInstalledAppAdapter getHasInstalledAdapter()
  {
    return hasInstalled_adapter;
  }

  public static Button getTopNumBtn()
  {
    return topNumBtn;
  }

  /**
   * Returns a new set on each call, so changing it does not affect topNumBtnSet; null references
   * and collected buttons are left out.
   */
  public static Set<Button> getTopNumBtnSet()
  {
    HashSet<Button> buttons = new HashSet<>();
    for (WeakReference<Button> reference : topNumBtnSet)
    {
      if (reference == null)
        continue;
      Button button = reference.get();
      if (button != null)
        buttons.add(button);
    }
    return buttons;
  }

  /**
   * Only the four adapters are cleared; topNumBtn, the button set and curTopRedPoint keep their
   * values.
   */
  public static void releaseData()
  {
    LogHelper.d("caifu", "releaseData");
    hasInstalled_adapter = null;
    canUpdate_adapter = null;
    collection_adapter = null;
    downloadManage_adapter = null;
    LogHelper.d("LocalManageData", "releaseData");
  }

  /**
   * A null view is ignored, so the previously saved red point stays stored.
   */
  public static void saveCurTopRedPoint(View view)
  {
    if (view == null)
      return;
    curTopRedPoint = view;
  }

  public static void setCanUpdateAdapter(MultiCanUpdateAppAdapter adapter)
  {
    canUpdate_adapter = adapter;
  }

  public static void setCollectionAdapter(MultiCollectionAdapter adapter)
  {
    collection_adapter = adapter;
  }

  public static void setDownloadManageAdapter(MultiDownloadManageAdapter adapter)
  {
    downloadManage_adapter = adapter;
  }

  public static void setHasInstalledAdapter(MultiHasInstalledAppAdapter adapter)
  {
    hasInstalled_adapter = adapter;
  }

  /**
   * Null is ignored. The button always becomes the current one, but it is wrapped and added to the
   * set only once, checked against the live buttons from getTopNumBtnSet.
   */
  public static void setTopNumBtn(Button button)
  {
    if (button == null)
      return;
    topNumBtn = button;
    if (getTopNumBtnSet().contains(button))
      return;
    topNumBtnSet.add(new WeakReference<>(button));
  }
}
