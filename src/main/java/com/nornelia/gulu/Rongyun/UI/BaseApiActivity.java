/*
 * Activity base that receives network API callbacks and moves each onto the UI thread, where
 * subclasses handle it in onCallApiSuccess or onCallApiFailure.
 */
package com.nornelia.gulu.Rongyun.UI;

import com.sea_monster.exception.BaseException;
import com.sea_monster.network.AbstractHttpRequest;
import com.sea_monster.network.ApiCallback;

public abstract class BaseApiActivity extends BaseActivity implements ApiCallback {

    @Override
    public void onComplete(final AbstractHttpRequest request, final Object obj) {
        // runOnUiThread runs the Runnable at once on the UI thread, otherwise posts it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallApiSuccess(request, obj);
            }
        });
    }

    public abstract void onCallApiFailure(AbstractHttpRequest request, BaseException e);

    public abstract void onCallApiSuccess(AbstractHttpRequest request, Object obj);

    @Override
    public void onFailure(final AbstractHttpRequest request, final BaseException e) {
        // Failures take the same route, so both handlers run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallApiFailure(request, e);
            }
        });
    }


}
