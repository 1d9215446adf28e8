/*
 * Decodes an audio file with MediaExtractor and MediaCodec and streams its 16-bit PCM to an
 * AudioTrack on a worker thread, while a second worker decodes the same file again to build a
 * per-column envelope preview. Files come either from a folder listing built by refreshFileList or
 * from an activity result, and both routes must set filePath and fileUri before startPlayback or
 * loadWaveform will act. The workers and the UI share plain public fields: the flags isPlaying,
 * isPaused, seekPending and waveLoading, the newest decoded chunk, the envelope arrays, and the
 * duration and position. Workers report back only through uiHandler messages, while
 * refreshProgress polls the shared state once a second on the UI thread. The listener objects
 * wired in onCreate are each given this activity and act through the same fields and methods.
 */
package cn.elrenia.tingyin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.AppHelper;
import app.callbacks.FocusHeightListener2;
import app.callbacks.HeightTextWatcher2;
import app.callbacks.MediaCountWatcher;
import app.main.callbacks.MediaFilterWatcher;
import app.callbacks.MediaFocusListener;
import app.main.callbacks.MediaGainWatcher;
import app.callbacks.MediaHeightFocusListener;
import app.callbacks.MediaLoopCheckListener;
import app.callbacks.MediaNextClickListener;
import app.callbacks.MediaPlayButtonListener;
import app.callbacks.MediaPlayCheckListener;
import app.callbacks.MediaPlayCheckListener2;
import app.callbacks.MediaPlayToggleListener;
import app.callbacks.MediaPrevClickListener;
import app.callbacks.MediaRecordClickListener;
import app.callbacks.MediaSeekBarListener;
import app.main.callbacks.MediaStopClickListener;
import app.callbacks.MediaSwitchCheckListener;
import app.callbacks.MediaValueWatcher;
import app.callbacks.MinHeightFocusListener;
import app.callbacks.PlayerFocusListener;

import graph.waveform.ColorBarDrawable;
import graph.waveform.WaveformDrawable;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 通用媒体播放器
 *
 * 多格式音频文件解码播放，带PCM波形可视化功能
 * 支持MediaExtractor支持的格式
 */

public class AudioPlayMediaActivity extends AppCompatActivity {
    // Handler消息类型
    private static final int MSG_PLAYBACK_ENDED = 101;         // 播放结束
    /**
     * uiHandler maps each of these codes to one method: MSG_PLAYBACK_ENDED to resetPlayback,
     * MSG_PAUSE_PLAYBACK to onPlaybackPaused, MSG_WAVEFORM_COMPLETE to drawEnvelope and
     * MSG_DRAW_COLOR_WAVEFORM to drawSampleWave.
     */
    private static final int MSG_WAVEFORM_COMPLETE = 104;     // 波形数据加载完成
    private static final int MSG_DRAW_COLOR_WAVEFORM = 105;   // 绘制彩色波形
    private static final int MSG_PAUSE_PLAYBACK = 102;        // 暂停播放

    /**
     * Per-column largest absolute sample of the newest envelope scan, one entry per pixel of
     * imageView7's width, passed together with waveData to ColorBarDrawable.
     */
    public int[] peaks;

