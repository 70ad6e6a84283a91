/*
 * Runnable that closes the given PipeSession.
 */
package com.lenovo.anyshare;

class SessionCloseTask
  implements Runnable
{
  final PipeSession session;

  SessionCloseTask(PipeSession session)
  {
    this.session = session;
  }

  @Override
  public void run()
  {
    this.session.close();
  }
}
