// Stand-in for RongCloud's network library (not served by any registry): a request type only; no requests are made.
package com.sea_monster.network;

public abstract class AbstractHttpRequest {
}
