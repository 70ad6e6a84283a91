package com.lenovo.lsf.push.net.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base of the UDP push messages (protobuf wire format, lite runtime): each message writes and
 * reads its own fields; its Builder fills one instance.
 */
public abstract class ProtoMessage<M extends ProtoMessage<M>> extends AbstractMessageLite {

    abstract void writeFields(CodedOutputStream out) throws IOException;

    /** Reads one field of the given number; false for a field this message does not know. */
    abstract boolean readField(int number, CodedInputStream in) throws IOException;

    abstract ProtoBuilder<M, ?> newBuilder0();

    @Override
    public void writeTo(CodedOutputStream out) throws IOException {
        writeFields(out);
    }

    @Override
    public int getSerializedSize() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            writeFields(out);
            out.flush();
            return bytes.size();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Parser<M> getParserForType() {
        return new AbstractParser<M>() {
            @Override
            public M parsePartialFrom(CodedInputStream in, ExtensionRegistryLite registry)
                    throws InvalidProtocolBufferException {
                try {
                    return newBuilder0().mergeFrom(in, registry).buildPartial();
                } catch (InvalidProtocolBufferException e) {
                    throw e;
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e.getMessage());
                }
            }
        };
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public ProtoBuilder<M, ?> newBuilderForType() {
        return newBuilder0();
    }

    @Override
    public ProtoBuilder<M, ?> toBuilder() {
        ProtoBuilder<M, ?> builder = newBuilder0();
        try {
            builder.mergeFrom(toByteArray());
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalStateException(e);
        }
        return builder;
    }

    @Override
    public M getDefaultInstanceForType() {
        return newBuilder0().build();
    }

    static <S extends ProtoMessage<S>> S parse(byte[] bytes, ProtoBuilder<S, ?> builder) throws IOException {
        builder.mergeFrom(bytes);
        return builder.build();
    }

    public abstract static class ProtoBuilder<M extends ProtoMessage<M>, B extends ProtoBuilder<M, B>>
            extends AbstractMessageLite.Builder<B> {
        M message;

        ProtoBuilder(M message) {
            this.message = message;
        }

        @SuppressWarnings("unchecked")
        @Override
        public B mergeFrom(CodedInputStream in, ExtensionRegistryLite registry) throws IOException {
            while (true) {
                int tag = in.readTag();
                if (tag == 0 || !(message.readField(tag >>> 3, in) || in.skipField(tag))) {
                    return (B) this;
                }
            }
        }

        @Override
        public M build() {
            return message;
        }

        @Override
        public M buildPartial() {
            return message;
        }

        @SuppressWarnings("unchecked")
        @Override
        public B clear() {
            message = message.newBuilder0().message;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        @Override
        public B clone() {
            return (B) message.toBuilder();
        }

        @Override
        public M getDefaultInstanceForType() {
            return message.getDefaultInstanceForType();
        }

        @Override
        public boolean isInitialized() {
            return true;
        }
    }
}
