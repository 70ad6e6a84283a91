package com.lenovo.lsf.push.net.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class PushMessageItem extends ProtoMessage<PushMessageItem> {
    private String sid = "";
    private String msgId = "";
    private String body = "";

    public String getSid() {
        return sid;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getBody() {
        return body;
    }

    @Override
    void writeFields(CodedOutputStream out) throws IOException {
        out.writeString(1, sid);
        out.writeString(2, msgId);
        out.writeString(3, body);
    }

    @Override
    boolean readField(int number, CodedInputStream in) throws IOException {
        switch (number) {
        case 1:
            sid = in.readString();
            return true;
        case 2:
            msgId = in.readString();
            return true;
        case 3:
            body = in.readString();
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

    public static PushMessageItem getDefaultInstance() {
        return newBuilder().build();
    }

    public static final class Builder extends ProtoBuilder<PushMessageItem, Builder> {
        Builder() {
            super(new PushMessageItem());
        }

        public Builder setSid(String value) {
            message.sid = value;
            return this;
        }

        public Builder setMsgId(String value) {
            message.msgId = value;
            return this;
        }

        public Builder setBody(String value) {
            message.body = value;
            return this;
        }
    }
}
