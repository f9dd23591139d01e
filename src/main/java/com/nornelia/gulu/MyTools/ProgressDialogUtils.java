/*
 * Shows and dismisses a progress dialog through one static reference shared by all callers.
 */
package com.nornelia.gulu.MyTools;

import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time: showing again replaces the open one. */
public class ProgressDialogUtils {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(context, null, message);
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, so a second dismiss call does
            // nothing.
            progressDialog = null;
        }
    }
}
