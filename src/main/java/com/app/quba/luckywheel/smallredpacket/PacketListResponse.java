package com.app.quba.luckywheel.smallredpacket;

import com.app.quba.mainhome.redtask.model.RedPacket;

import java.util.List;

/**
 * The red-packet list answer: {"code": 1, "data": [red packets]}.
 */
public class PacketListResponse {
    private int code;
    private List<RedPacket> data;

    public int getCode() {
        return code;
    }

    public List<RedPacket> getData() {
        return data;
    }
}
