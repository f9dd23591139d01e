// Stand-in for the Baidu search SDK (not served by any registry): reverse geocoding is never done here.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
}
