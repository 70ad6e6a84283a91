package com.lenovo.lsf.push.net.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PushMessageBody extends ProtoMessage<PushMessageBody> {
    private String ackId = "";
    private final List<PushMessageItem> items = new ArrayList<PushMessageItem>();

    public String getAckId() {
        return ackId;
    }

    public List<PushMessageItem> getItems() {
        return items;
    }

    @Override
    void writeFields(CodedOutputStream out) throws IOException {
        out.writeString(1, ackId);
        for (PushMessageItem item : items) {
            out.writeMessage(2, item);
        }
    }

    @Override
    boolean readField(int number, CodedInputStream in) throws IOException {
        switch (number) {
        case 1:
            ackId = in.readString();
            return true;
        case 2:
            items.add(parse(in.readBytes().toByteArray(), PushMessageItem.newBuilder()));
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

    public static PushMessageBody getDefaultInstance() {
        return newBuilder().build();
    }

    public static final class Builder extends ProtoBuilder<PushMessageBody, Builder> {
        Builder() {
            super(new PushMessageBody());
        }

        public Builder setAckId(String value) {
            message.ackId = value;
            return this;
        }

        public Builder addItems(PushMessageItem value) {
            message.items.add(value);
            return this;
        }
    }
}
