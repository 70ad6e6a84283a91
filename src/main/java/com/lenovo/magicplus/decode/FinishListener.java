/*
 * Finishes the given activity when a dialog button is clicked, when the dialog is cancelled, or
 * when the listener is run as a Runnable; all three paths go through run.
 */
package com.lenovo.magicplus.decode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simple listener that finishes the given activity.
 *
 */
public final class FinishListener
    implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable {

  private final Activity activity;
  
  public FinishListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    run();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    run();
  }
  
  @Override
  public void run() {
    activity.finish();
  }

}
