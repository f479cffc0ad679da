// Stand-in for XDanmuku (com.orzangleli.xdanmuku) XAdapter<M>:
// getView(model, convertView), getViewTypeArray(), getSingleLineHeight().
package com.orzangleli.xdanmuku;

import android.view.View;

public abstract class XAdapter<M> {

    public abstract View getView(M model, View convertView);

    public abstract int[] getViewTypeArray();

    public abstract int getSingleLineHeight();
}
