/*
 * Runnable that runs one read on the given PipeSession.
 */
package com.lenovo.anyshare;

class SessionReadTask
  implements Runnable
{
  final PipeSession session;

  SessionReadTask(PipeSession session)
  {
    this.session = session;
  }

  @Override
  public void run()
  {
    this.session.read();
  }
}
