package com.lenovo.lsf.push.net.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class MessageAck extends ProtoMessage<MessageAck> {
    private String ackId = "";

    public String getAckId() {
        return ackId;
    }

    @Override
    void writeFields(CodedOutputStream out) throws IOException {
        out.writeString(1, ackId);
    }

    @Override
    boolean readField(int number, CodedInputStream in) throws IOException {
        switch (number) {
        case 1:
            ackId = in.readString();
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

    public static MessageAck getDefaultInstance() {
        return newBuilder().build();
    }

    public static final class Builder extends ProtoBuilder<MessageAck, Builder> {
        Builder() {
            super(new MessageAck());
        }

        public Builder setAckId(String value) {
            message.ackId = value;
            return this;
        }
    }
}
