/*
 * Runnable that runs the acceptor's accept loop, then closes the acceptor whether the loop returns
 * or throws.
 */
package com.lenovo.anyshare;

class AcceptorRunTask
  implements Runnable
{
  final PipeAcceptor acceptor;

  AcceptorRunTask(PipeAcceptor acceptor)
  {
    this.acceptor = acceptor;
  }

  @Override
  public void run()
  {
    try {
      this.acceptor.acceptLoop();
    } finally {
      this.acceptor.close();
    }
  }
}
