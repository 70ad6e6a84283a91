package com.lenovo.lsf.push.net.proto;

/** Kind of a UDP push packet (field "type" of PushUdpPacket). */
public enum PacketType {
    TTL_INIT(1), TTL_INIT_ACK(2), TTL_TRY(3), TTL_TRY_ACK(4), MESSAGE(5), MESSAGE_ACK(6),
    MESSAGE_NULL(7), MESSAGE_NULL_ACK(8);

    private final int number;

    PacketType(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public static PacketType valueOf(int number) {
        for (PacketType type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        return null;
    }
}
