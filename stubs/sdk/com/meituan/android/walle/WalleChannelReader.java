/*
 * Stand-in for Walle's channel reader (com.meituan.android.walle:library, which no registry
 * serves): getChannel(Context, String) and readChannelJson(File), written from the APK Signing Block
 * format: the channel is a UTF-8 JSON object such as {"channel":"xiaomi"} stored under the
 * ID 0x71777777 in the signing block of the installed APK.
 */
package com.meituan.android.walle;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final String TAG = "WalleChannelReader";

    /** ID of the ID-value pair that holds the channel JSON. */
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final byte[] SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
    /** The footer: u64 block size, then the 16-byte magic. */
    private static final int SIG_BLOCK_FOOTER_SIZE = 8 + 16;

    private WalleChannelReader() {
    }

    /**
     * @return the "channel" value written into this app's APK, or defaultChannel when the APK has
     * none or cannot be read
     */
    public static String getChannel(Context context, String defaultChannel) {
        try {
            String apkPath = context.getApplicationInfo().sourceDir;
            if (apkPath == null) {
                return defaultChannel;
            }
            String json = readChannelJson(new File(apkPath));
            if (json == null) {
                return defaultChannel;
            }
            String channel = new JSONObject(json).optString("channel", "");
            return channel.isEmpty() ? defaultChannel : channel;
        } catch (Exception e) {
            Log.w(TAG, "getChannel: " + e);
            return defaultChannel;
        }
    }

    /** The value of the 0x71777777 pair as text, or null when the APK has no such pair. */
    public static String readChannelJson(File apk) throws IOException {
        if (!apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long centralDirOffset = findCentralDirectoryOffset(file);
            if (centralDirOffset < SIG_BLOCK_FOOTER_SIZE) {
                return null;
            }

            // Footer just before the central directory: u64 size, magic.
            ByteBuffer footer = read(file, centralDirOffset - SIG_BLOCK_FOOTER_SIZE, SIG_BLOCK_FOOTER_SIZE);
            long blockSize = footer.getLong(0);
            for (int i = 0; i < SIG_BLOCK_MAGIC.length; i++) {
                if (footer.get(8 + i) != SIG_BLOCK_MAGIC[i]) {
                    return null;
                }
            }
            // blockSize counts everything after the leading u64 size field.
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockSize < SIG_BLOCK_FOOTER_SIZE || blockSize > Integer.MAX_VALUE - 8 || blockStart < 0) {
                return null;
            }
            ByteBuffer block = read(file, blockStart, (int) (blockSize + 8));
            if (block.getLong(0) != blockSize) {
                return null;
            }

            // ID-value pairs: u64 length (of id + value), u32 id, value.
            int pairsEnd = block.capacity() - SIG_BLOCK_FOOTER_SIZE;
            int pos = 8;
            while (pos + 12 <= pairsEnd) {
                long length = block.getLong(pos);
                if (length < 4 || length > pairsEnd - pos - 8) {
                    return null;
                }
                int id = block.getInt(pos + 8);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) length - 4];
                    block.position(pos + 12);
                    block.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pos += 8 + (int) length;
            }
            return null;
        }
    }

    /**
     * Finds the End of Central Directory record (searching back over a comment of up to 64 KiB)
     * and returns the central directory offset it holds, or -1.
     */
    private static long findCentralDirectoryOffset(RandomAccessFile file) throws IOException {
        long fileSize = file.length();
        if (fileSize < EOCD_MIN_SIZE) {
            return -1;
        }
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer tail = read(file, fileSize - tailSize, tailSize);
        for (int eocd = tailSize - EOCD_MIN_SIZE; eocd >= 0; eocd--) {
            if (tail.getInt(eocd) != EOCD_SIGNATURE) {
                continue;
            }
            int commentSize = tail.getShort(eocd + 20) & 0xffff;
            if (eocd + EOCD_MIN_SIZE + commentSize != tailSize) {
                continue;
            }
            long offset = tail.getInt(eocd + 16) & 0xffffffffL;
            return offset <= fileSize - tailSize + eocd ? offset : -1;
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
