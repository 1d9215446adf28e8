/*
 * Plays and previews audio recordings stored in a block-based file format with a binary header.
 * loadAudioFile reads the header into an HaFileInfo. startPlayback then builds an AudioTrack and
 * starts an AudioDecodeTask thread. uiHandler runs on the main thread and handles four message
 * codes: 101 stops playback, 102 pauses it, 103 refreshes the progress text, seek bar and live
 * waveform, and 104 draws the preview. buildWaveform reads every sample block on a worker thread
 * into per-column sum and peak arrays, then posts 104 so drawWaveform can render them. The public
 * fields hold the state exposed to the listener and task objects, each of which is handed this
 * activity.
 */
package cn.elrenia.tingyin;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

import app.callbacks.ActivityFocusListener;
import app.callbacks.AmplitudeTextWatcher2;
import app.callbacks.AppHelper;
import app.callbacks.AudioCheckListener;
import app.callbacks.AudioCountWatcher;
import app.callbacks.AudioDecodeTask;
import app.callbacks.AudioFocusGainListener;
import app.callbacks.AudioFocusHeightListener;
import app.callbacks.AudioOptionAListener;
import app.callbacks.AudioOptionBListener;
import app.callbacks.AudioOptionCListener;
import app.callbacks.AudioPlayToggleListener;
import app.callbacks.AudioRecordPathListener;
import app.callbacks.AudioSeekListener;
import app.callbacks.AudioValueWatcher;
import app.audio.callbacks.FastForwardClickListener;
import app.callbacks.FocusHeightListener;
import app.callbacks.ForwardClickListener;
import app.callbacks.ForwardClickListener2;
import app.callbacks.FrequencyTextWatcher2;
import app.callbacks.HaFileInfo;
import app.callbacks.HeightTextWatcher;
import app.callbacks.PlayClickListener;
import app.callbacks.ProgressUpdateTask;
import app.callbacks.RewindClickListener;
import graph.waveform.ColorBarDrawable;
import graph.waveform.WaveformDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioPlayActivity extends AppCompatActivity {

    /**
     * filePath, fileName and fileUri are set either by a tap in the file list or by
     * onActivityResult, and filePath is what loadAudioFile and buildWaveform open.
     */
    public String filePath = null;
    public String fileName = null;
    /**
     * currentDir must end with '/', because refreshFileList builds child paths by appending a bare
     * entry name to it.
     */
    public String currentDir = null;
    public Uri fileUri = null;

    /**
     * A null audioInfo means no file is loaded; startPlayback refuses to play and buildWaveform
     * does nothing in that state.
     */
    public HaFileInfo audioInfo = null;
    public boolean playing = false;
    public boolean paused = false;

    /**
     * When true, progress and the preview count all blocks, including those the file does not
     * store (totalBlockCount). When false, they count only kept blocks (totalKeptBlockCount).
     */
    public boolean showPeaks = true;
    public boolean normalizeWaveform = false;
    public boolean autoPreview = true;
    /**
     * waveformPending is true while the preview thread is filling sumValues and peakValues, and it
     * is cleared just before message 104 is posted.
     */
    public boolean waveformPending = false;
    /**
     * While seekPending is true, loadAudioFile does not rebuild the preview.
     */
    public boolean seekPending = false;

    public ImageButton playButton = null;
    public AudioTrack audioTrack = null;

    /**
     * Guards the release and re-creation of audioTrack and sampleBuffer in createAudioTrack.
     */
    public Object trackLock = new Object();
    /**
     * Holds one block of samples; createAudioTrack allocates it and stopPlayback sets it to null.
     * Message 103 reads its length and draws it as the live waveform.
     */
    public short[] sampleBuffer = null;

    /**
     * playedBlocks and playedKeptBlocks are turned into the seek-bar fraction and the played-time
     * text in message 103.
     */
    public long playedBlocks = 0, playedKeptBlocks = 0, seekBlock = 0, seekKeptBlock = 0;

    /**
     * maxAmplitude is the vertical scale of the live waveform whenever normalization is off or the
     * buffer is all zeros; 32768 is the magnitude of the most negative 16-bit sample.
     */
    public int imageHeight = 200, maxAmplitude = 32768, stepBlocks = 1, drawInterval = 10;
    /**
     * Set by buildWaveform to ceil(total samples / preview width), and also passed to
     * ColorBarDrawable.
     */
    public int samplesPerColumn = 0;
    /**
     * Both arrays have one entry per preview column. sumValues holds the sum of absolute sample
     * values in a column and peakValues holds the largest absolute sample.
     */
    public int[] sumValues = null;
    public int[] peakValues = null;
    public int dilvValue = 0;

    public TextView timeText;
    public ImageView waveformView;
    public SeekBar seekBar;
    public Context context;

    /**
     * Wires the buttons, check boxes and number fields to listener objects, applies feature-flag
     * overrides to their initial state, lists currentDir, and schedules one ProgressUpdateTask
     * after 1000 ms.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);

        context = this;
        setTitle("听音*听梦>>HA专用音频播放");

        playButton = (ImageButton) findViewById(R.id.imageButton);
        ImageButton btnStepForward = (ImageButton) findViewById(R.id.imageButton2);
        ImageButton btnStepBack = (ImageButton) findViewById(R.id.imageButton3);
        ImageButton btnTenForward = (ImageButton) findViewById(R.id.imageButton5);
        ImageButton btnTenBack = (ImageButton) findViewById(R.id.imageButton4);
        playButton.setOnClickListener(new AudioPlayToggleListener(AudioPlayActivity.this));
        findViewById(R.id.imageButton6).setOnClickListener(new PlayClickListener(AudioPlayActivity.this));
        btnStepForward.setOnClickListener(new ForwardClickListener(AudioPlayActivity.this));
        btnTenForward.setOnClickListener(new FastForwardClickListener(AudioPlayActivity.this));
        btnStepBack.setOnClickListener(new RewindClickListener(AudioPlayActivity.this));
        btnTenBack.setOnClickListener(new ForwardClickListener2(AudioPlayActivity.this));

        timeText = (TextView) findViewById(R.id.textView10);
        waveformView = (ImageView) findViewById(R.id.imageView2);//波形图
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        if(seekBar.isIndeterminate()){
            seekBar.setIndeterminate(false);
        }
        // The width is usually still 0 before the first layout pass, so the max is replaced only
        // when it is positive and otherwise keeps its existing value.
        int w = seekBar.getWidth();
        if(w>0) {
            seekBar.setMax(w);
        }
        seekBar.setProgress(80);
        Log.i("seekbar", "," + seekBar.getMax() + "," + seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new AudioSeekListener(AudioPlayActivity.this));

        CheckBox chkSum = (CheckBox) findViewById(R.id.checkBox);
        CheckBox chkShowPeaks = (CheckBox) findViewById(R.id.checkBox2);
        // Each isFeatureDisabled check forces the matching option and its check box into a fixed
        // state before the listener is attached, so the listener does not see that initial change.
        if(AppHelper.isFeatureDisabled(9)){
            // showSum is declared further down the class, which Java allows for fields.
            showSum = false;
            chkSum.setChecked(false);
        }
        chkSum.setOnCheckedChangeListener(new AudioOptionAListener(AudioPlayActivity.this, chkSum));
        if(AppHelper.isFeatureDisabled(10)){
            showPeaks = true;
            chkShowPeaks.setChecked(true);
        }
        chkShowPeaks.setOnCheckedChangeListener(new AudioOptionBListener(AudioPlayActivity.this, chkShowPeaks));

        CheckBox chkNorm = (CheckBox) findViewById(R.id.checkBox3);
        if(AppHelper.isFeatureDisabled(8)){
            normalizeWaveform = false;
            chkNorm.setChecked(false);
        }
        chkNorm.setOnCheckedChangeListener(new AudioOptionCListener(AudioPlayActivity.this, chkNorm));

        CheckBox chkAutoPreview = (CheckBox) findViewById(R.id.checkBox4);//自动预览
        if(AppHelper.isFeatureDisabled(11)){
            autoPreview = false;
            chkAutoPreview.setChecked(false);
        }
        chkAutoPreview.setOnCheckedChangeListener(new AudioCheckListener(AudioPlayActivity.this, chkAutoPreview));

        EditText editText = (EditText) findViewById(R.id.editTextNumberDecimaltugao);//图片高度
        editText.setOnFocusChangeListener(new FocusHeightListener(AudioPlayActivity.this));
        editText.addTextChangedListener(new HeightTextWatcher(AudioPlayActivity.this));

        editText = (EditText) findViewById(R.id.editTextNumberDecimal2fugao);
        editText.setOnFocusChangeListener(new ActivityFocusListener(AudioPlayActivity.this));
        editText.addTextChangedListener(new AmplitudeTextWatcher2(AudioPlayActivity.this));

        editText = (EditText) findViewById(R.id.editTextNumberDecimal3jinfu);
        editText.setOnFocusChangeListener(new AudioFocusHeightListener(AudioPlayActivity.this));
        editText.addTextChangedListener(new FrequencyTextWatcher2(AudioPlayActivity.this));

        editText = (EditText) findViewById(R.id.editTextNumberDecimaltuxian);
        editText.setOnFocusChangeListener(new AudioFocusHeightListener(AudioPlayActivity.this));
        editText.addTextChangedListener(new AudioCountWatcher(AudioPlayActivity.this));

        editText = (EditText) findViewById(R.id.editTextNumberDecimalDilv);
        if(AppHelper.isFeatureDisabled(6)){
            dilvValue = 0;
            editText.setText("0");
        }
        editText.setOnFocusChangeListener(new AudioFocusGainListener(AudioPlayActivity.this));
        editText.addTextChangedListener(new AudioValueWatcher(AudioPlayActivity.this, editText));

        Button btnOpen = (Button) findViewById(R.id.button5);
        btnOpen.setOnClickListener(new AudioRecordPathListener(AudioPlayActivity.this));
        btnStepBack.requestFocus();
        btnStepBack.requestFocusFromTouch();
        // Ends in '/', as refreshFileList requires.
        currentDir = AppHelper.getStoragePath(this) + "rec/ha/";
        refreshFileList();

        // Redraws an existing preview only if a build has been marked as pending.
        if (waveformPending) drawWaveform();
        uiHandler.postDelayed(new ProgressUpdateTask(AudioPlayActivity.this), 1000);
    }

    public boolean showSum = false;

    // 播放
    public void startPlayback(){
        // Needs a loaded audioInfo. The steps run in order: set the flags and the pause icon,
        // create a fresh track, start it, and then start the decoding thread that feeds it. Any
        // exception undoes all of this through stopPlayback, which resets the flags, the icon and
        // the track.
        if(audioInfo == null) Toast.makeText(getApplicationContext(),"请先点最右侧按钮选择.ha的录音文件",Toast.LENGTH_LONG).show();
        else{
            playing = true;
            paused = false;
            playButton.setImageResource(android.R.drawable.ic_media_pause);

            try
            {
                createAudioTrack();
                audioTrack.play();
                new Thread(new AudioDecodeTask(AudioPlayActivity.this)).start();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                stopPlayback();
            }
        }
    }

    /**
     * Reads a format 2 header field by field with RandomAccessFile, which is big-endian. Format 1
     * hands off to scanStreamInfo. For any other format the fields keep their defaults. The method
     * then shows a parameter summary, resets the seek bar and can start a preview build. A null
     * name only clears audioInfo.
     */
    public void loadAudioFile(String fn)
    {
        if(fn == null)
        {
            audioInfo = null;
            return;
        }

        TextView infoText = (TextView) findViewById(R.id.textView11);
        String shownName = "";
        // shownName stays empty when the extension warning is shown, so the prompt in timeText
        // then starts with no file name.
        infoText.setText("");

        if(fn.indexOf(".ha")<fn.length()-4){
            Toast.makeText(getApplicationContext(),"请注意文件扩展名，建议为.ha",Toast.LENGTH_LONG).show();
        }else shownName = fn.substring(fn.lastIndexOf("/")+1);

        // audioInfo is assigned before the file is opened; a file that can't be opened clears it
        // again, while a failed read leaves its fields at their defaults.
        audioInfo = new HaFileInfo();
        audioInfo.filePath = fn;

        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(audioInfo.filePath, "r");

            // readLine reads bytes up to a line terminator, so the signature text must come first
            // and end in a newline.
            audioInfo.signature = raf.readLine();//名称和类型
            audioInfo.format = raf.readByte();//格式类型
            if (audioInfo.format == 2) {
                audioInfo.sampleSize = raf.readByte();//采样字节数
                audioInfo.sampleRate = raf.readInt();//采样率
                audioInfo.channels = raf.readByte();//声道
                audioInfo.source = raf.readByte();//声源
                audioInfo.startTime = raf.readInt();//录音开始日期，时间戳（秒）
                // blockMillis is read unsigned, so it ranges from 0 to 255 ms per block.
                audioInfo.blockMillis = raf.readUnsignedByte();//每块时长（ms）

                // The stored totals are copied into both the total and the current counts, so they
                // start out equal.
                audioInfo.totalBlockCount = audioInfo.blockCount = raf.readLong();
                audioInfo.totalKeptBlockCount = audioInfo.keptBlockCount = raf.readLong();
                audioInfo.lowFilter = raf.readUnsignedShort();//滤低
                audioInfo.highFilter = raf.readUnsignedShort();//高
            }else {
                // The file is closed here and raf is set to null, so the close after the try block
                // skips it and does not close it twice.
                raf.close();
                raf = null;//已关闭，后面不再关闭
                if (audioInfo.format == 1) {
                    audioInfo.scanStreamInfo();
                }
            }
        }catch(FileNotFoundException e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            audioInfo = null;
            return;
        }catch(IOException e){
            e.printStackTrace();
        }
        if(raf != null)
        {
            try
            {
                raf.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("语音参数:格式号");
        sb.append(audioInfo.format);
        sb.append(",");
        sb.append(audioInfo.sampleSize);
        sb.append("byte,");
        sb.append(audioInfo.sampleRate);
        sb.append("Hz,");
        sb.append(audioInfo.channels);
        sb.append("声道,");
        sb.append(audioInfo.source);
        sb.append("声源,");
        sb.append(audioInfo.blockMillis);
        sb.append("ms,");
        sb.append("滤低");
        sb.append(audioInfo.lowFilter);
        sb.append(",高");
        sb.append(audioInfo.highFilter);
        sb.append(",");
        sb.append("录音时长");
        // Blocks × ms per block / 1000 gives seconds. For example, 36000 × 100 / 1000 = 3600.
        sb.append(AppHelper.formatTime((int) (audioInfo.blockCount * audioInfo.blockMillis / 1000)));
        sb.append(",");
        sb.append("有效时长");
        sb.append(AppHelper.formatTime((int) (audioInfo.keptBlockCount * audioInfo.blockMillis / 1000)));
        sb.append(",");
        sb.append("起始时间");
        // startTime is in seconds. The 1000L makes the product long, so it cannot overflow int.
        sb.append(new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss").format(new Date(audioInfo.startTime*1000L)));//录音开始日期
        sb.append("\n");
        sb.append(audioInfo.signature);//名称和类型
        infoText.setText(sb);

        timeText.setText(shownName+"点击开始播放吧，下面两个选项可以随时更改以便跳过静音段哦~~");

        // The width may still be 0, in which case the old max is kept; the progress is reset
        // either way for the new file.
        int w = seekBar.getWidth();
        if(w>0) {
            seekBar.setMax(w);
        }
        seekBar.setProgress(0);//将进度值重置为0

        // With "auto preview" ticked and no seek pending, a new preview is built for each newly
        // loaded file.
        if (autoPreview) {//勾选了“自动预览”时
            if(!seekPending){
                buildWaveform();
            }
        }
    }

    /**
     * Handler() with no arguments binds to the looper of the thread that creates it, the main
     * thread here, so worker threads post messages to it instead of touching views directly.
     */
    public final Handler uiHandler = new Handler() {//主线程图片绘制
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 101:
                    stopPlayback();
                    break;
                case 102:
                    pausePlayback();
                    break;
                case 103:  // 更新进度 UI
                    try {
                        float x = 0;
                        // The fraction uses float division, so a zero total gives NaN or Infinity
                        // instead of an exception. Casting NaN to int gives 0.
                        if (showPeaks)
                            x = playedBlocks * 1.0f / audioInfo.totalBlockCount;
                        else
                            x = playedKeptBlocks * 1.0f / audioInfo.totalKeptBlockCount;

                        int progress = (int) (seekBar.getMax() * x);
                        // If the scaled progress truncates to 0, x * 100 is tried instead, as if
                        // the max were 100.
                        seekBar.setProgress(progress == 0 ? (int)(x*100) : progress);

                        StringBuilder sb;
                        sb = new StringBuilder();
                        sb.append(fileName);
                        sb.append("总时长:");
                        sb.append(AppHelper.formatTime((int) (audioInfo.totalBlockCount * audioInfo.blockMillis / 1000L)));
                        sb.append(",有效时长:");
                        sb.append(AppHelper.formatTime((int) (audioInfo.totalKeptBlockCount * audioInfo.blockMillis / 1000L)));
                        sb.append(".播:");
                        sb.append(AppHelper.formatTime((int) (playedBlocks * audioInfo.blockMillis / 1000L)));
                        sb.append(",");
                        sb.append(AppHelper.formatTime((int) (playedKeptBlocks * audioInfo.blockMillis / 1000L)));
                        sb.append(". ");
                        SimpleDateFormat sFormat = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss");
                        // startTime is in seconds. Adding played blocks × ms per block gives the
                        // wall-clock time of the current position. For example, 600 blocks × 100
                        // ms = 60000 ms, which is one minute after the recording started.
                        long st = audioInfo.startTime*1000L;//录音开始时间+播放时间
                        sb.append(sFormat.format(new Date(st+playedBlocks*audioInfo.blockMillis)));
                        sb.append(". pb:");
                        sb.append(playedBlocks * 1.0F / audioInfo.totalBlockCount);
                        sb.append(",");
                        sb.append(playedKeptBlocks * 1.0F / audioInfo.totalKeptBlockCount);
                        sb.append(",");
                        sb.append(progress);
                        timeText.setText(sb);

                        sb = new StringBuilder();
                        sb.append(sampleBuffer.length);
                        sb.append(",");
                        sb.append(waveformView.getWidth());
                        sb.append(",");
                        sb.append(waveformView.getHeight());
                        sb.append(",");
                        sb.append(imageHeight);
                        sb.append(",");
                        sb.append(maxAmplitude);
                        Log.d("imgvdraw",sb.toString());

                        if (imageHeight != waveformView.getHeight()) waveformView.setMinimumHeight(imageHeight);

                        // s is promoted to int before negation, so -(-32768) becomes 32768 and
                        // does not wrap back to a negative value.
                        int max = 0;
                        if (normalizeWaveform) {//取最大绝对值用于归一化
                            for (short s : sampleBuffer) {
                                if (s > 0 && s > max) max = s;
                                if (s < 0 && -s > max) max = -s;
                            }
                        }

                        // When feature 7 is disabled the empty statement skips the live waveform,
                        // while the progress text above has still been updated.
                        if(AppHelper.isFeatureDisabled(7)); //isFeatureDisabled(7) 时不在主线程绘制波形
                        else {
                            // The scale is the buffer's largest absolute sample only when
                            // normalization is on and that value is non-zero; otherwise it is
                            // maxAmplitude.
                            waveformView.setImageDrawable(new WaveformDrawable(sampleBuffer, waveformView.getWidth(), imageHeight, (normalizeWaveform && max > 0) ? max : maxAmplitude));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case 104:
                    drawWaveform();
                    break;
            }
        }
    };

    /**
     * Keeps the first three children of the layout as fixed controls and replaces the rest with
     * one TextView per directory entry, in the order listFiles returns them. Tapping a file loads
     * it and plays it at once. Tapping a folder appends its name and '/' to currentDir and lists
     * that folder.
     */
    public void refreshFileList()
    {
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout1);
        int viewCount = layout.getChildCount();
        if(viewCount>3) layout.removeViews(3, viewCount-3);//保留前3个View，删除其余的

        File dir = new File(currentDir);
        Log.d("mulu",currentDir);
        // A missing directory, or a listing that returns null, leaves only the three fixed
        // children in the list.
        if (!dir.isDirectory()) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for(final File f: files)
        {
            final boolean isFile = f.isFile();
            final String name = f.getName();
            Log.d("file",name);
            TextView tview = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tview.setPadding(10, 10, 10, 10);
            tview.setText(name + (isFile ? "," + AppHelper.formatFileSize(f.length()) : ""));
            layout.addView(tview, layoutParams);
            tview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isFile)
                    {
                        filePath = currentDir + name;
                        fileName = name;
                        fileUri = Uri.fromFile(f);
                        loadAudioFile(filePath);
                        startPlayback();
                    }
                    else
                    {
                        if ((currentDir = currentDir + (name + "/")).lastIndexOf('/') != currentDir.length() - 1)//末尾不是/时
                            currentDir = currentDir + "/";//添加/结尾
                        refreshFileList();//进入该文件夹
                    }
                }
            });
        }
    }

    /**
     * The view width is read on the main thread before the worker starts, because the worker must
     * not query views. The worker walks every block of the file, splits the samples into that many
     * columns, and then posts 104 so the result is drawn on the main thread.
     */
    public void buildWaveform()//组装波形图
    {
        if (autoPreview && filePath != null && audioInfo != null && !AppHelper.isFeatureDisabled(11))
        {
            ImageView view = (ImageView)findViewById(R.id.imageView3);
            final int viewWidth = view.getWidth();//图片宽度，即列数
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if ((filePath != null) && (audioInfo != null))
                    {
                        long totalUnits;
                        if(showPeaks){
                            totalUnits = audioInfo.totalBlockCount;
                        }
                        else totalUnits = audioInfo.totalKeptBlockCount;
                        // For example, 36000 blocks × 100 ms × 8000 Hz / 1000 = 28,800,000
                        // samples; a 1000-pixel view then gets exactly 28800 samples per column,
                        // with no rounding up.
                        long totalSamples = totalUnits * audioInfo.blockMillis * audioInfo.sampleRate / 1000;
                        samplesPerColumn = (int)(totalSamples / viewWidth);//每列的样本数，向上取整
                        if (totalSamples % viewWidth != 0) samplesPerColumn++;

                        sumValues = new int[viewWidth];
                        peakValues = new int[viewWidth];
                        waveformPending = true;

                        int i, j, len, sum = 0, negativeSum = 0, peak = 0, counter = 0, chunk, skipped;
                        FileInputStream fis = null;
                        // One block's sample count, for example 8000 × 100 / 1000 = 800. Each
                        // sample takes two bytes, so buff holds 1600 bytes.
                        int bufsize = audioInfo.sampleRate*audioInfo.blockMillis/1000;//每块的样本数
                        byte[] blockHeader = new byte[3];
                        byte[] buff = new byte[bufsize * 2];
                        short val;
                        int col = 0;
                        try{
                            fis = new FileInputStream(filePath);
                            // Moves the stream past the file header so that the first read lands
                            // on the first block header.
                            fis.skip(audioInfo.getHeaderSize());

                            while(col<viewWidth)
                            {
                                // Each block starts with 3 bytes: a count of blocks the file does
                                // not store, then a big-endian 16-bit count of stored samples. A
                                // short read, or a length larger than one block, ends the scan.
                                if(fis.read(blockHeader, 0, 3) < 3) break;
                                skipped = (blockHeader[0] & 0xff);
                                len = ((blockHeader[1] & 0xff) << 8) | (blockHeader[2] & 0xff);
                                if (len > bufsize) break;

                                // Only when showPeaks is set, each block that is not stored
                                // advances the column counter by a full block of zero samples, so
                                // those columns get low sums.
                                if(showPeaks && skipped>0)
                                {
                                    i =0;
                                    while(i< skipped && col<viewWidth)
                                    {
                                        i++;
                                        // Fast path: if a whole block fits into the current column
                                        // without filling it, the counter just advances. For
                                        // example, with counter 100, block 800 and 28800 per
                                        // column, the counter becomes 900.
                                        chunk = counter + bufsize;
                                        if(chunk < samplesPerColumn)
                                        {
                                            counter = chunk;
                                            continue;
                                        }
                                        // Otherwise the counter steps sample by sample, so that
                                        // the column closes at exactly the right sample.
                                        for(j = 0; j < bufsize; j++)
                                        {
                                            counter++;
                                            if(counter >= samplesPerColumn)
                                            {
                                                // sum holds the positive samples and negativeSum the zero
                                                // or negative ones, so their difference is the
                                                // column's sum of absolute values. For example,
                                                // samples 5, -3 and 0 give 5 - (-3) = 8.
                                                sumValues[col] = sum - negativeSum;
                                                peakValues[col] = peak;
                                                counter = 0;
                                                negativeSum = peak = sum = 0;
                                                col++;
                                                if(col>=viewWidth) break;
                                            }
                                        }
                                    }
                                }
                                // Reads the stored samples of this block; a truncated block ends
                                // the scan and keeps the columns finished so far.
                                chunk = len * 2;
                                if(fis.read(buff, 0, chunk) < chunk) break;//数据不完整时退出

                                // Positions past len count as zero samples only when showPeaks is
                                // set. In kept-only mode the loop stops at len, so columns count
                                // stored samples only.
                                for(j = 0; j < bufsize; j++)
                                {
                                    if(j<len)
                                    {
                                        i = j*2;
                                        val = (short)(((buff[i]&0xff)<<8)|(buff[i+1]&0xff));//大端16位样本
                                        if(val>0)
                                        {
                                            sum += val;//正值总和
                                            if(val>peak) peak = val;//取最大值
                                        }
                                        else
                                        {
                                            negativeSum += val;
                                            if(-val>peak) peak = -val;//取最大绝对值
                                        }
                                    }
                                    else if(!showPeaks) break;
                                    counter++;
                                    if(counter >= samplesPerColumn)
                                    {
                                        sumValues[col] = sum - negativeSum;
                                        peakValues[col] = peak;
                                        counter = 0;
                                        negativeSum = peak = sum = 0;
                                        col++;
                                        if(col>=viewWidth) break;
                                    }
                                }
                            }
                        }
                        catch(FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        catch(IOException e) {
                            e.printStackTrace();
                        }
                        if(fis!=null)
                        {
                            try {
                                fis.close();
                            }catch(IOException e){
                                e.printStackTrace();
                            }
                        }
                    }

                    // Logs the column sums with the current mode as a prefix.
                    StringBuilder sb = new StringBuilder(showPeaks?"show":"hide");
                    sb.append(sumValues.length);
                    sb.append(":");
                    for (int value : sumValues) {
                        sb.append(",");
                        sb.append(value);
                    }
                    Log.d("yulanzhi",sb.toString());

                    // The flag is cleared before 104 is posted, so drawWaveform on the main thread
                    // runs with the build already marked finished.
                    waveformPending = false;
                    Message msg = Message.obtain();
                    msg.what = 104;
                    uiHandler.sendMessage(msg);
                }
            });
            t.start();
        }
    }

    public void drawWaveform()
    {
        // Nothing is drawn until a preview build has allocated sumValues.
        if(sumValues==null) return;
        ImageView view = (ImageView)findViewById(R.id.imageView3);
        view.setImageDrawable(new ColorBarDrawable(sumValues, peakValues, view.getHeight(), samplesPerColumn));
    }

    /**
     * 从文件选择结果中取得文件路径和Uri
     **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results that carry data are handled; anything else leaves the current
        // file as it is.
        if (resultCode != RESULT_OK) return;// 只处理RESULT_OK
        if (null == data) {
            return;
        }

        // Request 101 takes the URI path as it is and uses its last segment as the file name.
        if (requestCode == 101) {
            try {
                fileUri = data.getData();
                Log.i("uristring", fileUri.toString());
                filePath = fileUri.getPath();
                Log.i("uripath", fileUri.getPath());
                int slash=filePath.lastIndexOf('/');//从右侧检索
                fileName = filePath.substring(slash+1);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Request 102 also rewrites a path containing ':' to the external storage directory plus
        // the text after the first colon. For example, "/document/primary:rec/ha/a.ha" becomes the
        // storage directory + "/rec/ha/a.ha".
        if (requestCode == 102) {
            try {
                fileUri = data.getData();
                Log.i("uristring", fileUri.toString());
                filePath = fileUri.getPath();
                Log.i("uripath", fileUri.getPath());
                int slash=filePath.lastIndexOf('/');//从右侧检索
                fileName = filePath.substring(slash+1);

                if ((slash>0) && filePath.contains(":")) {
                    int colon=filePath.indexOf(':');//左侧首个
                    filePath = Environment.getExternalStorageDirectory()+"/"+filePath.substring(colon+1);
                }
                Log.i("filepath", filePath);
            }catch (Exception ex) {
                ex.printStackTrace();
                Log.i("uriErr", ex.getMessage());
            }
        }

        // Either request loads the chosen file but does not start playback.
        if (requestCode == 101 || requestCode == 102) {
            Toast.makeText(getApplicationContext(), "请播放" + filePath,Toast.LENGTH_SHORT).show();
            loadAudioFile(filePath);
        }
    }

    /**
     * Under trackLock, stops and releases any previous track; stop errors are ignored, since stop
     * throws on a track that is not initialized. It then creates a mono streaming track whose
     * buffer holds exactly one block, and allocates a matching sampleBuffer.
     */
    public final void createAudioTrack()
    {
        synchronized(trackLock)
        {
            if(audioTrack != null)
            {
                try
                {
                    audioTrack.stop();
                }
                catch(Exception ex)
                {
                }
                audioTrack.release();
            }

            int bufMinSize = AudioTrack.getMinBufferSize(audioInfo.sampleRate, AudioFormat.CHANNEL_OUT_MONO, audioInfo.getFormatCode());
            Log.i(getClass().getName(), "Minimum buffer size: " + bufMinSize);
            // For example, 8000 Hz × 100 ms / 1000 = 800 samples, which is 1600 bytes of 16-bit
            // audio. A value below getMinBufferSize is only logged.
            int bufSize = audioInfo.sampleRate*audioInfo.blockMillis/1000;//每块的样本数
            int len = bufSize*2;
            if(bufMinSize > len) {
                Log.w("bufMinSize>len",bufMinSize+","+len);
            }
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioInfo.sampleRate, AudioFormat.CHANNEL_OUT_MONO, audioInfo.getFormatCode(), len, AudioTrack.MODE_STREAM);
            sampleBuffer = new short[bufSize];
        }
    }

    /**
     * Does nothing without a track or while stopped. It sets paused but leaves playing true, and
     * any error from pause is ignored.
     */
    public void pausePlayback(){
        if((audioTrack == null) || !playing) return;
        paused = true;
        playButton.setImageResource(android.R.drawable.ic_media_play);

        try
        {
            audioTrack.pause();
        }
        catch(Exception ex) {}
    }

    /**
     * Resets the flags and the icon even when there is no track. Releasing the track and setting
     * sampleBuffer to null forces startPlayback to build both again.
     */
    public void stopPlayback()
    {
        playing = paused = false;
        playButton.setImageResource(android.R.drawable.ic_media_play);
        if(audioTrack != null)
        {
            try
            {
                audioTrack.stop();
            }
            catch(Exception ex) {}
            audioTrack.release();
            audioTrack = null;
            sampleBuffer = null;
        }
    }

    /**
     * Stops audio first, then removes every pending callback and message (a null token matches all
     * of them), so that no progress task or worker message reaches the destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
        uiHandler.removeCallbacksAndMessages(null);
    }
}
