/*
 * Runs once per recording on its own thread and talks to AudioRecordService only through that
 * class's static fields. It reads recording, paused, recorder and the option flags, and it
 * publishes outputName, totalBytes and the four waveform arrays. The service has to set the
 * recorder, startTime, chunkSamples and config before the thread starts, because the header uses
 * them before the first read. The run ends when recording is cleared or the recorder becomes null.
 */
package app.callbacks.record;

import android.media.AudioRecord;
import android.util.Log;

import app.callbacks.AppHelper;
import app.callbacks.HaFileInfo;
import cn.elrenia.tingyin.AudioRecord.AudioRecordService;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Capture thread of AudioRecordService. Reads the service's recorder one chunk at a time while
 * recording (sleeping while paused), keeps the per-chunk positive and negative averages of the
 * last bufferCount chunks for the waveform, and writes the .ha file (format 2) that
 * AudioPlayActivity reads: the signature line, a 33-byte big-endian header, then blocks of
 * [skipped blocks u8, sample count u16, 16-bit samples]. With the mean filter on, chunks whose
 * averages stay within the filter value are skipped and counted, as SaveRecordTask does for .ha1.
 * The two block counts of the header are filled in when recording ends.
 */
public class HaWriter implements Runnable {
    public final AudioRecordService service;

    public HaWriter(AudioRecordService service) {
        this.service = service;
    }