    /**
     * filePath and fileUri are both checked for null before playing or scanning, but only fileUri
     * is opened by the extractor; filePath and fileName feed the status text and the toast.
     */
    public String filePath = null;
    public String folderPath = null;
    public String fileName = null;
    public Uri fileUri = null;
    /**
     * Playback has three states: neither flag set (idle), isPlaying alone (decoding and playing),
     * and both set (decoder thread alive but sleeping). The decoder thread reads both on every
     * loop pass.
     */
    public boolean isPlaying = false;
    public boolean isPaused = false;
    public TextView statusText = null;
    public ImageView coverView = null;
    public ImageButton playButton = null;
    public SeekBar seekBar = null;
    public Context context = null;
    public boolean loopEnabled=false;
    /**
     * When set, drawSampleWave scales each chunk to that chunk's own largest magnitude instead of
     * maxAmplitude.
     */
    public boolean autoScale=false;
    /**
     * Read together with mSeekToUs by the decoder thread, which applies the seek before its next
     * read and then clears the flag.
     */
    public boolean seekPending=false;
    /**
     * Gates loadWaveform, so turning it off stops new envelope scans but not a scan already
     * running.
     */
    public boolean waveEnabled=true;
    /**
     * True while an envelope scan runs; refreshProgress redraws the partial preview on each tick
     * while it is set, and clearing it ends the scan loop.
     */
    public boolean waveLoading=false;
    /**
     * Per-column sum of absolute sample values from the newest scan, replaced by a fresh array on
     * each load and filled in place while decoding proceeds.
     */
    public int[] waveData=null;
    /**
     * Grown to the largest decoded chunk size seen, in bytes, and reused rather than reallocated
     * for each chunk.
     */
    public byte[] mPcmBytes=null;
    /**
     * Newest decoded chunk as interleaved 16-bit samples; the decoder thread assigns a freshly
     * filled array, and drawSampleWave on the UI thread reads whichever array is current.
     */
    public short[] mPcmShorts=null;
    /**
     * A sample-wave redraw is posted only when the running count of non-empty chunks is a multiple
     * of this; with 10, chunks 10, 20, 30 and so on trigger a draw. It is a modulo divisor, so it
     * must stay above zero.
     */
    public int drawInterval=10;
    /**
     * Height in pixels given to WaveformDrawable and applied as imageView6's minimum height.
     */
    public int mWaveH=200;
    /**
     * Full-scale magnitude used to size the sample wave when autoScale is off; 32768 is the
     * magnitude of the most negative 16-bit sample.
     */
    public int maxAmplitude=32768;
    public int mWaveCol0=10;
    /**
     * Zero turns silence skipping off; above zero, decoded chunks whose mean positive and mean
     * negative magnitudes both fall below it are left out of playback and out of the envelope
     * sums.
     */
    public int silenceThreshold=0;
    public int mAutoVolumePercent =1;
    /**
     * Number of interleaved samples summed into one envelope column, set by loadWaveform.
     */
    public int normalFac=0;
    /**
     * Both are in microseconds; durationUs is written by either worker from the track format, and
     * positionUs by the decoder thread from the extractor's sample time.
     */
    public long durationUs=0;
    public long positionUs=0;
    public long mSeekToUs=0;
    public long jumpStepUs=1000000;//前后跳转步长，微秒
    /**
     * The decoder thread holds this lock for each AudioTrack write.
     */
    public Object mWaveLockR = new Object();

