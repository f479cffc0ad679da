/*
 * Callback that receives the clicked View.
 */
package com.app.quba.e;

import android.view.View;

public interface ViewClickListener {
    void onClick(View view);
}
