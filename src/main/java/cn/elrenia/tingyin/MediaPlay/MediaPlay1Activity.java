/*
 * Plays audio through MediaPlayIntentService instead of owning a player. Starting and stopping
 * send it "playstart" and "playstop" intents, while pausing and the progress display act on its
 * static mediaPlayer, started and paused fields. The screen lists the entries under the rec/MR/
 * storage folder as clickable rows: a file starts playback and a folder opens in place. A file
 * picked in another activity comes back through onActivityResult. updateProgress runs once a
 * second from onCreate until onDestroy, copying the service's player and refreshing the title,
 * seek bar and play button.
 */
package cn.elrenia.tingyin.MediaPlay;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.AppHelper;

import app.player.listeners.BrowseClickListener1;
import app.player.listeners.ForwardListener;
import app.player.listeners.PlayPauseListener;
import app.player.listeners.RecordPathListener;
import app.player.listeners.RewindListener;
import app.player.listeners.SeekBarListener;
import app.player.listeners.StopListener;

import cn.elrenia.tingyin.R;

import java.io.File;

public class MediaPlay1Activity extends AppCompatActivity {
    public String filePath = null;//获用户选择的媒体文件路径
    public Uri fileUri = null;//获用户选择的媒体文件
    public String dirPath = null;//应用程序所在目录用作用户选择的媒体文件默认的浏览目录
    public String fileName = null;
    public ImageButton playButton;
    public SeekBar seekBar;
    public Context context;
    public TextView titleView;
    public MediaPlayer mediaPlayer = null;
    /**
     * Created with the activity on the main thread; a message with what 101 stops playback and 102
     * pauses it. The same handler carries the progress loop, so the cleanup in onDestroy clears
     * both.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101: {
                    stopPlayback();
                    break;
                }
                case 102: {
                    pausePlayback();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_media_play);
        this.setTitle("听音*听梦>>普通音频播放");
        titleView = (TextView) findViewById(R.id.textView20);

        playButton = (ImageButton) this.findViewById(R.id.imageButton);
        ImageButton stopButton = (ImageButton) this.findViewById(R.id.imageButton2);
        ImageButton browseButton = (ImageButton) this.findViewById(R.id.imageButton3);
        ImageButton forwardButton = (ImageButton) this.findViewById(R.id.imageButton5);
        ImageButton rewindButton = (ImageButton) this.findViewById(R.id.imageButton4);

        playButton.setOnClickListener(new PlayPauseListener(this));
        stopButton.setOnClickListener(new StopListener(this));
        forwardButton.setOnClickListener(new ForwardListener(this));
        rewindButton.setOnClickListener(new RewindListener(this));
        browseButton.setOnClickListener(new BrowseClickListener1(this));
        //进度条
        seekBar = (SeekBar) this.findViewById(R.id.seekBar2);
        if (seekBar.isIndeterminate()) {
            seekBar.setIndeterminate(false);
        }
        // Before layout the width is normally 0, so max usually keeps its default of 100, the
        // scale of the percentage that updateProgress writes.
        int i = seekBar.getWidth();
        if (i > 0) {
            seekBar.setMax(i);//默认为100
        }
        seekBar.setProgress(80);
        Log.i("seekbar", "," + seekBar.getMax() + "," + seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        //以下为系统操作，手工调阅感兴趣的音频文件列表功能区域
        Button buttonPath = (Button) findViewById(R.id.button);
        buttonPath.setOnClickListener(new RecordPathListener(this));
        // Start folder for the list; child folders are appended to it as they are opened.
        dirPath = AppHelper.getStoragePath(this) + "rec/MR/";
        refreshFileList();

        // Starts the refresh loop, which posts itself again every second.
        updateProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results that carry data are handled.
        if (resultCode != RESULT_OK) {//RESULT_OK=-1
            return;
        }
        if (data == null) {
            return;
        }
        // For request 101 the URI path is kept as it is, and the name is the text after its last
        // '/'.
        if (requestCode == 101) {
            try {
                fileUri = data.getData();
                Log.i("uristring", fileUri.toString());
                filePath = fileUri.getPath();
                Log.i("uripath", fileUri.getPath());
                int p = filePath.lastIndexOf('/');
                fileName =filePath .substring(p + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Request 102 also maps a path containing a colon onto external storage. Example:
        // "/document/primary:Music/a.mp3" gives fileName "a.mp3" (after the slash at index 23),
        // then p becomes 17, the colon's index, and filePath becomes the external storage
        // directory plus "/Music/a.mp3"; fileUri keeps the picked value.
        if (requestCode == 102) {
            try {
                fileUri = data.getData();
                Log.i("uristring", fileUri.toString());
                filePath = fileUri.getPath();
                Log.i("uripath", fileUri.getPath());
                int p = filePath.lastIndexOf('/');
                fileName =filePath .substring(p + 1);
                if(p>0&&filePath.contains(":")){
                    p=filePath.indexOf(':');
                    filePath = Environment.getExternalStorageDirectory() + "/" + filePath.substring(p + 1);
                }
                Log.i("filepath", filePath);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("uriErr", e.getMessage());
            }
        }
        // Both request codes only record the choice; playback waits for the user to press play.
        if (requestCode == 101 || requestCode == 102) {
            Toast.makeText(getApplicationContext(), "请播放" + filePath, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Acts on the service's player directly rather than through an intent, and sets the service's
     * paused flag so the next updateProgress keeps the play icon. The catch covers a player in a
     * state where isPlaying or pause throws.
     */
    public void pausePlayback() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                MediaPlayIntentService.paused = true;
                playButton.setImageResource(android.R.drawable.ic_media_play);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the path and the URI must be set; list rows and pickers set them together. The intent
     * carries the URI both as a parcelable and as a string, plus the path.
     */
    public void startPlayback() {
        if ((filePath == null)||fileUri==null) {
            Toast.makeText(this, "请点上述文件列表或最右侧按钮选择要播放的文件", Toast.LENGTH_LONG).show();
            return;
        } else {
            Intent intent = new Intent(context, MediaPlayIntentService.class);// 构建Intent,执行音频服务
            intent.setAction("playstart");
            intent.putExtra("fileuri", fileUri);
            intent.putExtra("fileuristr", fileUri.toString());
            intent.putExtra("filepath", filePath);
            context.startService(intent);

            playButton.setImageResource(android.R.drawable.ic_media_pause);
            // startService returns before the service handles the intent, so this may still be the
            // previous player or null; updateProgress copies the service's field again every
            // second.
            mediaPlayer = MediaPlayIntentService.mediaPlayer;
        }
    }

