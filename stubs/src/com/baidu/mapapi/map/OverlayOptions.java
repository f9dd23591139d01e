// Stand-in for the Baidu map SDK (not served by any registry): supertype of the overlay options.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
