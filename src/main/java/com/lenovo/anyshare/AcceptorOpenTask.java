/*
 * Runnable that opens a PipeAcceptor and logs an IOException from open rather than propagating it,
 * since run cannot throw checked exceptions.
 */
package com.lenovo.anyshare;

import java.io.IOException;

class AcceptorOpenTask
  implements Runnable
{
  final PipeAcceptor acceptor;

  AcceptorOpenTask(PipeAcceptor acceptor)
  {
    this.acceptor = acceptor;
  }

  @Override
  public void run()
  {
    try {
      this.acceptor.open();
    } catch (IOException e) {
      Logger.info("PipeAcceptor.Server", "Open acceptor failed!", e);
    }
  }
}
