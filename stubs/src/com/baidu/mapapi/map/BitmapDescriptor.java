// Stand-in for the Baidu map SDK (not served by any registry): a marker icon; no map draws it.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
