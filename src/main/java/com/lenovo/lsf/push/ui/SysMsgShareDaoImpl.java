/*
 * Stores strings in the private preferences file lsf_sysmsg under decimal integer ids:
 * getStatusCode inserts under a fresh id, getStatusName deletes by id, and getStatusNames reads
 * all entries back. The id counter lives only in memory and starts at 0. getStatusNames must
 * therefore run first after construction to raise the counter to the largest stored id; otherwise
 * inserts reuse ids 1, 2, and so on and overwrite saved entries.
 */
package com.lenovo.lsf.push.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SysMsgShareDaoImpl implements StatusMapper {

	private SharedPreferences prefs;
	private int lastId;

    public SysMsgShareDaoImpl(Context context) {
        prefs = context.getSharedPreferences("lsf_sysmsg", Context.MODE_PRIVATE);
        lastId = 0;
    }
    
    private int nextId() {
    	synchronized(this) {
    		// Wraps back to 1, never 0: lastId 5 gives 6, and lastId Integer.MAX_VALUE gives 0 + 1
    		// = 1.
    		lastId = (lastId % Integer.MAX_VALUE) + 1;
    		return lastId;
    	}
    }
    
	@Override
	public int getStatusName(int id) {
		prefs.edit().remove(""+id).commit();
		Log.d("SysMsgShareDaoImpl", " >>>>>> delete >> id=" + id);
		return 1;
	}

	@Override
	public int getStatusCode(String name) {
		synchronized(this) {
			int id = nextId();
			prefs.edit().putString(""+id, name).commit();
			Log.d("SysMsgShareDaoImpl", " >>>>>> insert >> id=" + id);
			return id;
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public Map<Integer, String> getStatusNames() {
		synchronized(this) {
			Set<?> entries = prefs.getAll().entrySet();
			Map map = new HashMap<Integer, String>();
			
			int id;
			lastId = 0;
			for( Iterator<?> iterator = entries.iterator(); iterator.hasNext();) {
				Entry<String,?> entry = ( Entry<String,?> )iterator.next();
				// Every key must parse as an int; all keys written by this class do.
				id = Integer.parseInt(entry.getKey());
				if (id > lastId)
					lastId=id;
				map.put( id, entry.getValue() );
			}
			
			Log.d("SysMsgShareDaoImpl", " >>>>>> getAll >> size=" + map.size());
	
			return map;
		}
	}

}
