/*
 * Reads and writes a protobuf-nano message with a string field 1 and a repeated int64 field 2. The
 * constructor runs the reset method, which sets defaults and clears the cached size. mergeFrom
 * appends to the current long array and accepts both unpacked and packed encodings of field 2.
 * writeTo emits only the unpacked form, which is the form computeSerializedSize counts.
 */
package com.yandex.varioqub.appmetricaadapter.impl;

import com.yandex.varioqub.protobuf.nano.CodedInputByteBufferNano;
import com.yandex.varioqub.protobuf.nano.CodedOutputByteBufferNano;
import com.yandex.varioqub.protobuf.nano.MessageNano;
import com.yandex.varioqub.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class k extends MessageNano {
    public String Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;
    public long[] Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public k() {
        Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww();
    }

    public final void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = "";
        Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = WireFormatNano.EMPTY_LONG_ARRAY;
        // -1 tells MessageNano the serialized size must be recomputed when next requested.
        cachedSize = -1;
    }

    @Override
    public int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Field 1 is omitted while it still equals its reset value.
        if (!Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww);
        }

        if (Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww == null || Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.length <= 0) {
            return size;
        }

        int dataSize = 0;
        for (int index = 0; index < Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.length; index++) {
            dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww[index]);
        }
        // Each element is written with its own one-byte tag 16, so one byte per element is added;
        // for {1, 300} that is 1 + 2 data bytes plus 2 tag bytes, 5 in all.
        return size + dataSize + Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.length;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }

            // A tag is the field number shifted left three bits plus the wire type: 10 is field 1
            // length-delimited, 16 is field 2 varint, and 18 is field 2 packed.
            if (tag == 10) {
                Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = input.readString();
            } else if (tag == 16) {
                // Counts the consecutive tag-16 entries that start here, so the array grows once
                // rather than once per element.
                int repeatedCount = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                int currentLength = Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww == null ? 0 : Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.length;
                long[] updated = new long[currentLength + repeatedCount];
                if (currentLength != 0) {
                    System.arraycopy(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, 0, updated, 0, currentLength);
                }

                int index = currentLength;
                // Each element but the last is followed by another tag 16, which is consumed here;
                // the last element's next tag is left for the outer readTag. For three values,
                // indices 0 and 1 read a value and a tag, and index 2 reads only the value.
                while (index < updated.length - 1) {
                    updated[index] = input.readInt64();
                    input.readTag();
                    index++;
                }
                updated[index] = input.readInt64();
                Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = updated;
            } else if (tag == 18) {
                int length = input.readRawVarint32();
                int limit = input.pushLimit(length);
                int position = input.getPosition();
                int count = 0;
                // Counts the packed values by reading them once inside the length limit, then
                // rewinds to read them again into an array of the right size.
                while (input.getBytesUntilLimit() > 0) {
                    input.readInt64();
                    count++;
                }
                input.rewindToPosition(position);

                int currentLength = Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww == null ? 0 : Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.length;
                long[] updated = new long[currentLength + count];
                if (currentLength != 0) {
                    System.arraycopy(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, 0, updated, 0, currentLength);
                }

                for (int index = currentLength; index < updated.length; index++) {
                    updated[index] = input.readInt64();
                }
                Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = updated;
                input.popLimit(limit);
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.equals("")) {
            output.writeString(1, Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww);
        }

        if (Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww != null && Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.length > 0) {
            for (int index = 0; index < Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.length; index++) {
                output.writeInt64(2, Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww[index]);
            }
        }
        super.writeTo(output);
    }
}
