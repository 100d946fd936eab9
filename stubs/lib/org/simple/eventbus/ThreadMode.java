/*
 * Stand-in for AndroidEventBus: where a subscriber method runs. MAIN: the main thread; POST: the
 * posting thread.
 */
package org.simple.eventbus;

public enum ThreadMode {
	MAIN, POST
}
