/*
 * Stand-in for the z.ext library: a store of named global objects, with one shared instance.
 */
package z.ext.base;

import java.util.HashMap;
import java.util.Map;

public class ZGlobalMgr {
	private static ZGlobalMgr sInstance;

	private final Map<String, Object> objs = new HashMap<String, Object>();

	public static synchronized void setInstance(ZGlobalMgr mgr) {
		sInstance = mgr;
	}

	public static synchronized ZGlobalMgr getInstance() {
		return sInstance;
	}

	public synchronized void addObj(String name, Object obj) {
		objs.put(name, obj);
	}

	public synchronized Object getObj(String name) {
		return objs.get(name);
	}
}
