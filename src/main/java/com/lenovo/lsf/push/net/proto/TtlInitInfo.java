package com.lenovo.lsf.push.net.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class TtlInitInfo extends ProtoMessage<TtlInitInfo> {
    private String host = "";
    private int ttl;
    private int networkType;
    private int sdacLimit;

    public String getHost() {
        return host;
    }

    public int getTtl() {
        return ttl;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getSdacLimit() {
        return sdacLimit;
    }

    @Override
    void writeFields(CodedOutputStream out) throws IOException {
        out.writeString(1, host);
        out.writeInt32(2, ttl);
        out.writeInt32(3, networkType);
        out.writeInt32(4, sdacLimit);
    }

    @Override
    boolean readField(int number, CodedInputStream in) throws IOException {
        switch (number) {
        case 1:
            host = in.readString();
            return true;
        case 2:
            ttl = in.readInt32();
            return true;
        case 3:
            networkType = in.readInt32();
            return true;
        case 4:
            sdacLimit = in.readInt32();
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

    public static TtlInitInfo getDefaultInstance() {
        return newBuilder().build();
    }

    public static final class Builder extends ProtoBuilder<TtlInitInfo, Builder> {
        Builder() {
            super(new TtlInitInfo());
        }

        public Builder setHost(String value) {
            message.host = value;
            return this;
        }

        public Builder setTtl(int value) {
            message.ttl = value;
            return this;
        }

        public Builder setNetworkType(int value) {
            message.networkType = value;
            return this;
        }

        public Builder setSdacLimit(int value) {
            message.sdacLimit = value;
            return this;
        }
    }
}
