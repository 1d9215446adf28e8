package cn.elrenia.tingyin.AudioRecord;

import android.app.IntentService;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import app.callbacks.RecorderConfig;

import app.callbacks.record.HaWriter;

public class AudioRecordService extends IntentService {

    /**
     * These flags are shared across threads; volatile makes each write visible at once to other
     * threads, such as the one started for HaWriter.
     */
    public static volatile boolean recording = false;
    public static volatile boolean paused = false;
    public static volatile boolean meanFilter = false;
    public static volatile boolean useByteData = false;
    public static long startTime = 0;
    public static long totalBytes = 0;
    public static int chunkMillis = 10;


    public static int noiseThreshold = 0;
    public static int queueSize = 100;
    public RecorderConfig config;
    public int chunkSamples = 0;
    public int chunkBytes = 0;
    public int chunkSize = 0;
    /**
     * Number of chunks the recorder buffer is sized for; bufferSize becomes chunkSize times this
     * value.
     */
    public static int bufferCount = 10;
    public int bufferSize = 0;
    public long[] timestamps = null;
    public long[] tb = null;
    public long lastTimestamp = 0;

    public static AudioRecord recorder;
    public static short[] positiveShorts;
    public static short[] negativeShorts;
    public static byte[] positiveBytes = null;
    public static byte[] negativeBytes;
    public static String outputName;

    public AudioRecordService() {
        super("AudioRecordService");
    }

    /**
     * Kept as the IntentService default, which passes the same intent on to onStart below.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Empty, so the IntentService worker thread does nothing with each intent; all recording work
     * runs in onStart on the main thread.
     */
    @Override
    public void onHandleIntent(Intent intent) {

    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
    }

    /**
     * Binding always throws, so the service can only be used by starting it with intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // super.onStart queues the intent for onHandleIntent, and the switch below then runs
        // directly on the calling main thread, which is why it can show a Toast.
        super.onStart(intent, startId);
        Log.i("service", "start");
        String todo=intent.getStringExtra("todo");
        switch (todo) {
            case "recstart":
                try {
                    // A recorder left from an earlier start is stopped and released first, so only
                    // one AudioRecord holds the input; stop is wrapped because it throws
                    // IllegalStateException when the recorder never started.
                    if (recorder != null) {
                        try {
                            recorder.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        recorder.release();
                        recorder = null;
                    }
                    // Clamped so that a zero or negative chunk length cannot produce a zero or
                    // negative chunk size.
                    if (chunkMillis <= 0) {
                        chunkMillis = 1;
                    }
                    if (noiseThreshold<0) {
                        noiseThreshold = 0;
                    }
                    startTime = System.currentTimeMillis();
                    // The static config of AudioRecordActivity1 must already be set before a
                    // "recstart" intent arrives.
                    config = AudioRecordActivity1.config;
                    int minBufferSize = AudioRecord.getMinBufferSize(config.sampleRate,
                            config.channelMask, config.bitFormat);
                    // Example: 44100 Hz, 10 ms and 16 bits give 441 samples and 882 bytes per
                    // chunk, so bufferSize is 8820. useByteData is true only for 8-bit
                    // samples.
                    chunkSamples = config.sampleRate * chunkMillis / 1000;
                    chunkSize = chunkBytes = chunkSamples * (config.getBitsPerSample() / 8);
                    useByteData = chunkSamples == chunkSize;
                    bufferSize = chunkSize;
                    this.bufferSize *= this.bufferCount;
                    Log.i("len", minBufferSize + "," + chunkSamples + "," + chunkBytes
                            + "," + chunkSize + "," + bufferSize + "," + this.bufferCount);
                    // The larger of the ten-chunk buffer and the platform minimum is used.
                    // getMinBufferSize returns a negative error code for unsupported settings, and
                    // then bufferSize wins.
                    recorder = new AudioRecord(config.audioSource, config.sampleRate, config.channelMask, config.bitFormat,
                            bufferSize > minBufferSize ? bufferSize : minBufferSize);
                    // A recorder that failed to initialize is reported to the user and released at
                    // once. This leaves recorder null, so a later stop skips it.
                    if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                        String info = recorder.getState() + "该设置本机可能不支持，建议：16BIT,44100或" + recorder.getSampleRate()
                                + ",CHANNEL_IN_MONO.";
                        Log.e("AudioRecInitError", info);
                        Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
                        recorder.release();
                        recorder = null;
                    } else {
                        Log.d("audioinit", recorder.getState() + "," + recorder.getSampleRate()
                                + "," + recorder.getAudioFormat() + "," + recorder.getChannelCount()
                                + "," + recorder.getAudioSource() + "," +
                                recorder.getState() + "," + recorder.getRecordingState());
                        // The flags are set before recording begins and before the writer thread
                        // is created, so they already hold their new values when that thread
                        // starts.
                        recording = true;
                        paused = false;
                        recorder.startRecording();
                        new Thread(new HaWriter(this)).start();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.e("RecStartError",e.getMessage());
                    Toast.makeText(this.getApplicationContext(), "RecError:" + e.getMessage(), Toast.LENGTH_LONG).show();
                    // Any exception while starting falls back to stopRecording, which resets the
                    // flags and frees a partly built recorder.
                    stopRecording();
                }
                break;
            case "recstop":
                stopRecording();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("service", "create");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("service", "start");
    }
    /**
     * The flags are cleared first. When recorder is already null nothing else happens, and stop
     * errors are swallowed so that release still runs.
     */
    public void stopRecording() {
        paused = false;
        recording = false;
        if (recorder != null) {
            try {
                recorder.stop();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }
}
