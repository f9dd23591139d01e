// Stand-in for RongCloud's network library (not served by any registry): callback type only; nothing calls it here.
package com.sea_monster.network;

import com.sea_monster.exception.BaseException;

public interface ApiCallback {
    void onComplete(AbstractHttpRequest request, Object obj);

    void onFailure(AbstractHttpRequest request, BaseException e);
}
