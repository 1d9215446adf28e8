package cn.elrenia.tingyin.AudioRecord;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.AppHelper;
import app.callbacks.RecorderConfig;
import app.callbacks.record.CheckedResetListener3;
import app.callbacks.record.CheckedResetListener4;
import app.callbacks.record.RecordPlayClick1;
import app.callbacks.record.RecordToggleClick;
import app.callbacks.record.StopAndDeleteClick;
import app.callbacks.record.StopRecordClick;
import app.callbacks.record.ValueResetWatcher1;
import graph.waveform.ByteWaveformDrawable;
import graph.waveform.ScaledWaveformDrawable;

import cn.elrenia.tingyin.R;

import java.util.Date;

public class AudioRecordActivity1 extends AppCompatActivity {
    /**
     * Static, so each new instance of this activity replaces it and it outlives the activity;
     * refreshUi reads bitFormat, duration and maxMegabytes from it.
     */
    public static RecorderConfig config;
    public ImageView recordButton;
    public TextView timeView, infoView;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        this.context=this;
        this.setTitle("听音*听梦>>HA专用录音");
        infoView=(TextView)findViewById(R.id.textView6);
        timeView =(TextView)findViewById(R.id.textView7timeorfile);
        config=new RecorderConfig(this,findViewById(R.id.inclayout2));
        recordButton=(ImageView) findViewById(R.id.imageViewRec);
        ImageView recstop=(ImageView)findViewById(R.id.imageView2recstop);
        ImageView cancel=(ImageView)findViewById(R.id.imageView3Cancel);
        recordButton.setOnClickListener(new RecordToggleClick(this));
        cancel.setOnClickListener(new StopAndDeleteClick(this));
        recstop.setOnClickListener(new StopRecordClick(this));

        timeView.setOnClickListener(new RecordPlayClick1(this));

        EditText editText=(EditText) findViewById(R.id.editTextNumberDecimalglz);
        CheckBox checkBoxJzl=(CheckBox)findViewById(R.id.checkBoxJzl);
        CheckBox checkBoxWzl=(CheckBox)findViewById(R.id.checkBoxWzl);
        // This reset happens before the listeners below are attached, so these programmatic
        // changes reach none of them.
        if(AppHelper.isFeatureDisabled(4)){
            editText.setText("0");
            checkBoxJzl.setChecked(false);
            checkBoxWzl.setChecked(false);
        }
        editText.addTextChangedListener(new ValueResetWatcher1(this,editText));
        checkBoxJzl.setOnCheckedChangeListener(new CheckedResetListener3(this,checkBoxJzl));
        checkBoxWzl.setOnCheckedChangeListener(new CheckedResetListener4(this,checkBoxWzl));

