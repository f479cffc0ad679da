// Stand-in for XDanmuku (com.orzangleli.xdanmuku) XAdapter<M>, obfuscated as b:
// a(M, View) = getView(model, convertView), a() = getViewTypeArray(), b() = getSingleLineHeight().
package com.orzangleli.xdanmuku;

import android.view.View;

public abstract class b<M> {

    public abstract View a(M model, View convertView);

    public abstract int[] a();

    public abstract int b();
}
