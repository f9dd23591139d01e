// Stand-in for the Baidu search SDK (not served by any registry): detail results are never produced here.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