        timeView.requestFocus();
        timeView.requestFocusFromTouch();
        // The loop starts at creation, before any recording; with the service idle, its first pass
        // runs stopRecord and sets the label back to its idle text.
        startUiLoop();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With an empty or denied first result the activity closes; a grant starts the service
        // through startRecord.
        if(requestCode==100){
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
            startRecord();
        }
    }
    /**
     * Message 2 runs the same refresh that startUiLoop runs every second; message 1 is ignored.
     */
    public final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //录音结束

                    break;
                case 2:
                    refreshUi();                   break;
            }
            super.handleMessage(msg);
        }
    };

    public void refreshUi() {
        try {
            // Elapsed time counts from the service's startTime, which this class only reads.
            long currentTime = System.currentTimeMillis() - AudioRecordService.startTime;
            timeView.setText(AppHelper.formatTime((int) (currentTime / 1000)));

            if (!AppHelper.isFeatureDisabled(5)) {
                ImageView imageView = (ImageView) findViewById(R.id.imageView);
                // getWidth is 0 until the view has been laid out.
                int width = imageView.getWidth();
                Drawable drawable;
                // The short arrays are drawn only for 16-bit PCM, so with any other format and
                // useByteData unset the previous image stays in place.
                if (AudioRecordService.useByteData) {
                    drawable = new ByteWaveformDrawable(AudioRecordService.positiveBytes, AudioRecordService.negativeBytes, width);
                    imageView.setImageDrawable(drawable);
                } else {
                    if (config.bitFormat == AudioFormat.ENCODING_PCM_16BIT) {
                        drawable = new ScaledWaveformDrawable(AudioRecordService.positiveShorts, AudioRecordService.negativeShorts, width);
                        imageView.setImageDrawable(drawable);
                    }
                }
            }

            if (!AppHelper.isFeatureDisabled(2)) {
                // A duration of 0 or less means no limit; for example, 30 stops recording at the
                // first refresh at or past 30 s.
                if (config.duration > 0 && (currentTime / 1000) >= config.duration) {
                    stopRecord();
                }
            }
            if (!AppHelper.isFeatureDisabled(3)) {
                // Decimal megabytes by integer division: 1999999 bytes counts as 1. Both limits
                // can fire in one pass; the second stopRecord finds the recorder already null.
                if (config.maxMegabytes > 0 && AudioRecordService.totalBytes / 1000 / 1000 >= config.maxMegabytes) {
                    stopRecord();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void startRecord(){
        try {

            EditText editText=(EditText) findViewById(R.id.editTextNumberDecimalms);
            // Stored as parsed, with no lower bound; a blank or non-numeric field throws, and the
            // catch below calls stopRecord.
            AudioRecordService.chunkMillis =Integer.parseInt(editText.getText().toString());//缓冲时间间隔，单位：毫秒ms
            // With feature 4 disabled, noiseThreshold and meanFilter keep whatever values the
            // service fields already hold.
            if(!AppHelper.isFeatureDisabled(4)){
                editText=(EditText) findViewById(R.id.editTextNumberDecimalglz);
                AudioRecordService.noiseThreshold =Integer.parseInt(editText.getText().toString() );
                CheckBox checkBox=(CheckBox)findViewById(R.id.checkBoxJzl);
                AudioRecordService.meanFilter =checkBox.isChecked();
                checkBox=(CheckBox)findViewById(R.id.checkBoxWzl);
                checkBox.isChecked();
            }
            ImageView imageView=(ImageView)findViewById(R.id.imageView);
            // The waveform view's pixel width, for example 1080, goes to the service as
            // bufferCount; it is 0 if the view has not been laid out yet.
            AudioRecordService.bufferCount=imageView.getWidth();
            // The start date printed here is taken at this moment, while elapsed time is counted
            // from the service's startTime.
            infoView.setText(new StringBuilder().append("AudioSet:").append(config.describe())
                    .append("\nRecStart:").append(new Date())
                    .append(",滤值:+-").append(AudioRecordService.noiseThreshold)
                    .append(AudioRecordService.meanFilter?",+均值滤":"")
                    .toString());
            // No recording flag is set here, so the UI loop keeps calling stopRecord until
            // AudioRecordService.recording becomes true.
            Intent intent=new Intent(this,AudioRecordService.class);
            intent.putExtra("todo","recstart");
            this.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RecStartError",e.getMessage());
            Toast.makeText(getApplicationContext(),new StringBuilder("RecError:").append(e.getMessage()).toString(),Toast.LENGTH_LONG).show();
            this.stopRecord();
        }
    }


    public void stopRecord(){
        try {
            // The service flags are cleared first, and then the recorder is stopped and released
            // on this thread.
            AudioRecordService.paused = false;
            AudioRecordService.recording = false;//结束本地录音
            recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);
            if (AudioRecordService.recorder != null) {
                // AudioRecord.stop throws IllegalStateException on a recorder that never
                // initialized; it is ignored so that release still runs and the field is cleared.
                try {
                    AudioRecordService.recorder.stop();
                }catch (Exception aex){};
                AudioRecordService.recorder.release();
                AudioRecordService.recorder = null;
            }
            TextView filename = (TextView) findViewById(R.id.textView7timeorfile);
            filename.setText("文件");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // 每秒按服务的录音状态刷新界面
    public final void startUiLoop(){
        // While the service is idle, stopRecord runs on every tick and re-applies the idle icon
        // and label; while paused, nothing is redrawn but the loop keeps going.
        if (!AudioRecordService.recording) stopRecord();
        else {
            if (!AudioRecordService.paused) refreshUi();
        }
        // Reschedules itself through the handler every 1000 ms; onDestroy ends the loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startUiLoop();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every callback and message also drops the pending startUiLoop runnable, which
        // would otherwise keep rescheduling and keep the activity referenced.
        handler.removeCallbacksAndMessages(null);
    }
}
