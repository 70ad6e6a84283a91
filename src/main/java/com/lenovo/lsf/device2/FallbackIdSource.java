/*
 * Base of a chain of id sources. Each subclass supplies readId, and getId returns that value
 * unless it is null or empty. In that case getId asks the delegate for the same slot, and a null
 * delegate ends the chain.
 */
package com.lenovo.lsf.device2;

public abstract class FallbackIdSource implements IdSource
{
  IdSource delegate = null;
  protected int[] counts = {0, 0};
  protected String[] values = {IdConstants.EMPTY, IdConstants.EMPTY};
  protected int[] indexes = {-1, -1};
  protected int[] lastIndexes = {-1, -1};
  protected int[] minTimes = {Integer.MAX_VALUE, Integer.MAX_VALUE};
  protected int[] maxTimes = {Integer.MAX_VALUE, Integer.MAX_VALUE};
  private boolean loaded = false;

  public FallbackIdSource(IdSource delegate)
  {
    this.delegate = delegate;
  }

  protected abstract String readId(int slot);

  // Falls back to the delegate when this source yields no id
  @Override
  public String getId(int slot)
  {
    String id = readId(slot);
    return ((id == null) || ("".equals(id))) && (this.delegate != null) ? this.delegate.getId(slot) : id;
  }
}
