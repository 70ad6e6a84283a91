/*
 * Runnable that calls stop on the given PipeAcceptor when run.
 */
package com.lenovo.anyshare;

class AcceptorStopTask
  implements Runnable
{
  final PipeAcceptor acceptor;

  AcceptorStopTask(PipeAcceptor acceptor)
  {
    this.acceptor = acceptor;
  }

  @Override
  public void run()
  {
    this.acceptor.stop();
  }
}