    @Override
    public void run() {
        int samples = service.chunkSamples;//每块样本数
        boolean eightBit = AudioRecordService.useByteData;
        // 8-bit samples are widened to 16 bits, so the filter value is widened the same way.
        int level = eightBit ? AudioRecordService.noiseThreshold << 8 : AudioRecordService.noiseThreshold;
        boolean filter = AudioRecordService.meanFilter;
        int waveLen = AudioRecordService.bufferCount;
        // Fresh arrays are made on every run, all bufferCount long, which is the length shiftIn is
        // given.
        AudioRecordService.positiveBytes = new byte[waveLen];
        AudioRecordService.negativeBytes = new byte[waveLen];
        AudioRecordService.positiveShorts = new short[waveLen];
        AudioRecordService.negativeShorts = new short[waveLen];
        String signature = new HaFileInfo().signature;
        AudioRecordService.outputName = AppHelper.getStoragePath(service) + "rec/ha/"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(AudioRecordService.startTime)) + ".ha";
        new File(AudioRecordService.outputName).getParentFile().mkdirs();
        long all = 0, kept = 0;
        try {
            // One descriptor for writing and for filling in the counts, so a file deleted meanwhile
            // is not made again.
            RandomAccessFile file = new RandomAccessFile(AudioRecordService.outputName, "rw");
            // Truncates any older file at the same path, so none of its bytes remain past the new
            // data.
            file.setLength(0);
            // The buffered stream writes through the same descriptor as file, so its bytes reach
            // the file only when flushed.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file.getFD())));
            out.writeBytes(signature + "\n");
            out.writeByte(2);//格式
            out.writeByte(2);//采样字节数
            out.writeInt(service.config.sampleRate);
            out.writeByte(AudioRecordService.recorder.getChannelCount());
            out.writeByte(service.config.audioSource);
            out.writeInt((int) (AudioRecordService.startTime / 1000));
            out.writeByte(AudioRecordService.chunkMillis);
            out.writeLong(0);//总块数，结束时回填
            out.writeLong(0);//有效块数，结束时回填
            out.writeShort(AudioRecordService.noiseThreshold);//滤低
            out.writeShort(0);//高
            // totalBytes starts at the header size, which is the signature length plus 1 plus 33,
            // and is updated after every block written.
            AudioRecordService.totalBytes = out.size();

            short[] pcm = new short[samples];
            byte[] raw = new byte[samples];
            int skipped = 0;
            // While paused nothing is read, so the paused time does not appear in the file.
            while (AudioRecordService.recording) {
                if (AudioRecordService.paused) {
                    Thread.sleep(100);
                    continue;
                }
                AudioRecord recorder = AudioRecordService.recorder;
                // A cleared recorder ends the loop like a stop. The trailing quiet count and both
                // header counts are still written.
                if (recorder == null) break;
                int n = eightBit ? recorder.read(raw, 0, samples) : recorder.read(pcm, 0, samples);
                if (n <= 0) {
                    Thread.sleep(10);
                    continue;
                }
                int pos = 0, neg = 0;
                for (int i = 0; i < n; i++) {
                    // 8-bit samples are unsigned and centred on 128: byte 192 gives (192 - 128) <<
                    // 8 = 16384, and byte 0 gives -32768.
                    if (eightBit) pcm[i] = (short) (((raw[i] & 0xff) - 128) << 8);
                    if (pcm[i] > 0) pos += pcm[i];
                    else neg += pcm[i];
                }
                // The sums are divided by the chunk size. Example: samples 100, -100, 100, -100
                // with a chunk size of 4 give pos 50 and neg -50.
                pos /= samples;
                neg /= samples;
                shiftIn(pos, neg, waveLen);

                // Kept chunks end at their last sample outside the filter value.
                int len = 0;
                // Example with level 100: averages of 80 and -120 pass the filter. Averages of 80
                // and -90 with the filter on give length 0, and so does any chunk whose samples
                // all stay within ±100.
                if (!filter || pos > level || neg < -level) {
                    for (len = n; len > 0 && pcm[len - 1] <= level && pcm[len - 1] >= -level; len--) ;
                }
                all++;
                if (len == 0) skipped++;
                // An empty block stands for itself and the skipped ones before it, so 256 quiet
                // chunks fill one header.
                if (len > 0 || skipped >= 256) {
                    // The byte holds the number of quiet chunks before this one. Three quiet
                    // chunks followed by a loud one write 3, and 256 quiet chunks in a row write
                    // 255 with a sample count of 0.
                    out.writeByte(len > 0 ? skipped : skipped - 1);
                    out.writeShort(len);
                    for (int i = 0; i < len; i++) out.writeShort(pcm[i]);
                    AudioRecordService.totalBytes = out.size();
                    // all counts every chunk and kept counts only chunks with samples, so all
                    // equals the sum of every skip byte plus one per block.
                    if (len > 0) kept++;
                    skipped = 0;
                }
            }
            // Example: five quiet chunks at the end write a skip byte of 4 and a sample count of
            // 0.
            if (skipped > 0) {//结尾的静音块
                out.writeByte(skipped - 1);
                out.writeShort(0);
                AudioRecordService.totalBytes = out.size();
            }
            // The stream is flushed before seeking so its buffered tail lands in the file ahead of
            // the count fill-in. The stream is not written again after this point.
            out.flush();
            // Offset of the total count: the signature bytes, then the newline, then 13 header
            // bytes. A 26-character signature puts the count at offset 40.
            file.seek(signature.length() + 1 + 13);
            file.writeLong(all);
            file.writeLong(kept);
            file.close();
        } catch (Exception e) {
            // A failure before the fill-in leaves both header counts at 0.
            e.printStackTrace();
            Log.e("HaWriterErr", "" + e.getMessage());
        }
        Log.i("HaWriter", AudioRecordService.outputName + "," + all + "," + kept);
    }

    /** Moves the waveform one chunk to the left and puts the newest averages at the end. */
    public void shiftIn(int pos, int neg, int waveLen) {
        // With a length of 0, the copies below would ask for -1 elements, so the waveform is left
        // unchanged.
        if (waveLen <= 0) return;
        System.arraycopy(AudioRecordService.positiveShorts, 1, AudioRecordService.positiveShorts, 0, waveLen - 1);
        System.arraycopy(AudioRecordService.negativeShorts, 1, AudioRecordService.negativeShorts, 0, waveLen - 1);
        System.arraycopy(AudioRecordService.positiveBytes, 1, AudioRecordService.positiveBytes, 0, waveLen - 1);
        System.arraycopy(AudioRecordService.negativeBytes, 1, AudioRecordService.negativeBytes, 0, waveLen - 1);
        AudioRecordService.positiveShorts[waveLen - 1] = (short) pos;
        AudioRecordService.negativeShorts[waveLen - 1] = (short) neg;
        // The byte arrays keep the high byte of each average: 3000 >> 8 is 11, and -3000 >> 8 is
        // -12.
        AudioRecordService.positiveBytes[waveLen - 1] = (byte) (pos >> 8);
        AudioRecordService.negativeBytes[waveLen - 1] = (byte) (neg >> 8);
    }
}
