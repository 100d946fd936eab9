/*
 * Stand-in for the Baidu map SDK: a route made of steps. The code only declares a field of this
 * (raw) type.
 */
package com.baidu.mapapi.search.core;

public class RouteLine<T> {
}