    /**
     * Resolves the views, attaches a listener object to each control, presets some checkboxes and
     * fields from AppHelper.isFeatureDisabled, then lists folderPath and starts the once-a-second
     * refresh loop. Each preset is applied before its listener is attached, so the listener does
     * not see the preset change.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play2);

        context = this;
        setTitle("听音*听梦>>通用音频播放");
        statusText = findViewById(R.id.textView26);

        coverView = findViewById(R.id.imageView6);

        playButton = findViewById(R.id.imageButton);
        ImageButton prevButton = findViewById(R.id.imageButton2);
        ImageButton stopButton = findViewById(R.id.imageButton3);
        ImageButton btnNext = findViewById(R.id.imageButton5);

        ImageButton btnPrev = findViewById(R.id.imageButton4);
        playButton.setOnClickListener(new MediaPlayToggleListener(this));
        prevButton.setOnClickListener(new MediaPlayButtonListener(this));
        btnNext.setOnClickListener(new MediaNextClickListener(this));
        btnPrev.setOnClickListener(new MediaPrevClickListener(this));
        stopButton.setOnClickListener(new MediaStopClickListener(this));
        seekBar = findViewById(R.id.seekBar3);
        if(seekBar.isIndeterminate())
            seekBar.setIndeterminate(false);
        // Before the first layout pass a view's width is 0, so here the max normally keeps its
        // layout value; refreshProgress scales progress by whatever getMax returns.
        int w=seekBar.getWidth();
        if(w>0) {
            seekBar.setMax(w);
        }
        // Overwritten at once: the refreshProgress call at the end of onCreate finds nothing
        // playing, and resetPlayback sets the progress to 0.
        seekBar.setProgress(80);
        Log.i("seekbar",","+seekBar.getMax()+","+seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new MediaSeekBarListener(this));

        CheckBox loopBox=(CheckBox)findViewById(R.id.checkBox);
        CheckBox option2Box=(CheckBox)findViewById(R.id.checkBox2);
        if(AppHelper.isFeatureDisabled(15)) {
            loopEnabled=false;
            loopBox.setChecked(false);
        }
        loopBox.setOnCheckedChangeListener(new MediaLoopCheckListener(this, loopBox));
        if(AppHelper.isFeatureDisabled(16)) {
            option2Box.setChecked(true);
        }
        option2Box.setOnCheckedChangeListener(new MediaPlayCheckListener(this, option2Box));

        CheckBox autoScaleBox=(CheckBox)findViewById(R.id.checkBox3);
        if(AppHelper.isFeatureDisabled(14)) {
            autoScale=false;
            autoScaleBox.setChecked(false);
        }
        autoScaleBox.setOnCheckedChangeListener(new MediaSwitchCheckListener(this, autoScaleBox));

        CheckBox waveBox=(CheckBox)findViewById(R.id.checkBox4);
        if(AppHelper.isFeatureDisabled(17)) {
            waveEnabled=false;
            waveBox.setChecked(false);
        }
        waveBox.setOnCheckedChangeListener(new MediaPlayCheckListener2(this, waveBox));

        EditText heightText=(EditText)findViewById(R.id.editTextNumberDecimaltugao);
        heightText.setOnFocusChangeListener(new FocusHeightListener2(this));
        heightText.addTextChangedListener(new HeightTextWatcher2(this));
        EditText amplitudeText=(EditText)findViewById(R.id.editTextNumberDecimal2fugao);
        amplitudeText.setOnFocusChangeListener(new MediaFocusListener(this));
        amplitudeText.addTextChangedListener(new MediaGainWatcher(this));
        EditText jumpText=(EditText)findViewById(R.id.editTextNumberDecimal3jinfu);
        jumpText.setOnFocusChangeListener(new MediaHeightFocusListener(this));
        jumpText.addTextChangedListener(new MediaFilterWatcher(this));
        EditText drawIntervalText=(EditText)findViewById(R.id.editTextNumberDecimaltuxian);
        drawIntervalText.setOnFocusChangeListener(new PlayerFocusListener(this));
        drawIntervalText.addTextChangedListener(new MediaCountWatcher(this));
        EditText thresholdText=(EditText)findViewById(R.id.editTextNumberDecimalDilv);
        if(AppHelper.isFeatureDisabled(12)) {
            silenceThreshold =0;
            thresholdText.setText("0");
        }
        thresholdText.setOnFocusChangeListener(new MinHeightFocusListener(this));
        thresholdText.addTextChangedListener(new MediaValueWatcher(this, thresholdText));

        Button btnRec=(Button)findViewById(R.id.button6);
        btnRec.setOnClickListener(new MediaRecordClickListener(this));

        // Gives focus to the stop button so that none of the number fields holds it when the
        // screen opens.
        stopButton.requestFocus();
        stopButton.requestFocusFromTouch();

        // Row clicks build paths as folderPath plus a name, so folderPath keeps a trailing slash
        // here and in the directory branch of refreshFileList.
        folderPath = AppHelper.getStoragePath(this) + "rec/MR/";
        refreshFileList();
        refreshProgress();
    }

    /**
     * Runs on the UI thread every second. When idle it calls resetPlayback on each tick, so the
     * button and seek bar keep their idle look; while playing and not paused it writes the status
     * line and moves the seek bar.
     */
    public final void refreshProgress() {
        try {
            if(!isPlaying) {
                resetPlayback();
            }else if(!isPaused){
                // durationUs is the track duration and positionUs is the last sample time, both in
                // microseconds; dividing by 1000 twice gives whole seconds, e.g. 185,400,000
                // becomes 185.
                int t=(int)(durationUs/1000/1000) ;
                int p= (int) (positionUs/1000/1000);
                String status = fileName + "总长" + AppHelper.formatTime(t) + "s,播"+AppHelper.formatTime(p)+".";
                statusText.setText(status);
                // Progress is the played fraction times the bar's max: 60,000,000 of 240,000,000
                // µs with a max of 100 gives 25.
                seekBar.setProgress((int) (positionUs * 1.0f / durationUs * seekBar.getMax()));
            }
            // Redraws from waveData while the scan thread is still filling its columns.
            if(waveLoading&&waveData!=null) {
                drawEnvelope();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try because drawSampleWave catches its own exceptions; it redraws the
        // newest chunk on every tick, on top of the decoder's periodic requests.
        if(isPlaying&&!isPaused){
            drawSampleWave();
        }
        // The method reposts itself every second, so the loop is started once from onCreate; each
        // extra call starts another loop running in parallel. onDestroy ends it.
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                refreshProgress();
            }
        }, 1000);
    }

    /**
     * Both handled request codes take the returned data Uri as fileUri and derive fileName from
     * the last path segment, and 102 also rewrites filePath. Either way the envelope scan starts,
     * but playback waits for the play button. If the Uri is missing, the exception is caught,
     * fileUri stays null and loadWaveform returns at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode != RESULT_OK)
            return;
        if(intent == null) return;
        if(requestCode==101) {
            try {
                Uri contentUri = intent.getData();
                fileUri = contentUri;
                Log.i("uristring", fileUri.toString());
                filePath = fileUri.getPath();
                Log.i("uripath", fileUri.getPath());
                //文件名，如：image.jpg
                int i = filePath.lastIndexOf('/');
                fileName = filePath.substring(i + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(requestCode==102) {
            try {
                Uri contentUri = intent.getData();
                fileUri = contentUri;
                Log.i("uristring", fileUri.toString());
                filePath = fileUri.getPath();
                Log.i("uripath", fileUri.getPath());
                //文件名，如：image.jpg
                int i = filePath.lastIndexOf('/');
                fileName = filePath.substring(i + 1);
                // For a path such as "/doc/vol:Music/a.mp3", fileName becomes "a.mp3", and the
                // text after the first ':' is appended to the external storage directory, giving
                // "<storage>/Music/a.mp3". Only filePath changes; the extractor still opens
                // fileUri.
                if(i>0&&filePath.contains(":")){
                    int j=filePath.indexOf(':');
                    String fn=filePath.substring(j+1);
                    File sdCardPath = Environment.getExternalStorageDirectory();
                    filePath=sdCardPath+"/"+fn;
                }
                Log.i("filepath", filePath);
            }catch (Exception e){
                e.printStackTrace();
                Log.i("uriErr",e.getMessage());
            }
        }
        if(requestCode==101||requestCode==102) {
            Toast.makeText(getApplicationContext(), "请播放"+filePath, Toast.LENGTH_SHORT).show();
            loadWaveform();
        }
    }
    @Override
    public void onStop() {
        super.onStop();

        // Clearing both flags makes a running decoder thread leave its loop on its next check,
        // release the codec and track, and post MSG_PLAYBACK_ENDED.
        isPaused=false;
        isPlaying=false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending refreshProgress runnable, which ends the once-a-second loop, together
        // with any worker messages still queued.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reached in this class only through MSG_PAUSE_PLAYBACK; setting isPaused makes the decoder
     * thread sleep in 100 ms steps without decoding.
     */
    public void onPlaybackPaused() {
        playButton.setImageResource(android.R.drawable.ic_media_play);
        isPaused = true;
    }

    /**
     * Needs both filePath and fileUri, and otherwise only shows a hint toast. Each start spawns
     * one decoder thread that owns its extractor, codec and AudioTrack and releases all three
     * before posting MSG_PLAYBACK_ENDED.
     */
    public void startPlayback() {
        if(filePath==null||fileUri==null){
            Toast.makeText(this, "请点上述文件列表或最右侧按钮选择要播放的文件", Toast.LENGTH_LONG).show();
        }else{
            statusText.setText(fileName);
            // This acts as a toggle. If playback is paused it resumes. If it is running, clearing
            // isPlaying ends the decoder thread, and that thread's MSG_PLAYBACK_ENDED resets the
            // UI. Otherwise a new decoder thread starts.
            if(isPlaying){
                if(isPaused){
                    isPaused=false;
                }else{
                    isPlaying=false;
                }
            }else {
                isPlaying = true;
                isPaused=false;
                playButton.setImageResource(android.R.drawable.ic_media_pause);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the worker because the fields can change between the click
                    // and the start of the thread.
                    if(filePath==null||fileUri==null){
                    }else {
                        MediaExtractor extractor = new MediaExtractor();
                        MediaCodec codec = null;
                        AudioTrack audioTrack = null;
                        try {
                            // Opens fileUri rather than filePath, so a content Uri from
                            // onActivityResult plays even after filePath has been rewritten.
                            extractor.setDataSource(context,fileUri, null);
                            int numTracks = extractor.getTrackCount();
                            int track = -1;
                            String mime = null;
                            MediaFormat format = null;

                            // Takes the first track whose MIME type begins with "audio/" and
                            // selects only that one; after the break, format and mime hold that
                            // track's values.
                            for (int i = 0; i < numTracks; ++i) {
                                format = extractor.getTrackFormat(i);
                                mime = format.getString(MediaFormat.KEY_MIME);
                                Log.d("format mime" + i, mime);
                                if (mime.indexOf("audio/") == 0) {
                                    track = i;
                                    extractor.selectTrack(track);
                                    break;
                                }
                            }
                            if (track < 0) {
                                // audio/ not found
                                extractor.release();
                                return;
                            }
                            // Shared with refreshProgress, and overwritten again by each envelope
                            // scan of the same file.
                            durationUs = format.getLong(MediaFormat.KEY_DURATION);
                            // samplefrequency.
                            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            // channels
                            int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                            // A one-channel track gets mono output; every other channel count gets
                            // stereo.
                            int channelConfig = (channelCount == 1 ?
                                    AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
                            // buffer size required for playing, at least 5120 bytes
                            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                            // Never below 5120 bytes: a minimum of 3,528 yields 5,120, while 7,104
                            // is kept.
                            int bufferSizeInBytes=minBufferSize>5120?minBufferSize:5120;
                            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                                    AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
                            // start play
                            audioTrack.play();

                            codec = MediaCodec.createDecoderByType(mime);
                            codec.configure(format, null, null, 0);

                            codec.start();
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                            // The indices returned by the dequeue calls point into these arrays;
                            // the output array is fetched again when the codec reports
                            // INFO_OUTPUT_BUFFERS_CHANGED.
                            ByteBuffer[] inputBuffers = codec.getInputBuffers();
                            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

                            // Each dequeue waits up to 10 ms for a buffer before returning a
                            // negative index or status code.
                            long timeoutUs = 10 * 1000L;
                            short[] pcmShorts = null;
                            int bytesToRead = -1;
                            int chunkCount=0;
                            // Each pass queues at most one input sample and takes at most one
                            // output buffer; clearing isPlaying from another thread ends the loop
                            // at its next check.
                            while (isPlaying) {
                                // While paused nothing is decoded or written, so the track plays
                                // out what it already holds and then goes quiet.
                                if(isPaused) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    // dequeueInputBuffer
                                    bytesToRead=-1;
                                    int inputBufId = codec.dequeueInputBuffer(timeoutUs);
                                    if (inputBufId < 0) continue;// none free yet: ask again
                                    ByteBuffer inputBuffer = inputBuffers[inputBufId];
                                    // The seek runs on this thread, where every other extractor
                                    // call happens; SEEK_TO_CLOSEST_SYNC moves to the nearest sync
                                    // sample, so the next positionUs can differ from mSeekToUs.
                                    if(seekPending){
                                        extractor.seekTo(mSeekToUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                                        seekPending=false;
                                    }
                                    bytesToRead = extractor.readSampleData(inputBuffer, 0);

                                    // A negative size means the extractor has no more samples. The
                                    // loop then breaks, releases the decoder and track, and posts
                                    // MSG_PLAYBACK_ENDED.
                                    if (bytesToRead >= 0) {
                                        // This is the time of the sample being fed to the codec,
                                        // so it runs slightly ahead of what is heard.
                                        positionUs=extractor.getSampleTime();
                                        codec.queueInputBuffer(inputBufId, 0, bytesToRead, extractor.getSampleTime(), 0);
                                        extractor.advance();

//                            read the data got from decoder output queue, now start info represent the date in a frame.
                                        int outputBufIndex = codec.dequeueOutputBuffer(info, timeoutUs);
                                        switch (outputBufIndex) {
                                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                                outputBuffers = codec.getOutputBuffers();
                                                break;
                                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                                break;
                                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                                break;
                                            default:
                                                // A chunk of info.size bytes becomes info.size/2
                                                // samples: 4,096 bytes give 2,048 shorts,
                                                // interleaved by channel.
                                                if (info.size > 0) {
                                                    //提高速度，优化不必要的内存分配，提高零碎内容重用：
                                                    if(mPcmBytes==null||mPcmBytes.length<info.size) {
                                                        mPcmBytes = new byte[info.size];
                                                    }
                                                    ByteBuffer buffer = outputBuffers[outputBufIndex];
                                                    pcmShorts = new short[info.size / 2];
                                                    buffer.asShortBuffer().get(pcmShorts);

                                                    // A new array is filled completely before this
                                                    // assignment, so drawSampleWave never receives an
                                                    // array that is still being written.
                                                    mPcmShorts=pcmShorts;
                                                    // Counts every non-empty chunk, silent ones
                                                    // included, so when silence skipping is on, some
                                                    // multiples of drawInterval fall on skipped chunks
                                                    // and post no redraw.
                                                    chunkCount++;
                                                }
                                                // The samples have already been copied out, so the
                                                // output buffer goes back to the codec before the
                                                // silence test and the write.
                                                codec.releaseOutputBuffer(outputBufIndex, false);
                                                if (info.size > 0) {
                                                    // ignore when no audio
                                                    if (silenceThreshold>0) {
                                                        // Example with threshold 200 and samples {100, -50,
                                                        // 300, -150}: sum 400 gives avg 100, and negativeSum
                                                        // -200 gives a mean negative magnitude of 50; 100 <
                                                        // 200 and 200 > 50, so the chunk is neither drawn
                                                        // nor played. The int sums cannot overflow for
                                                        // chunks of up to 65,536 samples.
                                                        int avg = 0, sum = 0, negativeSum = 0;
                                                        for (short val : mPcmShorts) {
                                                            if (val > 0)
                                                                sum += val;
                                                            else
                                                                negativeSum += val;
                                                        }
                                                        avg = sum / mPcmShorts.length;
                                                        if (avg < silenceThreshold && silenceThreshold > -negativeSum / mPcmShorts.length) {
                                                            // just no data, we must ignore
                                                            //not to call drawWave, not to play
                                                            continue;
                                                        }
                                                    }
                                                    //为快速绘图，采样法缩减
                                                    if(chunkCount%drawInterval==0){
                                                        Message message = Message.obtain();
                                                        message.what = MSG_DRAW_COLOR_WAVEFORM;
                                                        uiHandler.sendMessage(message);
                                                    }
                                                    // In MODE_STREAM, write blocks until the samples fit
                                                    // into the track's buffer, which paces decoding to
                                                    // real-time playback; the count is in shorts,
                                                    // info.size/2.
                                                    synchronized (mWaveLockR) {
                                                        audioTrack.write(mPcmShorts, 0, info.size / 2);   //AudioTrack play
                                                    }
                                                }
                                        }
                                    }else{
                                        break;
                                    }
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Failures above are only logged, and this cleanup runs after a normal
                        // exit, the end-of-stream break or any caught exception. stop can throw if
                        // the codec never started, for example after a failed configure; that is
                        // swallowed so that release still runs, and the same holds for the track
                        // below.
                        if (codec != null) {
                            try {
                                codec.stop();
                            } catch (Exception e) {

                            }
                            codec.release();
                        }
                        extractor.release();
                        if (audioTrack != null) {
                            try {
                                audioTrack.stop();
                            } catch (Exception e) {

                            }
                            audioTrack.release();
                        }

                        // Sent on every path through this block except the early return when the
                        // file has no audio track; on the UI thread it becomes resetPlayback.
                        Message m = Message.obtain();
                        m.what = MSG_PLAYBACK_ENDED;
                        uiHandler.sendMessage(m);
                    }
                }

            }).start();
        }
        }
    }

    /**
     * Puts the flags and the UI into the idle state; refreshProgress calls it every second while
     * nothing plays, and MSG_PLAYBACK_ENDED calls it when the decoder thread finishes.
     */
    public void resetPlayback() {
        isPaused=false;
        isPlaying = false;
        playButton.setImageResource(android.R.drawable.ic_media_play);
        seekBar.setProgress(0);
    }

//画彩色波形
    public void drawSampleWave(){
        // Draws mPcmShorts, the newest decoded chunk, into imageView6; it runs from
        // refreshProgress and from MSG_DRAW_COLOR_WAVEFORM, and does nothing while
        // AppHelper.isFeatureDisabled(13) is true.
        if(AppHelper.isFeatureDisabled(13)) return;
        try{
        ImageView imageView= (ImageView) findViewById(R.id.imageView6);
        // Only raises the minimum height to mWaveH; the drawable below is built at mWaveH in any
        // case.
        if(imageView.getHeight()!=mWaveH) imageView.setMinimumHeight(mWaveH);
        int val=maxAmplitude;
        // The scale becomes the chunk's largest magnitude, at least 1: {100, -3000, 250} gives
        // 3000. Each short is promoted to int before negation, so -32768 yields 32768 instead of
        // wrapping.
        if(autoScale){
            val=1;
            for(int j = 0; j< mPcmShorts.length; j++){
                if(mPcmShorts[j]>0&&val<mPcmShorts[j]) val=mPcmShorts[j];
                if(mPcmShorts[j]<0&&val<-mPcmShorts[j]) val=-mPcmShorts[j];
            }
        }
        // Uses the view's current width, which is 0 until the view has been laid out.
        Drawable ds= new WaveformDrawable(mPcmShorts, imageView.getWidth(), mWaveH, val);

        imageView.setImageDrawable(ds);
        }catch (Exception ec){
            ec.printStackTrace();
        }
    }

    public void refreshFileList() {
        // Rebuilds the clickable list for folderPath below the first three children of
        // linearlayout1: file rows start the envelope scan and playback, and directory rows
        // descend one level and rebuild.
        LinearLayout ly = (LinearLayout) findViewById(R.id.linearlayout1);

        int childCount=ly.getChildCount();
        // Keeps children 0 to 2 and removes the rest; with 8 children it removes 5, and with
        // exactly 3 it removes none.
        if (childCount > 2) {
            ly.removeViews(3,childCount-3);
        }
        File theParentDir = new File(folderPath);
        Log.d("mulu", folderPath);
        // A missing path or a path that is not a directory leaves only the fixed children.
        if (!theParentDir.isDirectory()) {
            return;
        }

        File[] files = theParentDir.listFiles();
        // listFiles returns null on an I/O error, and the order of the entries it returns is not
        // guaranteed.
        if (files == null) return;

        for (final File entry : files) {
            final boolean isFile = entry.isFile();
            final String name=entry.getName();
            Log.d("file", name);
            TextView addTxt = new TextView(this);
            LinearLayout.LayoutParams txLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            addTxt.setPadding(10, 10, 10, 10);
            // File rows read like "a.mp3,<size text>"; directory rows show only their name.
            addTxt.setText(name+(isFile?","+AppHelper.formatFileSize(entry.length()):""));
            ly.addView(addTxt, txLp);
            // The listener captures entry, isFile and name from this iteration, so each row keeps
            // its own file.
            addTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFile) {
                        // 文件点击处理
                        filePath = folderPath + name;
                        fileName=name;
                        fileUri = Uri.fromFile(entry);
                        loadWaveform();
                        // Because startPlayback toggles, a click while another file plays stops
                        // it, and a click while paused resumes the old decoder; the next click
                        // after playback ends starts the new file.
                        startPlayback();
                    } else {
                        // 目录点击处理
                        folderPath = folderPath + (name + "/");
                        int i=folderPath.lastIndexOf('/');
                        if(i!=folderPath.length()-1) folderPath = folderPath + "/";
                        refreshFileList();
                    }
                }
            });
        }
    }
    //PCM读取均值显波形
    public void loadWaveform(){
        // Returns without scanning when the preview is switched off, when no file is chosen, or
        // when AppHelper.isFeatureDisabled(17) is true.
        if(!waveEnabled) return;
        if(filePath==null||fileUri==null){
            return;
        }
        if(AppHelper.isFeatureDisabled(17)) return;
        ImageView imageView= (ImageView) findViewById(R.id.imageView7);
        // Read on the UI thread before the worker starts, and this width fixes the number of
        // columns. If the view has not been laid out, the width is 0, the division for normalFac
        // throws, the catch logs it and the scan ends with empty arrays.
        final int viewWidth=imageView.getWidth();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each load scans into arrays of its own; a later load replaces waveData.
                final int[] columns=new int[viewWidth], columnPeaks=new int[viewWidth];
                // Published before decoding starts, so refreshProgress can draw the columns as
                // they fill.
                waveData=columns;
                waveLoading=true;
                if(filePath==null||fileUri==null){
                }else {
                    peaks=columnPeaks;
                    MediaExtractor extractor = new MediaExtractor();
                    MediaCodec codec = null;
                    // break decode leaves this block and skips both the cleanup and the first
                    // completion message; on that path the extractor has already been released.
                    decode:
                    {
                    try {
                        extractor.setDataSource(context,fileUri, null);
                        // 获取音频  提取出音频信息的 format
                        int numTracks = extractor.getTrackCount();
                        int track = -1;
                        String mime = null;
                        MediaFormat format = null;

                        for (int i = 0; i < numTracks; ++i) {
                            format = extractor.getTrackFormat(i);
                            mime = format.getString(MediaFormat.KEY_MIME);
                            Log.d("format mime", mime);
                            if (mime.indexOf("audio/") == 0) {
                                track = i;
                                extractor.selectTrack(track);
                                break;
                            }
                        }
                        if (track < 0) {
                            // audio/ not found
                            extractor.release();
                            break decode;
                        }
                        // Overwrites the value set by the decoder thread; both read it from the
                        // same file's track format.
                        durationUs = format.getLong(MediaFormat.KEY_DURATION);
                        // samplefrequency.
                        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        // channels
                        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        codec = MediaCodec.createDecoderByType(mime);
                        codec.configure(format, null, null, 0);
                        codec.start();
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                        ByteBuffer[] inputBuffers = codec.getInputBuffers();
                        ByteBuffer[] outputBuffers = codec.getOutputBuffers();

                        long timeoutUs = 10 * 1000L;
                        short[] pcmShorts = null;
                        int bytesToRead = -1;
                        // columnIndex is the column being filled and cumulative is how many
                        // samples it already holds. normalFac, computed next, counts samples per
                        // column across all channels: 240 s at 44,100 Hz stereo over 1,000 columns
                        // gives 240,000,000 × 44,100 × 2 / 1,000,000 / 1,000 = 21,168, computed in
                        // long arithmetic because durationUs is a long.
                        int columnIndex=0;
                        // 每列波形对应的采样数
                        normalFac=(int)(durationUs*sampleRate*channelCount/1000000/viewWidth);
                        int cumulative=0;
                        // Clearing waveLoading from another thread also stops the scan early, and
                        // so does a later load.
                        outer:
                        while (waveLoading&&waveData==columns&&columnIndex<viewWidth) {
                            // dequeueInputBuffer
                            bytesToRead=-1;
                            int inputBufId = codec.dequeueInputBuffer(timeoutUs);
                            if (inputBufId < 0) continue;// none free yet: ask again
                            ByteBuffer inputBuffer = inputBuffers[inputBufId];
                            bytesToRead = extractor.readSampleData(inputBuffer, 0);
                            // At end of stream the remaining columns stay 0.
                            if (bytesToRead < 0) {
                                break outer;
                            }
                            codec.queueInputBuffer(inputBufId, 0, bytesToRead, extractor.getSampleTime(), 0);
                            extractor.advance();
                            int outputBufIndex = codec.dequeueOutputBuffer(info, timeoutUs);
                            switch (outputBufIndex) {
                                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                    outputBuffers = codec.getOutputBuffers();
                                    break;
                                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                    break;
                                case MediaCodec.INFO_TRY_AGAIN_LATER:
                                    break;
                                default:
                                    if (info.size > 0) {
                                        ByteBuffer buffer = outputBuffers[outputBufIndex];
                                        pcmShorts = new short[info.size / 2];
                                        buffer.asShortBuffer().get(pcmShorts);
                                    }
                                    codec.releaseOutputBuffer(outputBufIndex, false);
                                    if (info.size / 2 > 0) {
                                        int size = info.size / 2;
                                    // The same silence test as in playback, applied to this chunk.
                                    if (silenceThreshold>0) {
                                        int avg = 0, sum = 0, negativeSum = 0;
                                        for (short val : pcmShorts) {
                                            if (val > 0)
                                                sum += val;
                                            else
                                                negativeSum += val;
                                        }
                                        avg = sum / pcmShorts.length;
                                        if (avg < silenceThreshold && silenceThreshold > -negativeSum / pcmShorts.length) {
                                            // just no data, we must ignore
                                            //not to call drawWave, only count the samples
                                            int next=cumulative+size;
                                            if(next<normalFac){
                                                cumulative=next;
                                                continue;
                                            }else{
                                                columnIndex++;
                                                if(next==normalFac){
                                                    cumulative=0;
                                                    continue;
                                                }
                                                cumulative=size-(normalFac-cumulative);
                                                columnIndex+=cumulative/normalFac;
                                                cumulative=cumulative%normalFac;
                                                continue;
                                            }
                                        }
                                    }
                                    // Each sample adds its magnitude to the current column and may
                                    // raise that column's peak; once normalFac samples are
                                    // counted, the next column starts, and the scan stops after
                                    // the last column. For example, samples 5 and -8 in one column
                                    // add 13 to its sum and leave a peak of 8.
                                    for (short val : pcmShorts) {
                                        if(cumulative>=normalFac){
                                            columnIndex++;
                                            if(columnIndex>=viewWidth) break outer;
                                            cumulative=0;
                                        }
                                        // A column sum stays within int as long as normalFac ×
                                        // 32,768 does, which holds up to 65,535 samples per
                                        // column.
                                        columns[columnIndex] += val >= 0 ? val : -val;
                                        // val is promoted to int, so -val for -32768 gives a peak
                                        // of 32768.
                                        if(val>columnPeaks[columnIndex]){
                                            columnPeaks[columnIndex]=val;
                                        } else if(-val>columnPeaks[columnIndex]){
                                            columnPeaks[columnIndex]=-val;
                                        }
                                        cumulative++;
                                    }
                                    }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (codec != null) {
                        try {
                            codec.stop();
                        } catch (Exception e) {

                        }
                        codec.release();
                    }
                    extractor.release();

                    // On a normal finish the worker posts MSG_WAVEFORM_COMPLETE twice, here and
                    // after the log below; when the file has no audio track, only the later one is
                    // sent.
                    Message message = Message.obtain();
                    message.what = MSG_WAVEFORM_COMPLETE;
                    uiHandler.sendMessage(message);
                    }
                }
                // Logs the column sums of whichever array waveData holds at this moment.
                StringBuilder sb=new StringBuilder();
                sb.append(waveData.length).append(':');
                for(int val:waveData){
                    sb.append(',').append(val);
                }
                Log.d("yulanzhi", sb.toString());
                // While waveLoading is true, refreshProgress redraws the partial preview every
                // second; after this only the completion message triggers a redraw. An earlier
                // load leaves the flag to the later one.
                if(waveData==columns) waveLoading=false;
                Message message = Message.obtain();
                message.what = MSG_WAVEFORM_COMPLETE;
                uiHandler.sendMessage(message);
            }
        }).start();
    }
    /*
     *绘制预览波形
     */
    public void drawEnvelope(){
        // Builds a ColorBarDrawable from the column sums, the column peaks, imageView7's current
        // height and normalFac; it runs from refreshProgress during a scan and from
        // MSG_WAVEFORM_COMPLETE.
        if(waveData==null)return;
        ImageView imageView= (ImageView) findViewById(R.id.imageView7);
        Drawable pt=new ColorBarDrawable(waveData,peaks,imageView.getHeight(),normalFac);
        imageView.setImageDrawable(pt);
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that runs this field initializer,
     * which is the main thread during activity construction, so messages posted by the workers are
     * handled on the UI thread.
     */
    public final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PLAYBACK_ENDED:
                    resetPlayback();
                    break;
                case MSG_PAUSE_PLAYBACK:
                    onPlaybackPaused();
                    break;
                case MSG_WAVEFORM_COMPLETE:
                    drawEnvelope();
                    break;
                case MSG_DRAW_COLOR_WAVEFORM:
                    drawSampleWave();
                    break;
            }

        }
    };

}
