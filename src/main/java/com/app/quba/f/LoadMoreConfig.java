/*
 * Holds the three layout resources for the footer states (loading, failed and finished). builder()
 * fills in the stock layouts, and the constructor replaces any layout left at 0 with its stock
 * default.
 */
package com.app.quba.f;

import androidx.annotation.NonNull;

import com.app.quba.R;

public class LoadMoreConfig {

    int loadingLayout;
    int failedLayout;
    int finishLayout;

    /**
     * Zero counts as unset, since resource IDs are nonzero. A Builder made with new Builder() has
     * all zeros, so it gets all three defaults.
     */
    private LoadMoreConfig(@NonNull Builder builder){
        if (builder.loadingLayout!=0){
            loadingLayout=builder.loadingLayout;
        }else {
            loadingLayout=loadingLayoutRes;
        }

        if (builder.failedLayout!=0){
            failedLayout=builder.failedLayout;
        }else {
            failedLayout=failedLayoutRes;
        }

        if (builder.finishLayout!=0){
            finishLayout=builder.finishLayout;
        }else {
            finishLayout=finishLayoutRes;
        }
    }

    /**
     * Stock layouts used both to pre-fill builder() and as the constructor's fallback.
     */
    private static int loadingLayoutRes=R.layout.auto_loadmore_loading;
    private static int failedLayoutRes =R.layout.auto_loadmore_load_failed;
    private static int finishLayoutRes=R.layout.auto_loadmore_load_finish;

    /**
     * Package-private, so only code in this package gets the pre-filled builder.
     */
    static Builder builder(){
        Builder builder=new Builder();

        builder.finishLayout=finishLayoutRes;
        builder.loadingLayout=loadingLayoutRes;
        builder.failedLayout= failedLayoutRes;
        return builder;
    }

    public static class Builder{
        /**
         * Private, but the enclosing class can still read these in its constructor.
         */
        private int loadingLayout;
        private int failedLayout;
        private int finishLayout;

        public LoadMoreConfig build(){
            return new LoadMoreConfig(this);
        }
    }

}
