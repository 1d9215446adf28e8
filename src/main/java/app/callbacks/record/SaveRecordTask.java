/*
 * Reads the circular buffer that RecordLoopTask fills and writes a .ha1 file: a text line, a
 * 15-byte binary header, then packets of 3-byte headers, each followed by samples. Each chunk is
 * reduced to a mean positive and a mean negative value for the waveform arrays, and its samples
 * also update a histogram and maxSample. A packet is written when a chunk holds sound, or after a
 * run of 255 silent chunks. Message 2 goes to the activity handler each time the waveform array
 * fills. Processing trails the writer through processPos and processRound, and the file is closed
 * once recording turns false.
 */
package app.callbacks.record;

import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveRecordTask implements Runnable {
  public final AudioRecordActivity activity;

  @Override
  public void run() {
    Log.i("Thread", "chulidatastart");
    try {
      // Waits 100 ms before setup; an interruption is only printed and setup goes on.
      Thread.sleep(100);
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
    String sdpath = "";
    // 判断sd卡是否存在，sd卡中文件目录
    if (Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      sdpath = Environment.getExternalStorageDirectory() + "/cn/sampleuser/AudioTest/";
    }
    // 没有SD卡时，放在data目录下
    if (sdpath.equals("")) {
      sdpath = activity.getFilesDir() + "/test/";
    }
    // External storage is used when mounted, otherwise the app's files directory, and rec/ha1/ is
    // appended in both cases.
    sdpath += "rec/ha1/";
    // 如果不存在，就创建
    File pathFile = new File(sdpath);
    if (!pathFile.exists()) {
      try {
        // The mkdirs result is not checked; a directory that could not be made shows up when the
        // stream is opened below, through the FileNotFoundException branch.
        pathFile.mkdirs();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // The name is startTime formatted to the second, so two recordings started in the same second
    // get the same path.
    activity.outputName = sdpath
        + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(
        activity.startTime)) + ".ha1";

    FileOutputStream fos = null;
    try {
      File file = new File(activity.outputName);
      // Create a new file output stream used to write to file
      fos = new FileOutputStream(file);
      String str = "AudioFile.ha1 by sampleuser.example .\n";
      fos.write(str.getBytes());
      activity.totalBytes = 13;
      // Layout of the 15 bytes, in ByteBuffer's default big-endian order: a constant 1, bits per
      // sample, sampleRate as a short, two zero bytes, start time in seconds as an int,
      // chunkMillis as a byte, noiseThreshold as a short, and two zero bytes. A rate of 44100 does
      // not fit a signed short, but its 16 bits are still written as 0xAC44.
      ByteBuffer bb = ByteBuffer.allocate(15);
      bb.put((byte) 1);
      bb.put(activity.config.getBitsPerSample());
      bb.putShort((short) activity.config.sampleRate);
      bb.put((byte) 0);
      bb.put((byte) 0);
      bb.putInt((int) (activity.startTime / 1000));
      bb.put((byte) activity.chunkMillis);
      bb.putShort((short) activity.noiseThreshold);
      bb.putShort((short) (0));
      fos.write(bb.array());

    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
      // If the file cannot be opened, a toast is shown and recording is stopped on the UI thread,
      // and this task ends before any processing.
      final String err = "RecError:" + ex.getMessage();
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(activity.getApplicationContext(), err, Toast.LENGTH_LONG).show();
          activity.stopRecording();
        }
      });
      return;
    } catch (IOException ex) {
      // Other write errors are only printed, and processing continues with the stream as it is.
      ex.printStackTrace();
    }

    // Processing starts at the buffer start in round 0, matching the reset in RecordLoopTask.
    activity.processRound = 0;
    activity.processPos = 0;
    activity.maxSample = 0;
    int maxPositiveData;
    int maxNegativeData;
    if (activity.useByteData) {
      int vpcount = 256;// unsigned
      activity.byteHistogram = new long[vpcount];
      activity.positiveBytes = new byte[activity.waveLength];
      activity.negativeBytes = new byte[activity.waveLength];
      // 8-bit silence sits at 128, so loud samples lie outside 128±noiseThreshold; for example,
      // with threshold 10, samples above 138 or below 118 count.
      maxPositiveData = activity.noiseThreshold + 128;
      maxNegativeData = 128 - activity.noiseThreshold;
    } else {
      // 2 << 15 is 65536 entries, but only non-negative shorts (0 to 32767) are counted.
      int vpcount = (2 << 15);// signed
      activity.shortHistogram = new long[vpcount];
      activity.positiveShorts = new short[activity.waveLength];
      activity.negativeShorts = new short[activity.waveLength];
      maxPositiveData = 0;
      maxNegativeData = 0;
    }
    // 每包头部：静音块数(1字节) + 有效数据长度(2字节)
    ByteBuffer header = ByteBuffer.allocate(3);
    int waveIndex = 0;
    // loud starts true and changes only when meanFilter is on.
    boolean loud = true;
    int zeroCount = 0;
    int clipEnd = 0;
    while (activity.recording) {
      try {

        if (activity.paused) {
          Thread.sleep(100);
          continue;
        }
        // 处理位置追上录音位置时，休眠100ms
        if ((activity.processRound != activity.writeRound || activity.processPos >= activity.writePos)
            && activity.processRound >= activity.writeRound) {
          Thread.sleep(100);
          continue;
        }

        // The chunk spans processPos to chunkEnd; bufferSize must be a multiple of chunkSize so no
        // chunk runs past the end.
        int chunkEnd = activity.processPos + activity.chunkSize;
        int posAll = 0;
        int negAll = 0;
        if (!activity.useByteData) {
          for (int i = activity.processPos; i < chunkEnd; i++) {
            short nowData = activity.shortBuffer[i];
            if (nowData >= 0) {
              activity.shortHistogram[nowData]++;
            }
            if (nowData > activity.maxSample) {
              activity.maxSample = nowData;
            }
            if (nowData >= 0) {
              posAll += nowData;
            } else {
              negAll += nowData;
            }
          }
          // Integer division truncates toward zero; for example, chunkSize 4 with samples 100,
          // -50, 30, 0 gives posAll 130/4 = 32 and negAll -50/4 = -12.
          posAll /= activity.chunkSize;
          negAll /= activity.chunkSize;

          activity.positiveShorts[waveIndex] = (short) posAll;
          activity.negativeShorts[waveIndex] = (short) negAll;
          if (activity.meanFilter) {
            // Without meanFilter, loud stays true and every chunk is kept.
            loud = posAll > activity.noiseThreshold || negAll < -activity.noiseThreshold;
          }
          if (loud) {
            // 从尾部向前找最后一个超过阈值的采样
            for (clipEnd = chunkEnd - 1; clipEnd >= activity.processPos; clipEnd--) {
              if (activity.shortBuffer[clipEnd] > activity.noiseThreshold
                  || activity.shortBuffer[clipEnd] < -activity.noiseThreshold) {
                break;
              }
            }
          }
        } else {
          for (int i = activity.processPos; i < chunkEnd; i++) {
            // After & 0xff the value is 0 to 255, so every byte sample is counted in the
            // histogram.
            int nowData = activity.byteBuffer[i] & 0xff;// 8-bit samples are unsigned
            if (nowData >= 0) {
              activity.byteHistogram[nowData]++;
            }
            if (nowData > activity.maxSample) {
              activity.maxSample = nowData;
            }
            if (nowData - 128 >= 0) {
              posAll += (nowData - 128);
            } else {
              negAll += (nowData - 128);
            }
          }

          posAll /= activity.chunkSize;
          negAll /= activity.chunkSize;

          // The means range from -128 to 127, so the byte cast keeps them.
          activity.positiveBytes[waveIndex] = (byte) posAll;
          activity.negativeBytes[waveIndex] = (byte) negAll;
          if (activity.meanFilter) {
            loud = posAll > activity.noiseThreshold || negAll < -activity.noiseThreshold;
          }
          if (loud) {
            // 从尾部向前找最后一个超过阈值的采样
            for (clipEnd = chunkEnd - 1; clipEnd >= activity.processPos; clipEnd--) {
              if ((activity.byteBuffer[clipEnd] & 0xff) > maxPositiveData
                  || (activity.byteBuffer[clipEnd] & 0xff) < maxNegativeData) {
                break;
              }
            }
          }
        }

        waveIndex++;
        // 波形数组写满，通知界面刷新
        if (waveIndex >= activity.waveLength - 1) {
          waveIndex = 0;
          Message msg = Message.obtain();
          msg.what = 2;
          activity.handler.sendMessage(msg);
          Log.d("msg", activity.processRound + "," + activity.processPos);
        }

        short clipLen = loud ? (short) (clipEnd - activity.processPos + 1) : 0;
        if (clipLen == 0) {
          zeroCount++;
        }
        // Example: three silent chunks then a loud one with clipLen 701 write the header bytes 3,
        // 0x02, 0xBD. After 255 silent chunks, the header is 254 and length 0, with no samples.
        if (clipLen > 0 || zeroCount >= 255) {
          ((Buffer) header).clear();
          header.put((byte) (clipLen > 0 ? zeroCount : zeroCount - 1));
          header.putShort(clipLen);
          fos.write(header.array());
          if (clipLen > 0) {
            if (!activity.useByteData) {
              int p = activity.processPos;
              // count is capped at the samples left before the buffer end, and each short becomes
              // two big-endian bytes.
              int count = activity.shortBuffer.length - p;
              if (clipLen < count) {
                count = clipLen;
              }
              ByteBuffer pcm = ByteBuffer.allocate(count * 2);
              for (int i = 0; i < count && p < activity.shortBuffer.length; i++, p++) {
                pcm.putShort(activity.shortBuffer[p]);
              }

              fos.write(pcm.array());
            } else {
              fos.write(activity.byteBuffer, activity.processPos, clipLen);
            }
          }

          // Example: clipLen 701 adds 704, and adds another 701 when chunkSize differs from
          // bufferBytes.
          activity.totalBytes += clipLen + 3;
          if (activity.chunkSize != activity.bufferBytes) {
            activity.totalBytes += clipLen;
          }
          zeroCount = 0;
        }

        // The position advances by a whole chunk even when only part of it, or none, was written.
        activity.processPos += activity.chunkSize;

        if (activity.processPos >= activity.bufferSize) {
          activity.processPos = 0;
          activity.processRound++;
          Log.d("chuliagain","" + activity.processRound);
        }

      } catch (Exception e) {
        // An exception before processPos advances leaves the position unchanged, so the same chunk
        // is tried again on the next pass.
        e.printStackTrace();
      }
    }

    // fos stays null only when opening failed, and that path has already returned.
    if (fos != null) {
      try {
        fos.close();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  public SaveRecordTask(final AudioRecordActivity activity) {
    this.activity = activity;
  }
}
