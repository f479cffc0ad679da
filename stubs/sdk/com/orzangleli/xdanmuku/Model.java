// Stand-in for XDanmuku (com.orzangleli.xdanmuku) Model:
// setType(int), getType(), setTime(long) / getTime() = the show time on the timeline (ms).
package com.orzangleli.xdanmuku;

public class Model {
    private int type;
    private long time;

    public Model() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
