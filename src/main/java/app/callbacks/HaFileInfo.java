/*
 * Holds the settings and block counts of an audio file. scanStreamInfo reads header values through
 * a WavHeaderReader, then walks the file's chain of block headers to count blocks. It copies the
 * results into the public fields, replacing the defaults. getFormatCode turns sampleSize into an
 * Android AudioFormat encoding, and getHeaderSize works out header length from format and
 * signature.
 */
package app.callbacks;

import android.media.AudioFormat;
import android.os.Build;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HaFileInfo {
    public String filePath = null;
    public String signature = "ZenAudio.ha by zen.example";
    public byte format = 2;
    public byte sampleSize = 2;
    public int sampleRate = 44100;
    public byte channels = 0;
    public byte source = 0;
    public int startTime = 0;
    public int blockMillis = 10;
    public int lowFilter = 0;
    public int highFilter = 0;
    public long blockCount = 0;
    public long keptBlockCount = 0;
    public long totalBlockCount = 0;
    public long totalKeptBlockCount = 0;

    /** 根据PCM采样字节数返回AudioFormat编码常量 */
    public int getFormatCode() {
        // sampleSize counts bytes per sample; 3 or 4 map to float only on API 21 and up, and -1
        // means no matching encoding.
        switch (sampleSize) {
            case 1:
                return AudioFormat.ENCODING_PCM_8BIT;
            case 2:
                return AudioFormat.ENCODING_PCM_16BIT;
            case 3:
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return AudioFormat.ENCODING_PCM_FLOAT;
                }
                return -1;
            default:
                return -1;
        }
    }

    /** 扫描当前文件并填充字段 */
    public final void scanStreamInfo() {
        // Without a path, every field keeps its current value.
        if (filePath == null) return;
        WavHeaderReader reader = new WavHeaderReader(filePath);
        reader.blockCount = 0L;
        reader.keptBlockCount = 0L;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(reader.path);
            // The first skip passes the 15 fixed bytes plus the header line and one terminator
            // byte, so a 10-character line gives 26.
            int skipCount = 15;
            if (reader.headerLine != null) {
                skipCount += reader.headerLine.length() + 1;
            }
            // 每个数据块前有 3 字节：1 字节长度 + 2 字节下一段跳过长度
            while (true) {
                fis.skip(skipCount);
                int b1 = fis.read();
                // Any read returning -1 ends the walk, which is how end of file stops the loop.
                if (b1 < 0) break;
                int b2 = fis.read();
                if (b2 < 0) break;
                int b3 = fis.read();
                if (b3 < 0) break;
                // The first byte stores the block count minus one, so a value of 4 adds 5 blocks.
                reader.blockCount += b1 + 1;
                if (b2 + b3 > 0) reader.keptBlockCount += 1L;
                // b2 is the high byte and b3 the low one, so 1 and 2 give 258.
                skipCount = b2 * 256 + b3;
                if (skipCount < 0) {
                    skipCount += 65536;
                }
                // For 16-bit audio the skip counts samples, so 258 becomes 516 bytes.
                if (reader.bitsPerSample == 16) {
                    skipCount *= 2;
                }
            }
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sampleSize = (byte) (reader.bitsPerSample / 8);
        sampleRate = reader.sampleRate;
        startTime = reader.startTime;
        blockMillis = reader.blockMillis;
        blockCount = reader.blockCount;
        totalBlockCount = reader.blockCount;
        keptBlockCount = reader.keptBlockCount;
        totalKeptBlockCount = reader.keptBlockCount;
        lowFilter = reader.lowFilter;
    }

    /** 计算文件头部总字节数 */
    public int getHeaderSize() {
        // A non-null signature adds its length plus a terminator byte, so the default 26-character
        // signature with format 2 gives 33 + 27 = 60.
        int size = format == 1 ? 15 : 33;
        if (signature != null) {
            size += signature.length() + 1;
        }
        return size;
    }
}