    /**
     * The button and seek bar are reset at once, without waiting for the service to handle
     * "playstop".
     */
    public void stopPlayback() {
        Intent tmpIntent = new Intent(context, MediaPlayIntentService.class);
        tmpIntent.setAction("playstop");
        context.startService(tmpIntent);

        playButton.setImageResource(android.R.drawable.ic_media_play);
        seekBar.setProgress(0);
    }

    public void refreshFileList() {//显示更新输出路径下的文件列表
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout1);
        int n = linearLayout.getChildCount();
        // Only children from index 2 onward are rebuilt, and the guard keeps the removal count
        // positive.
        if(n>2) linearLayout.removeViews(2,n-2);//清除除按钮外的所有View
        File d = new File(dirPath);
        Log.d("mulu", dirPath);
        if (!d.isDirectory()) {
            return;
        }
        // listFiles returns null on an I/O error even for a directory, so the list then stays
        // empty.
        File[] files = d.listFiles();
        if (files == null) {
            return;
        }
        for (final File f : files) {
            final boolean isFile = f.isFile();
            final String name = f.getName();
            Log.d("file", name);

            TextView textView = new TextView(this);
            LinearLayout.LayoutParams txvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setPadding(10, 10, 10, 10);
            // Files show their name and formatted size; folders show the name only.
            textView.setText(name+ (isFile ? ("," + AppHelper.formatFileSize(f.length())) : ""));
            linearLayout.addView(textView, txvParam);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A file row sets path, name and URI together and starts playback at once; a
                    // folder row becomes the new dirPath and the list is rebuilt for it.
                    if (isFile) {
                        filePath = dirPath + name;
                        fileName = name;
                        fileUri = Uri.fromFile(f);
                        startPlayback();
                    } else {
                        dirPath = dirPath + name + "/";
                        if (dirPath.lastIndexOf('/') != dirPath.length() - 1)
                            dirPath += "/";
                        refreshFileList();
                    }
                }
            });
        }
    }

    public final void updateProgress() {
        try {
            // The reference is replaced only when the service's field is non-null, so the last
            // known player is kept while that field is null.
            if(MediaPlayIntentService.mediaPlayer!=null){//直接取值，不用调整用的
                mediaPlayer=MediaPlayIntentService.mediaPlayer;
            }
            // The play icon shows while the service has not started or is paused; otherwise the
            // title and progress change only while the player is actually playing.
            if (!MediaPlayIntentService.started||MediaPlayIntentService.paused) {
            playButton.setImageResource(android.R.drawable.ic_media_play);
            }
            else{
                if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                    String info = fileName+"总长" + (mediaPlayer.getDuration() / 1000) +
                            "s,播" + (mediaPlayer.getCurrentPosition() / 1000) + "s.";
                    titleView.setText(info);
                    // Progress is a percentage: 30000 ms into a 120000 ms file gives
                    // 30000*100/120000 = 25.
                    seekBar.setProgress(mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration());

                    playButton.setImageResource(android.R.drawable.ic_media_pause);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted outside the try, so the loop goes on even after an exception in the refresh.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        }, 1000); //1s更新一次
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending refresh runnable and any queued messages, which ends the loop so it
        // no longer touches this activity.
        handler.removeCallbacksAndMessages(null);
    }
}
