/*
 * Runnable that pings the given PipeSession.
 */
package com.lenovo.anyshare;

class SessionPingTask
  implements Runnable
{
  final PipeSession session;

  SessionPingTask(PipeSession session)
  {
    this.session = session;
  }

  @Override
  public void run()
  {
    this.session.ping();
  }
}
