/*
 * Holds the recording settings and binds them to the recorder screen's spinners and text boxes.
 * For each setting, the constructor fills an ordered map from label to platform constant, adding
 * some entries only on API levels that have them. It loads each map's labels into a spinner and
 * attaches a listener that writes the chosen constant back into the matching public field.
 * Watchers on the sample-rate, duration and file-size boxes update their fields as the user types.
 * describe() maps the current values back to labels for a one-line summary.
 */
package app.callbacks;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import cn.elrenia.tingyin.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecorderConfig {
    public int audioSource=MediaRecorder.AudioSource.DEFAULT;//android.media.MediaRecorder.AudioSource 音频来源
    public int channelMask=AudioFormat.CHANNEL_IN_MONO;//android.media.AudioFormat#getChannelMask
    public int bitFormat=AudioFormat.ENCODING_PCM_16BIT;//android.media.AudioFormat#getEncoding
    public int sampleRate=44100;//默认采样44100HZ
    public int duration=0;//录音时间限制,秒
    public int maxMegabytes=0;//录音文件大小限制,MB
    public int outFormat=MediaRecorder.OutputFormat.DEFAULT;//android.media.MediaRecorder.OutputFormat
    public int encoder=MediaRecorder.AudioEncoder.DEFAULT;//android.media.MediaRecorder.AudioEncoder
    /**
     * Each options map is a LinkedHashMap, so insertion order sets both the spinner order and the
     * position the listeners index with.
     */
    public LinkedHashMap<String,Integer> sourceOptions;
    public LinkedHashMap<String,Integer> channelOptions;
    public LinkedHashMap<String,Integer> bitFormatOptions;
    public LinkedHashMap<String,Integer> formatOptions;
    public LinkedHashMap<String,Integer> encoderOptions;
    public LinkedHashMap<String,Integer> sampleRateOptions;
    /**
     * Every spinner and text box is looked up by id under this view. If one is absent,
     * findViewById returns null and the constructor throws when it attaches a listener.
     */
    public View rootView;
    public Context context;
    /**
     * Shared key for the default entries of the source, format and encoder maps.
     */
    public String defaultLabel="Default";
    public String activityName=null;
    /**
     * Bit depth of the current PCM encoding: 8, 16, or 32 for float, and 0 for any other encoding.
     */
    public byte getBitsPerSample(){
        switch(this.bitFormat){
            case AudioFormat.ENCODING_PCM_8BIT:
                return  8;
            case AudioFormat.ENCODING_PCM_16BIT:
                return 16;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 32;
            default:
                return 0;
        }
    }
    /**
     * Within each block the map is filled before its labels are taken, so the label array, adapter
     * and listener all share one order.
     */
    public RecorderConfig(Context cont,View vi){
        this.context=cont;
        this.rootView=vi;
        // Simple class name of the given context, kept in activityName and logged under tag "hi".
        this.activityName=cont.getClass().getSimpleName();
        Log.i("hi",this.activityName);

        sourceOptions=new LinkedHashMap<String,Integer>();
        sourceOptions.put(defaultLabel,MediaRecorder.AudioSource.DEFAULT);
        sourceOptions.put("MIC",MediaRecorder.AudioSource.MIC);
        sourceOptions.put("VoiceCall",MediaRecorder.AudioSource.VOICE_CALL);
        sourceOptions.put("VoiceComunication",MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        sourceOptions.put("VoiceUpLink",MediaRecorder.AudioSource.VOICE_UPLINK);
        sourceOptions.put("VoiceDownLink",MediaRecorder.AudioSource.VOICE_DOWNLINK);
        sourceOptions.put("CamCorder",MediaRecorder.AudioSource.CAMCORDER);
        sourceOptions.put("VoiceRecognition",MediaRecorder.AudioSource.VOICE_RECOGNITION);
        // API-gated entries go after the entries every device gets, so earlier labels keep the
        // same positions everywhere and only the tail of the list grows. On an API 29 device there
        // are 8 base labels plus these 3.
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT)
            sourceOptions.put("RemoteSubmix",MediaRecorder.AudioSource.REMOTE_SUBMIX);
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            sourceOptions.put("UnProcessed",MediaRecorder.AudioSource.UNPROCESSED);
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
            sourceOptions.put("VoicePerformance",MediaRecorder.AudioSource.VOICE_PERFORMANCE);

        // The same snapshot goes to both the adapter and the listener, so a spinner position maps
        // back to its key, e.g. position 1 is "MIC".
        String[] labels=sourceOptions.keySet().toArray(new String[0]);
        Spinner spinner = setupSpinner(R.id.spinnerAudioSource, labels);
        spinner.setOnItemSelectedListener(new SpinnerAListener(this,labels));

        channelOptions=new LinkedHashMap<String,Integer>();
        channelOptions.put("IN_MONO",AudioFormat.CHANNEL_IN_MONO);
        channelOptions.put("IN_STEREO",AudioFormat.CHANNEL_IN_STEREO);
        channelOptions.put("InDefault",AudioFormat.CHANNEL_IN_DEFAULT);
        channelOptions.put("inFront",AudioFormat.CHANNEL_IN_FRONT);
        channelOptions.put("inBack",AudioFormat.CHANNEL_IN_BACK);
        channelOptions.put("inLeft",AudioFormat.CHANNEL_IN_LEFT);
        channelOptions.put("inRight",AudioFormat.CHANNEL_IN_RIGHT);
        channelOptions.put("inUpLink",AudioFormat.CHANNEL_IN_VOICE_UPLINK);
        channelOptions.put("inDownLink",AudioFormat.CHANNEL_IN_VOICE_DNLINK);

        labels=channelOptions.keySet().toArray(new String[0]);
        spinner = setupSpinner(R.id.spinnerAudioChannel, labels);
        spinner.setOnItemSelectedListener(new SpinnerBListener(this,labels));

        //数字位数
        bitFormatOptions=new LinkedHashMap<String,Integer>();
        // "16bit" is first, so position 0 of the spinner matches bitFormat's initial value.
        bitFormatOptions.put("16bit",AudioFormat.ENCODING_PCM_16BIT);
        bitFormatOptions.put("8bit",AudioFormat.ENCODING_PCM_8BIT);
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            bitFormatOptions.put("float",AudioFormat.ENCODING_PCM_FLOAT);

        labels=bitFormatOptions.keySet().toArray(new String[0]);
        spinner = setupSpinner(R.id.spinnerAudioBitRate, labels);
        spinner.setOnItemSelectedListener(new SpinnerCListener(this,labels));

        formatOptions=new LinkedHashMap<String,Integer>();
        formatOptions.put(defaultLabel,MediaRecorder.OutputFormat.DEFAULT);
        formatOptions.put(".3gp Three_GPP", MediaRecorder.OutputFormat.THREE_GPP);
        formatOptions.put(".mp4 MPEG4", MediaRecorder.OutputFormat.MPEG_4);
        formatOptions.put(".amr AMR_NB", MediaRecorder.OutputFormat.AMR_NB);
        formatOptions.put(".amr AMR_WB", MediaRecorder.OutputFormat.AMR_WB);
        formatOptions.put(".aac AAC_ADTS", MediaRecorder.OutputFormat.AAC_ADTS);
        // MPEG_2_TS (Oreo) is added before WEBM (Lollipop). On Lollipop through Nougat the list
        // ends with WEBM, and from Oreo on WEBM follows MPEG_2_TS.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            formatOptions.put("MPEG_2_TS", MediaRecorder.OutputFormat.MPEG_2_TS);
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            formatOptions.put("WEBM", MediaRecorder.OutputFormat.WEBM);
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
            formatOptions.put("OGG", MediaRecorder.OutputFormat.OGG);
        labels=formatOptions.keySet().toArray(new String[0]);
        spinner = setupSpinner(R.id.spinnerOutFormat, labels);
        spinner.setOnItemSelectedListener(new SpinnerDListener(this,labels));

        encoderOptions=new LinkedHashMap<String,Integer>();
        encoderOptions.put(defaultLabel, MediaRecorder.AudioEncoder.DEFAULT);
        encoderOptions.put("AMR_NB",MediaRecorder.AudioEncoder.AMR_NB);
        encoderOptions.put("AMR_WB",MediaRecorder.AudioEncoder.AMR_WB);
        encoderOptions.put("AAC",MediaRecorder.AudioEncoder.AAC);
        encoderOptions.put("HE_AAC",MediaRecorder.AudioEncoder.HE_AAC);
        encoderOptions.put("AAC_ELD",MediaRecorder.AudioEncoder.AAC_ELD);
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            encoderOptions.put("VORBIS",MediaRecorder.AudioEncoder.VORBIS);
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
            encoderOptions.put("OPUS",MediaRecorder.AudioEncoder.OPUS);

        labels=encoderOptions.keySet().toArray(new String[0]);
        spinner = setupSpinner(R.id.spinnerAudioEncoder, labels);
        // EncoderSelectListener looks its label up in encoderOptions, so it must receive the array
        // built from that map.
        spinner.setOnItemSelectedListener(new EncoderSelectListener(this,labels));

        sampleRateOptions=new LinkedHashMap<String,Integer>();
        // "44100" comes first, so position 0 matches sampleRate's default.
        sampleRateOptions.put("44100",44100);
        sampleRateOptions.put("8000",8000);
        sampleRateOptions.put("16000",16000);
        sampleRateOptions.put("11025",11025);
        sampleRateOptions.put("22050",22050);
        sampleRateOptions.put("48000",48000);
        sampleRateOptions.put("96000",96000);
        sampleRateOptions.put("192000",192000);

        labels=sampleRateOptions.keySet().toArray(new String[0]);
        spinner = setupSpinner(R.id.spinnerHz, labels);
        // Choosing a rate also writes it into editTextNumber2SampleRate, and that setText fires
        // the SampleRateTextWatcher attached below.
        spinner.setOnItemSelectedListener(new SampleRateSelectListener(this,labels));

        ((EditText)rootView.findViewById(R.id.editTextNumber2SampleRate)).addTextChangedListener(new SampleRateTextWatcher(this));

        //持续时间
        EditText box = (EditText) this.rootView.findViewById(R.id.editTextTimeLength);
        box.addTextChangedListener(new DurationTextWatcher(this,box));

        //文件大小
        box = (EditText) this.rootView.findViewById(R.id.editTextFileMaxMB);
        box.addTextChangedListener(new CountTextWatcher(this,box));
    }


    /**
     * Each field is looked up in its map. With the defaults the result is
     * "Default,Default,IN_MONO,16bit,44100Hz,时限0s,存限0MB.". The encoder is not included, and a
     * value with no map entry gives an empty segment.
     */
    public String describe(){
        return findKeyByValue(formatOptions,this.outFormat)+","+
                findKeyByValue(sourceOptions,this.audioSource)+","+
                findKeyByValue(channelOptions,this.channelMask)+","+
                findKeyByValue(bitFormatOptions,this.bitFormat)+","+
                this.sampleRate+"Hz,时限"+this.duration+"s,存限"+this.maxMegabytes+"MB.";
    }
    /**
     * Scans in insertion order and returns the first key whose value matches, so the earliest
     * label wins if two share a constant. If nothing matches, it returns the empty string.
     */
    public String findKeyByValue(LinkedHashMap<String, Integer> map,int value) {
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (entry.getValue()==value) {
                return entry.getKey();
            }
        }
        return "";
    }
    /**
     * Fills the spinner with the labels using the platform's simple item and dropdown layouts,
     * then returns it so the caller can attach a listener. Exceptions are logged, and the spinner
     * is returned anyway.
     */
    public Spinner setupSpinner(int spinnerResId, String[] labels) {
        Spinner spinner = (Spinner) this.rootView.findViewById(spinnerResId);

        // Setup spinner options.
        try{
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    context,android.R.layout.simple_spinner_item, Arrays.asList(labels));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
            // This log line reads labels[0] and labels[1], so it needs at least two labels, and
            // every map in the constructor has more.
            Log.d("arr:"+labels.length,labels[0]+labels[1]);
        }

        return spinner;
    }
}
