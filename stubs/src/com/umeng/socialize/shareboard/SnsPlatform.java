// Stand-in for the Umeng share SDK (not served by any registry): a share-board entry for one platform.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
