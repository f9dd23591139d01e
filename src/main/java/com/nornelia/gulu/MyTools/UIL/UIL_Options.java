package com.nornelia.gulu.MyTools.UIL;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Display options with memory and disk caching and the given placeholder images. */
public class UIL_Options {

    public static DisplayImageOptions getDisplayImageOptions(int loadingRes, int emptyUriRes, int failRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(emptyUriRes)
                .showImageOnFail(failRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /** The loading image also stands for an empty uri. */
    public static DisplayImageOptions getDisplayImageOptions(int loadingRes, int failRes) {
        return getDisplayImageOptions(loadingRes, loadingRes, failRes);
    }
}
