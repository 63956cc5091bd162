/*
 * Builds a growable little-endian byte buffer by appending strings, in the platform charset or
 * GB2312, and single bytes. The buffer is created at 512 bytes on the first append. Whenever the
 * next write would not fit, extend grows it in 512-byte steps, and getContentBytes copies out
 * everything written so far.
 */
package com.valmezo.udp;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Package {

    private ByteBuffer content = null;

    public ByteBuffer getContent() {
        return content;
    }

    /**
     * Needs at least one earlier append, since content starts null. The position marks the end of
     * the written data; reading from 0 leaves it back at that end, so later appends continue after
     * the copied bytes.
     */
    public byte[] getContentBytes() {
        int contentLen = content.position();
        content.position(0);
        byte[] bytes = new byte[contentLen];
        content.get(bytes);
        return bytes;
    }

    // 扩展缓冲区
    private void extend(int len) {
        // Grows by at least len and rounds up to a multiple of 512. Example: capacity 512,
        // position 500, 100 new bytes gives extendLen 88, 600, then 1024.
        int buf_length = len + content.capacity();
        // 扩展规则：每次按512字节扩展,使得buf_length  % 512为0
        buf_length = 512 * ((buf_length+511) / 512);
        ByteBuffer new_content = ByteBuffer.allocate(buf_length);
        new_content.order(ByteOrder.LITTLE_ENDIAN);
        // Copies only bytes 0 to position, so the new buffer's position lands just after the old
        // data.
        new_content.put(content.array(), 0, content.position()); // 将原来的拷贝到新的缓冲区
        content = new_content; // 扩展后的缓冲区
    }

    public Package append(String s) {
        if (content == null) { // 缓冲区没建立
            content = ByteBuffer.allocate(512); // 第一次建立
            content.order(ByteOrder.LITTLE_ENDIAN);
            content.position(0);
        }
        if (s!=null) {
            byte[] tempBytes = s.getBytes();
            // Positive only when the bytes exceed the free space: 30 bytes with 10 remaining gives
            // 20, which is passed to extend.
            int extendLen = tempBytes.length - content.remaining();
            if (extendLen>0) {
                this.extend(extendLen);
            }
            content.put(tempBytes);
        }
        return this;
    }
    
    public Package appendGbkStr(String gbkString) {
        if (content == null) { // 缓冲区没建立
            content = ByteBuffer.allocate(512); // 第一次建立
            content.order(ByteOrder.LITTLE_ENDIAN);
            content.position(0);
        }
        if (gbkString!=null) {
            try {
                // If GB2312 is not supported, the string is skipped and the builder is returned
                // unchanged.
                byte[] tempBytes = gbkString.getBytes("gb2312");
                int extendLen = tempBytes.length - content.remaining();
                if (extendLen>0) {
                    this.extend(extendLen);
                }
                content.put(tempBytes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public Package append(char c) {
        // The cast keeps only the low 8 bits, so a char above 0xFF loses its high byte.
        return append((byte) c);
    }

    public Package append(byte b) {
        if (content == null) { // 缓冲区没建立
            content = ByteBuffer.allocate(512); // 第一次建立
            content.order(ByteOrder.LITTLE_ENDIAN);
            content.position(0); // 设置填充的起始位置
        }
        if (content.remaining() < 1) {
            this.extend(1);
        }
        content.put(b);
        return this;
    }
}
