/*
 * Records audio to a timestamped file under app storage, with buttons wired to listener objects
 * that receive the activity. startRecording builds a MediaRecorder from the RecorderConfig values,
 * and stopRecording releases it and resets the record button and time label. A once-a-second timer
 * loop started in onCreate shows elapsed time and stops recording when the configured duration or
 * file-size limit is passed. onDestroy cancels that loop and stops any recording. The recording,
 * paused, recorder and outputPath fields are the state these methods share.
 */
package cn.elrenia.tingyin.MediaRecord;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.AppHelper;
import app.callbacks.RecorderConfig;
import app.recorder.listeners.DeleteRecordingListener;
import app.recorder.listeners.PlayRecordingListener;
import app.recorder.listeners.RecordToggleListener;
import app.recorder.listeners.StopRecordingListener;

import cn.elrenia.tingyin.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaRecordActivity extends AppCompatActivity {

    //settings
    public RecorderConfig settings = null;
    //UI
    public ImageView recordButton;
    public TextView timeView;
    //Recording state
    public boolean recording = false, paused = false;
    /**
     * Wall-clock milliseconds at the last successful start; elapsed time is measured from here,
     * and nothing in this class shifts it for pauses.
     */
    public long recordStartTime = 0;
    public android.media.MediaRecorder recorder = null;
    /**
     * Full path of the current output file, set by startRecording; the timer reads its size.
     */
    public String outputPath = null;
    public final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    public Context context = null;
    public static final int INITIAL_TICK = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = MediaRecordActivity.this;
        setContentView(R.layout.activity_mediarecord);
        setTitle("听音*听梦>>通用录音");
        timeView = findViewById(R.id.textView7timeorfile);
        settings = new RecorderConfig(this, findViewById(R.id.inclayout2));
        //UI
        recordButton = findViewById(R.id.imageViewRec);
        ImageView recordDeleteButton = findViewById(R.id.imageView3Cancel);
        ImageView recordStopButton = findViewById(R.id.imageView2recstop);
        //Button listeners
        recordButton.setOnClickListener(new RecordToggleListener(this));
        recordDeleteButton.setOnClickListener(new DeleteRecordingListener(this));
        recordStopButton.setOnClickListener(new StopRecordingListener(this));
        timeView.setOnClickListener(new PlayRecordingListener(this));
        timeView.requestFocus();
        timeView.requestFocusFromTouch();
        // Starts the timer loop, which keeps rescheduling itself until onDestroy.
        updateTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or empty result (a cancelled request) closes the screen; a grant starts
        // recording.
        if (requestCode == 100) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
            startRecording();
        }
    }

    public void startRecording() {
        try {
            // Releases any earlier recorder so only one instance holds the microphone.
            if (recorder != null) {
                recorder.release();
            }
            recorder = new MediaRecorder();

            // MediaRecorder needs the source set before the output format, and the output format
            // before the encoder.
            recorder.setAudioSource(settings.audioSource);
            recorder.setAudioEncodingBitRate(settings.bitFormat);
            recorder.setAudioSamplingRate(settings.sampleRate);
            recorder.setOutputFormat(settings.outFormat);
            recorder.setAudioEncoder(settings.encoder);

            outputPath = AppHelper.resolveStorageDir(
                    "rec/MR/",
                    getApplicationContext()
            );
            // Appends the local time as fourteen digits (yyyyMMddHHmmss) to the storage directory
            // path.
            outputPath = outputPath + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // With the Default label the extension is .amr; otherwise the label text before its
            // first space is appended, so a label ".m4a AAC" would add ".m4a".
            if (settings.defaultLabel.equals("Default")) {
                outputPath = outputPath + ".amr";
            } else {
                outputPath = outputPath + settings.defaultLabel.split(" ")[0];
            }
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
            // The flags and start time are set only after start() succeeds, so a failure leaves
            // the timer idle.
            recording = true;
            paused = false;
            recordStartTime = System.currentTimeMillis();
        } catch (
                NullPointerException |
                        IllegalArgumentException |
                        IOException e) {
            // The failed recorder stays assigned. The next idle timer tick calls stopRecording,
            // where the stop() failure is caught, so the recorder is released and the UI reset
            // within about a second.
            e.printStackTrace();
            paused = false;
            recording = false;
        }
    }

    public void stopRecording() {
        // Does nothing when no recorder exists, so each idle tick costs only this check.
        if (recorder != null) {
            try {
                // stop() can throw, for example when almost no data was recorded; catching it
                // ensures release still runs.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            paused = false;
            recording = false;

            recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);
            timeView.setText("文件");
        }
    }

    /**
     * This reschedules itself every 1000 ms whether or not recording is on, until onDestroy. While
     * idle, each tick calls stopRecording, which does nothing once recorder is null.
     */
    public final void updateTimer() {
        if (!recording) {

            stopRecording();
        } else {
            long currentTime = System.currentTimeMillis() - recordStartTime;
            // Whole seconds are shown: 65 400 ms elapsed passes 65.
            timeView.setText(AppHelper.formatTime((int) (currentTime / 1000)));

            // The check is strictly greater than: with a duration of 60, recording stops on the
            // first tick whose whole-second count reaches 61.
            if (settings.duration > 0 && currentTime / 1000 > settings.duration) {
                stopRecording();
            }

            // File size is checked only on ticks whose whole-second count is a multiple of 10,
            // including second 0. Ticks arrive slightly over 1000 ms apart, so a multiple can
            // occasionally be skipped.
            if (!paused && (currentTime / 1000) % 10 == 0) {
                try {
                    File current = new File(outputPath);
                    long fileSize = current.length();

                    // Decimal megabytes with integer division: 5 999 999 bytes counts as 5, so
                    // with a limit of 5 recording stops only once the file reaches 6 000 000
                    // bytes.
                    if (settings.maxMegabytes > 0 && ((fileSize / 1000) / 1000) > settings.maxMegabytes) {
                        stopRecording();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A new runnable is posted on every call, so the loop period is 1000 ms plus the work done
        // here, and it runs on the handler's thread.
        final Runnable timerRunnable = new Runnable() {
            public void run() {
                MediaRecordActivity.this.updateTimer();
            }
        };
        timerHandler.postDelayed(timerRunnable, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all callbacks ends the timer loop before the final stop, so no tick runs
        // against the destroyed activity.
        timerHandler.removeCallbacksAndMessages(null);
        stopRecording();
    }
}
