/*
 * Background task that turns a path into a FILE album and opens it in the browser dialog at
 * position 0.
 */
package com.lenovo.anyshare;

class OpenFolderTask extends AsyncTask2
{
  final FileBrowserDialog fragment;
  final String path;
  final ContentType type;

  OpenFolderTask(FileBrowserDialog fragment, String path, ContentType type)
  {
    this.fragment = fragment;
    this.path = path;
    this.type = type;
  }

  public void doInBackground()
  {
    try
    {
      ContentContainer folder = this.fragment.source.createAlbum(ContentType.FILE, this.path);
      FileBrowserDialog.showFolder(this.fragment, folder, 0, this.type);
    } catch (ContentException e) {
      Logger.error("UI", e.toString());
      this.fragment.currentFolder = null;
    }
  }

  /**
   * Nothing happens on completion; the folder is opened inside doInBackground.
   */
  public void callback(Exception exception)
  {
  }
}
