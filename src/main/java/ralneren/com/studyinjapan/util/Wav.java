package ralneren.com.studyinjapan.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Wav {
    /**
     * Set only by the path constructor; it stays null when the object is built from a stream.
     */
    public File wavFile;

    public InputStream wavStream;

    public byte[] extended;

    /**
     * wavの音声データです
     */
    public short[] data;
    /**
     * フォーマットID
     */
    public int format_id;
    /**
     * チャンクサイズ
     */
    public int byte_of_fmt_chank;
    /**
     * 総ファイルサイズ
     */
    public int file_size;
    /**
     * サンプリングレート
     */
    public int sampling_rate;
    /**
     * データ速度
     */
    public int data_speed;
    /**
     * ブロックサイズ
     */
    public int block_size;
    /**
     * サンプルあたりのビット数
     */
    public int bit_per_sample;
    /**
     * 拡張部分のバイト数。
     * <p>
     * 拡張データのないPCM fmt チャンクの場合は-1を返す、
     */
    public int size_of_extended;
    /**
     * データの総バイト数
     */
    public int size_of_data;
    /**
     * モノラルか。
     */
    public boolean is_mono;

    /**
     * WAVファイルを読み込みWavオブジェクトを作成する。
     *
     * @param wavFilePath
     *        ファイルパス
     * @throws IOException
     *         ファイルI/Oで入出力のエラーが起こった場合
     */
    public Wav(String wavFilePath) throws IOException {
        if (wavFilePath == null) {
            throw new NullPointerException();
        }
        wavFile = new File(wavFilePath);
        // Rejects directories as well as missing paths before anything is opened.
        if (!(wavFile.exists()) || !(wavFile.isFile())) {
            throw new FileNotFoundException(wavFile.getAbsolutePath());
        }
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(wavFile));
            parse(bis);
            // readFully must follow parse, since it relies on size_of_data and on the stream
            // sitting at the start of the data bytes.
            readFully(bis);
        } finally {
            // The stream is closed whether parsing and reading succeed or throw.
            if (bis != null) {
                bis.close();
            }
        }
    }

    /**
     * ストリームのヘッダを読み込みWavオブジェクトを作成する。
     *
     * @param is
     *        入力ストリーム
     * @throws IOException
     *         入出力のエラーが起こった場合
     */
    public Wav(InputStream is) throws IOException {
        if (is == null) {
            throw new NullPointerException("InputStream");
        }
        // Only the header is consumed; the caller reads samples from wavStream itself.
        this.wavStream = parse(is);
    }

    /**
     * パースを行う。
     * <p>
     * inputStreamのポインタは 'data'チャンク以降に来る。
     * </p>
     *
     * @throws IOException
     */
    public InputStream parse(InputStream is) throws IOException {
        // The two buffers are reused for every field, and each value is decoded little-endian,
        // e.g. bytes 44 AC 00 00 give 44100.
        byte[] b4 = new byte[4];
        byte[] b2 = new byte[2];
        is.read(b4);// 00-04 'RIFF'
        String str = new String(b4);
        if (!"RIFF".equals(str)) {
            throw new IllegalStateException("not RIFF:" + str);
        }
        is.read(b4);// 04-08 総ファイルバイト数（このバイト以外）
        file_size = convertByteArrayToInt(b4);
        is.read(b4);// 08-0c 'WAVE'
        str = new String(b4);
        if (!"WAVE".equals(str)) {
            throw new IllegalStateException("not WAVE:" + str);
        }
        is.read(b4);// 0c-10 'fmt '
        str = new String(b4);
        if (!"fmt ".equals(str)) {
            throw new IllegalStateException("not fmt :" + str);
        }
        is.read(b4);
        byte_of_fmt_chank = convertByteArrayToInt(b4);
        is.read(b2);
        format_id = convertByteArrayToInt(b2);
        is.read(b2);
        int channel_su = convertByteArrayToInt(b2);
        // Only 1 or 2 channels are accepted; any other count throws.
        if (channel_su == 1) {
            is_mono = true;
        } else if (channel_su == 2) {
            is_mono = false;
        } else {
            throw new IllegalStateException("channel su:" + channel_su);
        }
        is.read(b4);
        sampling_rate = convertByteArrayToInt(b4);
        is.read(b4);
        data_speed = convertByteArrayToInt(b4);
        is.read(b2);
        block_size = convertByteArrayToInt(b2);
        is.read(b2);
        bit_per_sample = convertByteArrayToInt(b2);
        // Anything but a 16-byte fmt chunk with format 1 is read as having a 2-byte extension size
        // followed by that many extension bytes.
        if (!isLinearPcm()) {
            is.read(b2);
            size_of_extended = convertByteArrayToInt(b2);
            extended = new byte[size_of_extended];
            is.read(extended);
        } else {
            size_of_extended = -1;
            extended = null;
        }
        is.read(b4);
        str = new String(b4);
        while (!"data".equals(str)) {
            // 'data'以外のチャンク（LISTなど）は読み飛ばす（奇数サイズは1バイト詰め物あり）
            is.read(b4);
            // The mask treats the size as unsigned 32-bit. skip may return less than asked, so the
            // loop repeats until the padded size is consumed and throws if no progress is made; a
            // 7-byte chunk thus skips 8 bytes.
            long skip = convertByteArrayToInt(b4) & 0xFFFFFFFFL;
            for (long n, rest = skip + (skip & 1); rest > 0; rest -= n) {
                if ((n = is.skip(rest)) <= 0) {
                    throw new IllegalStateException("not data:" + str);
                }
            }
            // A short read of the next chunk id means the stream ended before any data chunk.
            if (is.read(b4) < b4.length) {
                throw new IllegalStateException("not data:" + str);
            }
            str = new String(b4);
        }
        is.read(b4);
        size_of_data = convertByteArrayToInt(b4);
        // The returned stream is the argument itself, now positioned at the first sample byte.
        return is;
    }

    /**
     * <code>is</code>から <code>size_of_data</code>分だけ読み出して <code>data</code>に読み出す。
     * @throws IOException
     */
    public void readFully(BufferedInputStream is) throws IOException {
        // A stored size with its top bit set decodes as negative and is rejected here.
        if (size_of_data < 0) {
            throw new IOException("invalid data size:" + size_of_data);
        }
        byte[] buf = new byte[8192];
        // Capacity starts at most one buffer's size. Each read asks for no more than the remaining
        // count, and end of stream stops the loop early, so data can end up shorter than
        // size_of_data / 2.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(size_of_data, buf.length));
        int remaining = size_of_data;
        while (remaining > 0) {
            int n = is.read(buf, 0, Math.min(buf.length, remaining));
            if (n == -1) {
                break;
            }
            bos.write(buf, 0, n);
            remaining -= n;
        }
        this.data = byteArrayToShortArray(bos.toByteArray());
    }

    /**
     * バイト配列を16bitのshort配列に変換する
     */
    public static short[] byteArrayToShortArray(byte[] bytes) {
        // Every byte pair becomes one sample whatever bit_per_sample says, and an odd trailing
        // byte is dropped.
        short[] ret = new short[bytes.length / 2];//16bitずつになります。
        for (int i = 0; i < ret.length; i++) {
            byte[] b = new byte[] { bytes[i * 2], bytes[i * 2 + 1] };
            ret[i] = byteArrayToShort(b);
        }
        return ret;
    }

    /**
     * バイト配列からshortに変換する
     */
    public static short byteArrayToShort(byte[] b) {
        short result = 0;
        for (int i = 0, size = 2; i < size; i++) {
            // Byte i is shifted left by 8 * i, so b[0] is the low byte: {0x34, 0x12} gives 0x1234.
            result |= (Integer.valueOf(b[i] & 0x000000FF).shortValue() << (i * 8));
        }
        return result;
    }

    /**
     * shortをバイト配列に変換する
     */
    public static byte[] shortToByteArray(short s) {
        byte[] b = new byte[2];
        for (int i = 0, size = 2; i < size; i++) {
            // The inverse of byteArrayToShort, low byte first: 0x1234 gives {0x34, 0x12}.
            b[size - i - 1] = Integer.valueOf(s >> ((size - i - 1) * 8)).byteValue();
        }
        return b;
    }

    /**
     * shortのデータを 二つのbyteで表現されるwavデータ（included bit depth）に
     * <p>
     * 乗算もしない。
     * </p>
     */
    public static byte[] shortArrayToByteArray(short[] s) {
        return shortArrayToByteArray(s, 0, s.length);
    }

    /**
     * shortのデータを 二つのbyteで表現されるwavデータ（included bit depth）に
     * <p>
     * 乗算もしない。
     * </p>
     */
    public static byte[] shortArrayToByteArray(short[] s, int offsetIndex, int length) {
        // Writes length samples starting at offsetIndex, two bytes each in shortToByteArray order.
        byte[] ret = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            byte[] b = shortToByteArray(s[i + offsetIndex]);
            ret[i * 2] = b[0];
            ret[i * 2 + 1] = b[1];
        }
        return ret;
    }

    /**
     * バイト配列を数値に変換します
     * <p>
     * リトルエンディアンで解釈します
     * </p>
     */
    public static int convertByteArrayToInt(byte[] bytes) {
        int ret = 0;

        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // Byte i is weighted by 256 to the power i, so the first byte is least significant;
            // the same method serves the 2-byte and 4-byte header fields.
            ret += (b & 0xFF) * (int) Math.pow(256, i);
        }
        return ret;
    }

    /**
     * このデータがリニアPCMかどうかの判別
     */
    private boolean isLinearPcm() {
        boolean ret = false;
        if (byte_of_fmt_chank == 16 && format_id == 0x0001) {
            ret = true;
        }
        return ret;
    }
}
