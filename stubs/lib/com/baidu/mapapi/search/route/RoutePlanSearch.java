/*
 * Stand-in for the Baidu map SDK: route search. The code only declares a field of this type.
 */
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {
}
