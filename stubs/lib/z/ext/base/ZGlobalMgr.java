/*
 * Stand-in for the z.ext library: a store of named global objects. Nothing reads them back, so
 * nothing is kept.
 */
package z.ext.base;

public class ZGlobalMgr {
	public static void setInstance(ZGlobalMgr mgr) {
	}

	public void addObj(String name, Object obj) {
	}
}
