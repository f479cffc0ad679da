// Stand-in for XDanmuku (com.orzangleli.xdanmuku) Model, obfuscated as a (a_2 after decompiling):
// setType(int), b() = getType(), setTime(long) / getTime() = the show time on the timeline (ms).
package com.orzangleli.xdanmuku;

public class a_2 {
    private int type;
    private long time;

    public a_2() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public int b() {
        return type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
