/*
 * Builds command frames and unpacks reply frames. make puts the command header, code and length in
 * front of the payload. cmdOf checks a reply's header, and dataOf uses cmdOf plus the length byte
 * to copy out the data section.
 */
package com.elbelix.smartbra.bluetooth.protocol.base;

/**
 * 与文胸通信的帧格式（README.md「文胸连接协议」一节）：
 * 命令帧 A5 cmd len payload...，回复帧 5A cmd len data...，无校验。
 */
public class Frame {

    public static final int HEAD_CMD = 0xA5;
    public static final int HEAD_REPLY = 0x5A;

    /**
     * 封装命令帧：3 个前导字节加上原样的 payload
     */
    public static byte[] make(int cmd, byte... payload) {
        // A null payload is treated like an empty one, which gives a three-byte frame.
        int len = payload == null ? 0 : payload.length;
        byte[] frame = new byte[3 + len];
        frame[0] = (byte) HEAD_CMD;
        frame[1] = (byte) cmd;
        frame[2] = (byte) len;
        if (len > 0) {
            System.arraycopy(payload, 0, frame, 3, len);
        }
        return frame;
    }

    /**
     * 回复帧的命令码，不是回复帧时返回 -1
     */
    public static int cmdOf(byte[] reply) {
        // A reply shorter than three bytes has no length byte, so it is rejected along with any
        // reply whose first byte is not the reply header.
        if (reply == null || reply.length < 3 || (reply[0] & 0xff) != HEAD_REPLY) {
            return -1;
        }
        return reply[1] & 0xff;
    }

    /**
     * 回复帧的数据部分
     */
    public static byte[] dataOf(byte[] reply, int minLength) {
        // Rejects a reply whose declared length is below minLength or runs past the bytes present.
        // For example, 5A 30 02 07 fails because length 2 needs five bytes, while 5A 30 02 07 08
        // 09 gives {07, 08} and the trailing byte is ignored.
        if (cmdOf(reply) < 0 || (reply[2] & 0xff) < minLength || reply.length < 3 + (reply[2] & 0xff)) {
            throw new IllegalBackDataException("illegal back data");
        }
        byte[] data = new byte[reply[2] & 0xff];
        System.arraycopy(reply, 3, data, 0, data.length);
        return data;
    }
}
