package com.lenovo.lsf.push.net.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class TtlTryMessage extends ProtoMessage<TtlTryMessage> {
    private int ttl;
    private int period;

    public int getTtl() {
        return ttl;
    }

    public int getPeriod() {
        return period;
    }

    @Override
    void writeFields(CodedOutputStream out) throws IOException {
        out.writeInt32(1, ttl);
        out.writeInt32(2, period);
    }

    @Override
    boolean readField(int number, CodedInputStream in) throws IOException {
        switch (number) {
        case 1:
            ttl = in.readInt32();
            return true;
        case 2:
            period = in.readInt32();
            return true;
        default:
            return false;
        }
    }

    @Override
    Builder newBuilder0() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static TtlTryMessage getDefaultInstance() {
        return newBuilder().build();
    }

    public static final class Builder extends ProtoBuilder<TtlTryMessage, Builder> {
        Builder() {
            super(new TtlTryMessage());
        }

        public Builder setTtl(int value) {
            message.ttl = value;
            return this;
        }

        public Builder setPeriod(int value) {
            message.period = value;
            return this;
        }
    }
}
