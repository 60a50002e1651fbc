/*
 * Computes the SHA-1 digest of a byte array and returns it as 40 lowercase hexadecimal characters.
 * digest pads the message to a multiple of 64 bytes and runs each 64-byte chunk through 80 rounds
 * driven by the schedule array. It adds each chunk's result into workingHash, then writes
 * workingHash big-endian and hex-encodes it. workingHash and schedule are instance fields shared
 * by every call, so one instance must not run digest on two threads at once. Repeated calls on one
 * thread are independent because workingHash is reset first.
 */
package com.velverix.enterprisecontact.util;

/**
 * Sha1 摘要算法：（消息文本 >> 固定长度的摘要）
 */
public final class Sha1Digest {

    /**
     * SHA-1's standard initial hash words, copied into workingHash at the start of every digest
     * call.
     */
    private final int[] initialHash = {

            0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0,

    };
    private int[] workingHash = new int[5];
    private int[] schedule = new int[80];

    /**
     * Java masks shift counts to 5 bits, and the counts used here are 1, 5 and 30; >>> fills the
     * vacated high bits with zeros so the rotated-out bits land cleanly.
     */
    private static int rotateLeft(int bits, int turnNum) {
        return (bits << turnNum) | (bits >>> (32 - turnNum));
    }

    /**
     * 首先初始化一个数组保存用于计算的 Hash 值，然后将传入的字节数组填充为 64 字节整数倍的定长数组
     *
     * @param msgText 需要计算摘要的字节数组 */
    public final String digest(byte[] msgText) {
        System.arraycopy(initialHash, 0, workingHash, 0, initialHash.length);

        // 数字摘要算法是将消息文本按照512位的分组对数据进行处理
        // 首先将数据填充为一个字节数组， 保证字节组的大小为 512 位的整数倍
        int msgLen = msgText.length;
        int resultLen, zeroNums;
        // resid is the length of the final partial chunk, and padding appends 0x80, then zeros,
        // then an 8-byte bit length. For 3 bytes, resid is 3, zeroNums 52 and resultLen 64, since
        // 3+1+52+8 = 64. An empty input gets one 64-byte chunk.
        int resid = msgLen % 64;
        if (resid < 56) {
            // resid + 1 + zeroNums = 56
            zeroNums = 56 - resid - 1;
            resultLen = msgLen - resid + 64;
        } else if (resid == 56) {
            // 1 + 63 + 8 字节，需多出一个分组
            zeroNums = 63;
            // With 56 leftover bytes the length no longer fits in this chunk, so a second one is
            // added: 56+1+63+8 = 128, which equals msgLen - 56 + 128.
            resultLen = msgLen + 64 + 8;
        } else {
            // For resid 60, zeroNums is 59 and resultLen is msgLen - 60 + 128, since 60+1+59+8 =
            // 128.
            zeroNums = (64 - resid - 1 + 56);
            // resid + 1 + zeroNums + 8 = 128
            resultLen = msgLen - resid + 64 + 64;
        }

        int index = msgLen;
        byte[] preprocessedMsgText = new byte[resultLen];
        System.arraycopy(msgText, 0, preprocessedMsgText, 0, msgLen);
        // 将填充的第一个字节设置为 1000 0000
        preprocessedMsgText[index++] = (byte) 0x80;
        for (int i = 0; i < zeroNums; i++) {
            preprocessedMsgText[index++] = 0x00;
        }

        // 在消息后补入原始消息的长度（位数）
        long length = ((long) msgLen) * 8;
        byte c8 = (byte) (length & 0xff);
        byte c7 = (byte) ((length >> 8) & 0xff);
        byte c6 = (byte) ((length >> 16) & 0xff);
        byte c5 = (byte) ((length >> 24) & 0xff);
        byte c4 = (byte) ((length >> 32) & 0xff);
        byte c3 = (byte) ((length >> 40) & 0xff);
        byte c2 = (byte) ((length >> 48) & 0xff);
        byte c1 = (byte) ((length >> 56) & 0xff);

        // 将消息长度的字节也插入到数据组的尾部 (长度占8个字节组成,64位)
        preprocessedMsgText[index++] = c1;
        preprocessedMsgText[index++] = c2;
        preprocessedMsgText[index++] = c3;
        preprocessedMsgText[index++] = c4;
        preprocessedMsgText[index++] = c5;
        preprocessedMsgText[index++] = c6;
        preprocessedMsgText[index++] = c7;
        preprocessedMsgText[index++] = c8;

        // 按 64 字节分组进行处理
        int numOfChunks = preprocessedMsgText.length / 64;
        for (int i = 0; i < numOfChunks; i++) {
            // Initialize the first 16 words in schedule
            for (int t = 0; t < 16; t++) {
                int chunkIndex = i * 64 + t * 4;
                // Each word is four consecutive bytes read big-endian, each masked with 0xff so a
                // negative byte does not sign-extend into the upper bits.
                schedule[t] = (int) ((preprocessedMsgText[chunkIndex] & 0xff) << 24) | ((preprocessedMsgText[chunkIndex + 1] & 0xff) << 16) | ((preprocessedMsgText[chunkIndex + 2] & 0xff) << 8) | ((preprocessedMsgText[chunkIndex + 3] & 0xff));
            }

            for (int t = 16; t <= 79; t++) {
                // Words 16 to 79 extend the first 16 by XOR of four earlier words and a 1-bit left
                // rotation.
                schedule[t] = rotateLeft((schedule[t - 3] ^ schedule[t - 8] ^ schedule[t - 14] ^ schedule[t - 16]), 1);
            }

            int[] thisTempHash = new int[5];
            for (int t = 0; t < thisTempHash.length; t++) {
                thisTempHash[t] = workingHash[t];
            }

            // Rounds 0 to 19 use the choose function: each bit comes from thisTempHash[2] where
            // thisTempHash[1] has a 1, else from thisTempHash[3].
            for (int t = 0; t <= 19; t++) {
                int S = thisTempHash[0];
                int f = (thisTempHash[1] & thisTempHash[2]) | (~thisTempHash[1] & thisTempHash[3]);
                int k = 0x5A827999;
                int temp = rotateLeft(S, 5) + f + thisTempHash[4] + k + schedule[t];
                thisTempHash[4] = thisTempHash[3];
                thisTempHash[3] = thisTempHash[2];
                thisTempHash[2] = rotateLeft(thisTempHash[1], 30);
                thisTempHash[1] = thisTempHash[0];
                thisTempHash[0] = temp;
            }
            // Rounds 20 to 39 use plain three-way XOR (parity).
            for (int t = 20; t <= 39; t++) {
                int f = thisTempHash[1] ^ thisTempHash[2] ^ thisTempHash[3];
                int k = 0x6ED9EBA1;
                int temp = rotateLeft(thisTempHash[0], 5) + f + thisTempHash[4] + k + schedule[t];
                thisTempHash[4] = thisTempHash[3];
                thisTempHash[3] = thisTempHash[2];
                thisTempHash[2] = rotateLeft(thisTempHash[1], 30);
                thisTempHash[1] = thisTempHash[0];
                thisTempHash[0] = temp;
            }
            for (int t = 40; t <= 59; t++) {
                // Rounds 40 to 59 use the majority function: each bit is 1 where at least two of
                // the three words have a 1.
                int f = (thisTempHash[1] & thisTempHash[2]) | (thisTempHash[1] & thisTempHash[3]) | (thisTempHash[2] & thisTempHash[3]);
                int k = 0x8F1BBCDC;
                int temp = rotateLeft(thisTempHash[0], 5) + f + thisTempHash[4] + k + schedule[t];
                thisTempHash[4] = thisTempHash[3];
                thisTempHash[3] = thisTempHash[2];
                thisTempHash[2] = rotateLeft(thisTempHash[1], 30);
                thisTempHash[1] = thisTempHash[0];
                thisTempHash[0] = temp;
            }
            for (int t = 60; t <= 79; t++) {
                int f = thisTempHash[1] ^ thisTempHash[2] ^ thisTempHash[3];
                int k = 0xCA62C1D6;
                int temp = rotateLeft(thisTempHash[0], 5) + f + thisTempHash[4] + k + schedule[t];
                thisTempHash[4] = thisTempHash[3];
                thisTempHash[3] = thisTempHash[2];
                thisTempHash[2] = rotateLeft(thisTempHash[1], 30);
                thisTempHash[1] = thisTempHash[0];
                thisTempHash[0] = temp;
            }

            // Add this chunk's hash to workingHash
            for (int t = 0; t < thisTempHash.length; t++) {
                // int addition wraps modulo 2^32, which is the addition this step needs.
                workingHash[t] = workingHash[t] + thisTempHash[t];
            }

            // Clear the schedule
            for (int t = 0; t < schedule.length; t++) {
                schedule[t] = 0;
            }
        }
        byte[] finalHash = new byte[20];
        for (int i = 0; i < workingHash.length; i++) {
            int word = workingHash[i];
            int base = i * 4;

            // >>> followed by the byte cast writes each word high byte first, matching SHA-1's
            // big-endian output.
            finalHash[base] = (byte) (word >>> 24);
            finalHash[base + 1] = (byte) (word >>> 16);
            finalHash[base + 2] = (byte) (word >>> 8);
            finalHash[base + 3] = (byte) (word);
        }
        // 将 Sha1 摘要转换为十六进制字符串
        String result = "";
        for (int i = 0; i < finalHash.length; i++) {
            char[] chars = new char[] {

                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'

            };

            char[] tempArray = new char[2];
            // >>> first sign-extends the byte to an int, and & 0x0f keeps only its high nibble:
            // byte 0xAB gives 10 and 11, so "ab".
            tempArray[0] = chars[(finalHash[i] >>> 4) & 0x0f];
            tempArray[1] = chars[(finalHash[i]) & 0x0f];
            result += new String(tempArray);
        }
        return result;
    }
}
