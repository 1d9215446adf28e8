/*
 * Fills the activity's circular buffer with microphone samples while activity.recording is true,
 * as bytes or shorts depending on useByteData. Each read targets framesPerChunk samples at
 * writePos, and short reads are zero-padded so every slot is a full chunk. After 100 reads,
 * writePos returns to 0 and writeRound increments. SaveRecordTask compares writePos and writeRound
 * with its own processPos and processRound to know how far it may read.
 */
package app.callbacks.record;

import android.util.Log;

import cn.elrenia.tingyin.AudioRecord.AudioRecordActivity;

public class RecordLoopTask implements Runnable {
  public final AudioRecordActivity activity;

  @Override
  public void run() {
    Log.i("Thread", "recdatastart");
    // 从麦克风读取数据，存入循环缓冲区
    // 记录存放位置
    activity.writeRound = 0;
    activity.writePos = 0;
    // 分配循环缓冲区
    activity.byteBuffer = new byte[activity.bufferSize];
    activity.shortBuffer = new short[activity.bufferSize];
    int i = 0;
    while (activity.recording) {
      try {
        if (activity.paused) {
          // While paused, the loop polls every 100 ms without reading, and it exits once recording
          // turns false.
          Thread.sleep(100);
          continue;
        }
        int n = 0;
        if (activity.useByteData) {
          // Reads land at writePos, so bufferSize must be at least 100 * framesPerChunk, since wrapping
          // counts reads rather than checking bufferSize.
          n = activity.recorder.read(activity.byteBuffer, activity.writePos, activity.framesPerChunk);
        } else {
          n = activity.recorder.read(activity.shortBuffer, activity.writePos, activity.framesPerChunk);
        }
        // A result of zero or less leaves writePos and the read count unchanged, and the read is
        // retried.
        if (n <= 0) {
          continue;
        }
        // 补零，确保每次占满framesPerChunk个采样
        if (n < activity.framesPerChunk) {
          // Example: with framesPerChunk 1024 and n 600, indices writePos+600 through
          // writePos+1023 are zeroed.
          for (int j = activity.writePos + n; j < activity.writePos + activity.framesPerChunk; j++) {
            if (activity.useByteData) {
              activity.byteBuffer[j] = 0;
            } else {
              activity.shortBuffer[j] = 0;
            }
          }
        }

        i++;
        // writePos advances by a full chunk whatever n was, matching the zero-padding above.
        activity.writePos += activity.framesPerChunk;
        if (i % 50 == 0) {
          Log.d("rec", i + "," + activity.writePos + "," + activity.framesPerChunk);
        }
        // The wrap comes after 100 chunks, for example after 102400 samples when framesPerChunk is
        // 1024.
        if (i >= 100) {
          i = 0;
          // 从缓冲区开头重新写入
          activity.writePos = 0;
          activity.writeRound++;
          Log.i("recaudio","bufover,again,i,"+activity.writeRound+",");
        }
      } catch (Exception ex) {
        // An exception is printed and the loop continues, with writePos unchanged if the read
        // itself threw.
        ex.printStackTrace();
      }
    }
  }

  public RecordLoopTask(final AudioRecordActivity activity) {
    this.activity = activity;
  }
}
