/*
 * Records audio in-process with an AudioRecord built from the RecorderConfig form, and shows
 * elapsed time and a waveform while recording. onCreate wires the buttons and noise-filter inputs.
 * startRecording also runs once the permission request with code 100 is granted. It reads the
 * form, sizes the buffers, starts the recorder and hands this activity to a RecordLoopTask thread
 * and a SaveRecordTask thread, which can reach its public fields. Messages with what 2 redraw the
 * time and waveform and stop at the duration or size limit; stopRecording clears the flags and
 * releases the recorder.
 */
package cn.elrenia.tingyin.AudioRecord;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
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

import cn.elrenia.tingyin.R;

import app.callbacks.AppHelper;
import app.callbacks.RecorderConfig;
import app.callbacks.record.CheckedResetListener;
import app.callbacks.record.CheckedResetListener2;
import app.callbacks.record.RecordButtonListener;
import app.callbacks.record.RecordDeleteClick;
import app.callbacks.record.RecordLoopTask;
import app.callbacks.record.RecordPlayClick;
import app.callbacks.record.RecordStopClick;
import app.callbacks.record.SaveRecordTask;
import app.callbacks.record.ValueResetWatcher;
import graph.waveform.ByteWaveformDrawable;
import graph.waveform.ScaledWaveformDrawable;

import java.util.Date;

public class AudioRecordActivity extends AppCompatActivity {
    /**
     * Volatile so that writes made on the UI thread are seen by the worker threads started in
     * startRecording; stopRecording sets both recording and paused to false.
     */
    public volatile boolean recording;
    public volatile boolean paused;
    public volatile boolean meanFilter;
    /**
     * True when each sample takes one byte (framesPerChunk equals bufferBytes); it makes the
     * handler draw the byte arrays instead of the short arrays.
     */
    public volatile boolean useByteData;
    /**
     * Wall-clock milliseconds at the start of recording; the handler subtracts it to show elapsed
     * seconds and to enforce config.duration.
     */
    public long startTime;
    public long totalBytes;
    /**
     * Null before the first start, after an initialization failure and after stopRecording.
     */
    public AudioRecord recorder;
    public RecorderConfig config;
    public String outputName;
    public ImageView recordButton;
    public TextView infoView;
    public Context context;

    public byte[] byteBuffer;
    public short[] shortBuffer;
    public volatile int writeRound;
    public volatile int writePos;
    public volatile int processPos;
    public volatile int processRound;
    public int chunkMillis=10;//每次缓冲大小，单位为毫秒ms
    /**
     * Samples per chunk, sampleRate*chunkMillis/1000: 44100 Hz at 10 ms gives 441.
     */
    public int framesPerChunk;
    public int chunkSize=0;
    public int bufferSize=0;//缓冲总字节数 = chunkSize*100.
    /**
     * Bytes per chunk, framesPerChunk times bytes per sample: 441 frames of 16-bit audio give 882.
     */
    public int bufferBytes=0;
    public int noiseThreshold=0;//±阈值，小于则为本底噪音。
    public int waveLength=100;
    public long[] byteHistogram;
    public long[] shortHistogram;
    public byte[] positiveBytes;
    public byte[] negativeBytes;
    public short[] positiveShorts;
    public short[] negativeShorts;

    public long maxSample;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        this.context=this;
        this.setTitle("听音*听梦>>HA专用录音");
        infoView=(TextView)findViewById(R.id.textView6);
        TextView timeView=(TextView)findViewById(R.id.textView7timeorfile);
        this.config=new RecorderConfig(this,findViewById(R.id.inclayout2));
        recordButton=(ImageView) findViewById(R.id.imageViewRec);
        ImageView recstop=(ImageView)findViewById(R.id.imageView2recstop);
        ImageView cancel=(ImageView)findViewById(R.id.imageView3Cancel);
        recordButton.setOnClickListener(new RecordButtonListener(this));
        cancel.setOnClickListener(new RecordDeleteClick(this));
        recstop.setOnClickListener(new RecordStopClick(this));

        // Same view id as timeView above, so the RecordPlayClick listener sits on the label that
        // the handler fills with elapsed time and that stopRecording resets.
        TextView filename=(TextView)findViewById(R.id.textView7timeorfile);
        filename.setOnClickListener(new RecordPlayClick(this));

