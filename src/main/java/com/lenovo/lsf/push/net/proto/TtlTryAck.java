package com.lenovo.lsf.push.net.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class TtlTryAck extends ProtoMessage<TtlTryAck> {
    private int ttl;

    public int getTtl() {
        return ttl;
    }

    @Override
    void writeFields(CodedOutputStream out) throws IOException {
        out.writeInt32(1, ttl);
    }

    @Override
    boolean readField(int number, CodedInputStream in) throws IOException {
        switch (number) {
        case 1:
            ttl = in.readInt32();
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

    public static TtlTryAck getDefaultInstance() {
        return newBuilder().build();
    }

    public static final class Builder extends ProtoBuilder<TtlTryAck, Builder> {
        Builder() {
            super(new TtlTryAck());
        }

        public Builder setTtl(int value) {
            message.ttl = value;
            return this;
        }
    }
}
