/*
 * Before each put, empties the whole map once it holds more than the size limit (default 30),
 * instead of evicting single entries.
 */
package com.lenovo.leos.appstore.utils;

import java.util.HashMap;

/**
 * 
 * @function
 *           <p>
 *           限定缓存map大小的Java类
 */
public class SizeHashMap<K, V> extends HashMap<K, V>
{
    private static final long serialVersionUID = -1007922710491854056L;
    private int               mMaxSize         = 30;

    public int getMaxSize()
    {
        return mMaxSize;
    }

    @Override
    public V put(K key, V value)
    {
        // This runs before inserting and uses a strict comparison, so at the default 30 the map
        // grows to 31 entries. The next put clears it and leaves only the new entry, even when
        // that key was already present.
        if (mMaxSize < size())
        {
            LogHelper.d("SizeHashMap", "clear hash map");

            clear();
        }

        return super.put(key, value);
    }

    public void setMaxSize(int maxSize)
    {
        mMaxSize = maxSize;
    }
}
