/*
 * Plays a chosen audio file with a MediaPlayer owned by the activity itself, on the same layout as
 * the service-based player. A row built from the rec/MR/ storage folder, or a file returned to
 * onActivityResult, sets filePath, fileUri and fileName. startPlayback then builds a fresh player,
 * prepares it asynchronously and starts it when it is ready. isPrepared and isPaused track that
 * player and are reset whenever it is replaced or released. updateProgress repeats once a second
 * from onCreate until onDestroy, showing elapsed time while playing and resetting the controls
 * when no player exists.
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

import app.player.listeners.ActivityForwardListener;
import app.player.listeners.ActivityPlayPauseListener;
import app.player.listeners.ActivityRecordPathListener;
import app.player.listeners.ActivityRewindListener;
import app.player.listeners.ActivitySeekBarListener;
import app.player.listeners.ActivityStopListener;
import app.player.listeners.BrowseClickListener;

import cn.elrenia.tingyin.R;

import java.io.File;
import java.io.IOException;

public class MediaPlayActivity extends AppCompatActivity {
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
     * True only from onPrepared until the file completes or playback is stopped.
     */
    public boolean isPrepared = false;
    /**
     * Set by pausePlayback; while it is true, updateProgress leaves the title and seek bar
     * unchanged.
     */
    public boolean isPaused = false;
    /**
     * A message with what 101 stops playback and 102 pauses it; the same handler also carries the
     * progress loop.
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

        playButton.setOnClickListener(new ActivityPlayPauseListener(this));
        stopButton.setOnClickListener(new ActivityStopListener(this));
        forwardButton.setOnClickListener(new ActivityForwardListener(this));
        rewindButton.setOnClickListener(new ActivityRewindListener(this));
        browseButton.setOnClickListener(new BrowseClickListener(this));
        //进度条
        seekBar = (SeekBar) this.findViewById(R.id.seekBar2);
        if (seekBar.isIndeterminate()) {
            seekBar.setIndeterminate(false);
        }
        // getWidth is normally 0 this early in onCreate, so max usually keeps its default of 100,
        // the scale updateProgress uses.
        int i = seekBar.getWidth();
        if (i > 0) {
            seekBar.setMax(i);//默认为100
        }
        seekBar.setProgress(80);
        Log.i("seekbar", "," + seekBar.getMax() + "," + seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new ActivitySeekBarListener(this));

        //以下为系统操作，手工调阅感兴趣的音频文件列表功能区域
        Button buttonPath = (Button) findViewById(R.id.button);
        buttonPath.setOnClickListener(new ActivityRecordPathListener(this));
        dirPath = AppHelper.getStoragePath(this) + "rec/MR/";
        refreshFileList();

        // Begins the one-second refresh loop, which reposts itself after each run.
        updateProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {//RESULT_OK=-1
            return;
        }
        // For request 101 the URI path is used as it is, and the name is the text after its last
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
        // Request 102 rewrites a path containing a colon onto external storage. Example:
        // "/tree/primary:Songs/b.ogg" gives fileName "b.ogg", then p becomes 13, the colon's
        // index, and filePath becomes the external storage directory plus "/Songs/b.ogg".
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
        // The choice is only shown; playback starts when the user presses play.
        if (requestCode == 101 || requestCode == 102) {
            Toast.makeText(getApplicationContext(), "请播放" + filePath, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is released when the activity is no longer visible, so playback does not go
        // on in the background.
        if (mediaPlayer != null) mediaPlayer.release();
    }

    /**
     * Only a player that is playing is paused, and the icon switches to play first.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playButton.setImageResource(android.R.drawable.ic_media_play);
            mediaPlayer.pause();
            isPaused = true;
        }
    }

    public void startPlayback() {
        if ((filePath == null)||fileUri==null) {
            Toast.makeText(this, "请点上述文件列表或最右侧按钮选择要播放的文件", Toast.LENGTH_LONG).show();
            return;
        } else {
            // Each call discards the old player and builds a new one from fileUri, so calling this
            // again restarts the file from the beginning.
            try {
                //释放播放器
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                isPrepared = false;
                isPaused = false;
                mediaPlayer = new MediaPlayer();
                // setDataSource and the prepareAsync call that follows may throw the exceptions
                // caught below. The listeners are attached after prepareAsync, and their callbacks
                // arrive through the main looper only after this method returns.
                mediaPlayer.setDataSource(context, fileUri);
                //异步准备
                mediaPlayer.prepareAsync();
                //mediaPlayer.setOnCompletionListener设定播放结束时触发的事件。当调用该方法设定触发事件，当音乐播放完毕时，会触发这段代码
                //mediaPlayer.setOnPreparedListener设定准备就绪时触发的事件。异步准备(prepareAsync)返回时，调用此段代码
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts as soon as preparation ends; the flags and icon then
                        // mark the player as running, and the title shows its length in whole
                        // seconds.
                        mediaPlayer.start();
                        isPrepared = true;
                        isPaused = false;
                        playButton.setImageResource(android.R.drawable.ic_media_pause);
                        titleView.setText(fileName+"总长:" + (mp.getDuration() / 1000) + "s");

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end of the file the player is released and the field cleared, so
                        // the next updateProgress tick finds null and resets the controls through
                        // stopPlayback.
                        isPrepared = false;
                        isPaused = false;
                        playButton.setImageResource(android.R.drawable.ic_media_play);
                        mp.release();
                        mediaPlayer = null;
                    }
                });
            } catch (IllegalStateException | IOException e) {
                // Errors from setDataSource or prepareAsync are reported, and stopPlayback
                // releases the half-built player and resets the flags.
                e.printStackTrace();
                Toast.makeText(this, "PlayError:" + e.getMessage(), Toast.LENGTH_LONG).show();
                stopPlayback();
            }
        }
    }

    /**
     * The icon is reset first so it shows play even when there is no player; every later step
     * needs one.
     */
    public void stopPlayback() {
        playButton.setImageResource(android.R.drawable.ic_media_play);
        if (mediaPlayer == null) return;
        try {
            // stop is called only while playing, and it is wrapped because isPlaying and stop
            // throw IllegalStateException in some player states.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Release runs whether or not stop succeeded, and clearing the field marks that no player
        // exists.
        mediaPlayer.release();
        mediaPlayer = null;
        seekBar.setProgress(0);
        isPrepared = false;
        isPaused = false;
    }

    public void refreshFileList() {//显示更新输出路径下的文件列表
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout1);
        int n = linearLayout.getChildCount();
        // Keeps the first two children and rebuilds the rest; the guard keeps the removal count
        // positive.
        if(n>2) linearLayout.removeViews(2,n-2);//清除除按钮外的所有View
        File d = new File(dirPath);
        Log.d("mulu", dirPath);
        if (!d.isDirectory()) {
            return;
        }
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
            // Only names are shown here, for files and folders alike.
            textView.setText(name);
            linearLayout.addView(textView, txvParam);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A file row sets path, name and URI together and restarts playback; a folder
                    // row makes that folder the new dirPath and rebuilds the list.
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
            // With no player, each tick calls stopPlayback, which then only resets the play icon.
            if (mediaPlayer == null) {
                stopPlayback();
            } else if (!isPaused&&mediaPlayer!=null&&mediaPlayer.isPlaying()) {
                String info = fileName+"总长" + (mediaPlayer.getDuration() / 1000) +
                        "s,播" + (mediaPlayer.getCurrentPosition() / 1000) + "s.";
                titleView.setText(info);
                // A percentage on the default max of 100: 45000 ms of 180000 ms gives
                // 45000*100/180000 = 25. A zero duration throws and lands in the catch.
                seekBar.setProgress(mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted after the try, so one failing tick does not end the loop.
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
        // Clears the pending refresh and any queued messages, so the loop stops with the activity.
        handler.removeCallbacksAndMessages(null);
    }
}