        EditText editText=(EditText) findViewById(R.id.editTextNumberDecimalglz);
        CheckBox checkBoxJzl=(CheckBox)findViewById(R.id.checkBoxJzl);
        CheckBox checkBoxWzl=(CheckBox)findViewById(R.id.checkBoxWzl);
        // When feature 4 is disabled the threshold is forced to 0 and both filter boxes are
        // unchecked, a state in which startRecording declines to record.
        if(AppHelper.isFeatureDisabled(4)){
            editText.setText("0");
            checkBoxJzl.setChecked(false);
            checkBoxWzl.setChecked(false);
        }
        // The listeners are attached only after the reset above, so those programmatic changes
        // reach none of them.
        editText.addTextChangedListener(new ValueResetWatcher(this,editText));
        checkBoxJzl.setOnCheckedChangeListener(new CheckedResetListener(this,checkBoxJzl));
        checkBoxWzl.setOnCheckedChangeListener(new CheckedResetListener2(this,checkBoxWzl));


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==100){
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
            startRecording();
        }
    }
    /**
     * Bound to the looper of the thread that constructs the activity; message 1 is ignored and
     * message 2 drives the refresh and the limit checks.
     */
    public final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //录音结束

                    break;
                case 2:
                    try {

                        // Elapsed milliseconds; 65400 ms shows as 65 seconds after the integer
                        // division below.
                        long currentTime=System.currentTimeMillis()-startTime ;
                        TextView filename=(TextView)findViewById(R.id.textView7timeorfile);
                        filename.setText(AppHelper.formatTime((int)(currentTime /1000)));

                        ImageView imageView=(ImageView)findViewById(R.id.imageView);
                        int width=imageView.getWidth();
                        Drawable drawable;
                        // Byte arrays are drawn when useByteData is set; otherwise the short arrays
                        // are drawn.
                        if(useByteData){
                            drawable=new ByteWaveformDrawable(positiveBytes,negativeBytes,width);
                        }else {
                            drawable = new ScaledWaveformDrawable(positiveShorts, negativeShorts, width);
                        }
                        imageView.setImageDrawable(drawable);

                        // Each limit is off when 0 or less; with duration 60, recording stops on
                        // the first message at or after 60 s.
                        if(config.duration>0 && (currentTime/1000)>=config.duration){
                            stopRecording();
                        }
                        // Decimal megabytes by integer division: 2999999 bytes counts as 2, so a
                        // limit of 3 is not reached yet. If both limits trip on one message,
                        // stopRecording runs twice and the second call finds recorder null.
                        if(config.maxMegabytes>0 && totalBytes/1000/1000>=config.maxMegabytes){
                            stopRecording();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void startRecording(){
        try {

            // A blank or non-numeric field makes parseInt throw; the catch below then calls
            // stopRecording.
            EditText editText=(EditText) findViewById(R.id.editTextNumberDecimalms);
            chunkMillis=Integer.parseInt(editText.getText().toString() );//缓冲时间间隔，单位：毫秒ms
            editText=(EditText) findViewById(R.id.editTextNumberDecimalglz);
            noiseThreshold=Integer.parseInt(editText.getText().toString() );
            // Zero or negative milliseconds would give a zero or negative frame count, so the
            // minimum is 1 ms. A negative threshold becomes 0 and is then rejected below.
            if(chunkMillis<=0)chunkMillis=1;
            if(noiseThreshold<0)noiseThreshold=0;
            CheckBox checkBox=(CheckBox)findViewById(R.id.checkBoxJzl);
            meanFilter=checkBox.isChecked();

            // Recording needs both a positive threshold and the mean filter; for example,
            // threshold 5 with the box unchecked shows the toast and returns with nothing started.
            if(noiseThreshold<=0||!meanFilter){
                Toast.makeText(context,"本录音格式需设置最后一行的噪音过滤值和滤噪方式，否则文件会很大。",Toast.LENGTH_LONG).show();
                return;
            }

            startTime=System.currentTimeMillis();
            infoView.setText(new StringBuilder().append("AudioSet:").append(config.describe())
                    .append("\nRecStart:").append(new Date(startTime))
                    .append(",滤值:+-").append(noiseThreshold)
                    .append(meanFilter?",+均值滤":"")
                    .toString());

            // The minimum is only compared with bufferBytes for the warning; the warning does not
            // stop the start.
            int minBufferSize= AudioRecord.getMinBufferSize(config.sampleRate,config.channelMask,config.bitFormat);//返回缓冲区最小长度
            framesPerChunk=config.sampleRate*chunkMillis/1000;//每次获得帧数
            bufferBytes=framesPerChunk*(config.getBitsPerSample()/8) ;//每次拷贝字节数
            // Equal only when each sample takes one byte, or when framesPerChunk is 0. For
            // example, 441 frames at 8 bits give 441 bytes and select the byte arrays, while 16
            // bits give 882 bytes and the short arrays.
            useByteData=framesPerChunk==bufferBytes;
            if(minBufferSize>bufferBytes){
                Toast.makeText(getApplicationContext(),"警告!!!bufMinSize>tdlen!!"+minBufferSize+"<"+bufferBytes,Toast.LENGTH_LONG).show();

            }
            chunkSize=framesPerChunk;
            // 100 chunks of framesPerChunk: 441 becomes 44100, which is passed to AudioRecord as
            // the buffer size in bytes.
            bufferSize=chunkSize*100;
            recorder=new AudioRecord(config.audioSource, config.sampleRate,config.channelMask,config.bitFormat,bufferSize);//创建AudioRecorder对象
            // On failure the recorder is dropped before any thread starts, so recording stays
            // false.
            if(recorder.getState()!=AudioRecord.STATE_INITIALIZED){
                String err=recorder.getState()+"该设置本机可能不支持，建议：16BIT,44100或"+recorder.getSampleRate()+",CHANNEL_IN_MONO.";
                Log.e("AudioRecInitError",err);
                Toast.makeText(getApplicationContext(),err,Toast.LENGTH_LONG).show();
                this.recorder=null;
                return;
            }

            Log.d("audioinit",recorder.getState()+","+recorder.getSampleRate()+","+recorder.getAudioFormat()+","+recorder.getChannelCount()+","+recorder.getAudioSource()+","+recorder.getState()+","+recorder.getRecordingState());
            // The recorder is started and the flags are set before the two threads are launched,
            // so both see recording already true when they begin.
            recorder.startRecording();
            recording=true;
            paused=false;
            new Thread(new RecordLoopTask (this)).start();
            new Thread(new SaveRecordTask(this)).start();//保存

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RecStartError",e.getMessage());
            Toast.makeText(getApplicationContext(),new StringBuilder("RecError:").append(e.getMessage()).toString(),Toast.LENGTH_LONG).show();
            this.stopRecording();
        }
    }


    public void stopRecording(){
        paused=false;
        recording=false;//结束本地录音
        recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        // Null when never started, after a failed initialization or after an earlier call, so
        // repeated calls (a limit followed by onDestroy) skip stop and release.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder=null;
        }
        TextView filename=(TextView)findViewById(R.id.textView7timeorfile);
        filename.setText("文件");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecording();
    }
}
