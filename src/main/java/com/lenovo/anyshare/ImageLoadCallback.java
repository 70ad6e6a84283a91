/*
 * Delivers a loaded bitmap into a holder's thumbnail, keyed by the position captured when the
 * callback was made.
 */
package com.lenovo.anyshare;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageLoadCallback
  implements BitmapCallback
{
  private ImageView image;
  private int position;

  public ImageLoadCallback(ItemViewHolder holder)
  {
    this.position = holder.getPosition();
    this.image = holder.getThumbnail();
  }

  public void onBitmapLoaded(int index, Bitmap bitmap) {
    // Bitmaps for any other index are ignored; a callback made at position 3 drops a bitmap for
    // index 5.
    if (this.position != index)
      return;
    if (this.image == null)
      return;
    this.image.setImageBitmap(bitmap);
  }
}
