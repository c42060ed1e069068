/*
 * toWav puts a 44-byte header ahead of the bytes Wav.shortArrayToByteArray gives, write stores
 * that in a file and returns it, and noise gives seeded sample arrays.
 */
package ralneren.com.studyinjapan.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Test helper: writes mono 16-bit linear PCM WAV data, the form that {@link Wav} reads.
 */
public class WavFiles {

    public static byte[] toWav(int samplingRate, short[] samples) {
        byte[] data = Wav.shortArrayToByteArray(samples);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        // Counts all that follows this field: 36 header bytes plus the data.
        writeInt(out, 36 + data.length, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        writeInt(out, 16, 4);
        // Format 1 is linear PCM, then one channel; the byte rate is the rate times 2, and each
        // frame is 2 bytes of 16 bits.
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, samplingRate, 4);
        writeInt(out, samplingRate * 2, 4);
        writeInt(out, 2, 2);
        writeInt(out, 16, 2);
        out.writeBytes("data".getBytes());
        writeInt(out, data.length, 4);
        out.writeBytes(data);
        return out.toByteArray();
    }

    public static File write(File file, int samplingRate, short[] samples) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(toWav(samplingRate, samples));
        }
        return file;
    }

    /** Distinct, never-silent samples: a different sequence for each seed. */
    public static short[] noise(long seed, int length) {
        java.util.Random random = new java.util.Random(seed);
        short[] samples = new short[length];
        for (int i = 0; i < length; i++) {
            // Values run from 1000 to 20999, so none is zero or negative.
            samples[i] = (short) (1000 + random.nextInt(20000));
        }
        return samples;
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Little-endian: write keeps the low 8 bits of each shifted value, so 8000 (0x1F40)
            // becomes 0x40, 0x1F, 0, 0.
            out.write(value >> (8 * i));
        }
    }
}
