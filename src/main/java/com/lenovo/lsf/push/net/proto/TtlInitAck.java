package com.lenovo.lsf.push.net.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class TtlInitAck extends ProtoMessage<TtlInitAck> {
    private int status;

    public int getStatus() {
        return status;
    }

    @Override
    void writeFields(CodedOutputStream out) throws IOException {
        out.writeInt32(1, status);
    }

    @Override
    boolean readField(int number, CodedInputStream in) throws IOException {
        switch (number) {
        case 1:
            status = in.readInt32();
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

    public static TtlInitAck getDefaultInstance() {
        return newBuilder().build();
    }

    public static final class Builder extends ProtoBuilder<TtlInitAck, Builder> {
        Builder() {
            super(new TtlInitAck());
        }

        public Builder setStatus(int value) {
            message.status = value;
            return this;
        }
    }
}
