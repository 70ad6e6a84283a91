package com.lenovo.lsf.payment.util.inner;

public abstract interface GetStListener
{
  public abstract void onGetStFailed(String paramString);

  public abstract void onGetStSuccess(String paramString);
}
