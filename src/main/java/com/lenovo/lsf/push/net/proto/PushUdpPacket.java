package com.lenovo.lsf.push.net.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/** One UDP push packet: header (sequence), id, type, version and the part its type carries. */
public final class PushUdpPacket extends ProtoMessage<PushUdpPacket> {
    private Header header = new Header();
    private int id;
    private PacketType type = PacketType.TTL_INIT;
    private int version;
    private TtlInitInfo initInfo = TtlInitInfo.getDefaultInstance();
    private TtlInitAck ttlInitAck = TtlInitAck.getDefaultInstance();
    private TtlTryMessage ttlTry = TtlTryMessage.getDefaultInstance();
    private TtlTryAck ttlTryAck = TtlTryAck.getDefaultInstance();
    private PushMessageBody body = PushMessageBody.getDefaultInstance();
    private MessageAck messageAck = MessageAck.getDefaultInstance();

    public static final class Header {
        private int sequence;

        public int getSequence() {
            return sequence;
        }
    }

    public Header getHeader() {
        return header;
    }

    public int getId() {
        return id;
    }

    public PacketType getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public TtlInitInfo getInitInfo() {
        return initInfo;
    }

    public TtlInitAck getTtlInitAck() {
        return ttlInitAck;
    }

    public TtlTryMessage getTtlTry() {
        return ttlTry;
    }

    public TtlTryAck getTtlTryAck() {
        return ttlTryAck;
    }

    public PushMessageBody getBody() {
        return body;
    }

    public MessageAck getMessageAck() {
        return messageAck;
    }

    @Override
    void writeFields(CodedOutputStream out) throws IOException {
        out.writeInt32(1, header.sequence);
        out.writeInt32(2, id);
        out.writeEnum(3, type.getNumber());
        out.writeInt32(4, version);
        out.writeMessage(5, initInfo);
        out.writeMessage(6, ttlInitAck);
        out.writeMessage(7, ttlTry);
        out.writeMessage(8, ttlTryAck);
        out.writeMessage(9, body);
        out.writeMessage(10, messageAck);
    }

    @Override
    boolean readField(int number, CodedInputStream in) throws IOException {
        switch (number) {
        case 1:
            header.sequence = in.readInt32();
            return true;
        case 2:
            id = in.readInt32();
            return true;
        case 3:
            PacketType read = PacketType.valueOf(in.readEnum());
            type = read == null ? type : read;
            return true;
        case 4:
            version = in.readInt32();
            return true;
        case 5:
            initInfo = parse(in.readBytes().toByteArray(), TtlInitInfo.newBuilder());
            return true;
        case 6:
            ttlInitAck = parse(in.readBytes().toByteArray(), TtlInitAck.newBuilder());
            return true;
        case 7:
            ttlTry = parse(in.readBytes().toByteArray(), TtlTryMessage.newBuilder());
            return true;
        case 8:
            ttlTryAck = parse(in.readBytes().toByteArray(), TtlTryAck.newBuilder());
            return true;
        case 9:
            body = parse(in.readBytes().toByteArray(), PushMessageBody.newBuilder());
            return true;
        case 10:
            messageAck = parse(in.readBytes().toByteArray(), MessageAck.newBuilder());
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

    public static PushUdpPacket getDefaultInstance() {
        return newBuilder().build();
    }

    public static final class Builder extends ProtoBuilder<PushUdpPacket, Builder> {
        Builder() {
            super(new PushUdpPacket());
        }

        public Builder setSequence(int value) {
            message.header.sequence = value;
            return this;
        }

        public Builder setId(int value) {
            message.id = value;
            return this;
        }

        public Builder setType(PacketType value) {
            message.type = value;
            return this;
        }

        public Builder setVersion(int value) {
            message.version = value;
            return this;
        }

        public Builder setInitInfo(TtlInitInfo value) {
            message.initInfo = value;
            return this;
        }

        public Builder setTtlInitAck(TtlInitAck value) {
            message.ttlInitAck = value;
            return this;
        }

        public Builder setTtlTry(TtlTryMessage value) {
            message.ttlTry = value;
            return this;
        }

        public Builder setTtlTryAck(TtlTryAck value) {
            message.ttlTryAck = value;
            return this;
        }

        public Builder setBody(PushMessageBody value) {
            message.body = value;
            return this;
        }

        public Builder setMessageAck(MessageAck value) {
            message.messageAck = value;
            return this;
        }
    }
}
