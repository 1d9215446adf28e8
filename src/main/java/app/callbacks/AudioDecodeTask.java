/*
 * Plays a block-encoded audio file on a worker thread. After the file header, each block is a
 * 3-byte header followed by big-endian 16-bit samples. It writes them to the AudioTrack captured
 * at construction and keeps AudioPlayActivity's playedBlocks and playedKeptBlocks counters
 * current. The forward and rewind listeners request a seek through seekBlock or seekKeptBlock plus
 * seekPending, and this loop carries it out by skipping ahead or reopening the file from the
 * start. Every drawInterval blocks, or when a seek lands, it copies the block into sampleBuffer
 * and posts message 103; it posts 101 when it ends while its track is still current.
 */
package app.callbacks;

import android.media.AudioTrack;
import android.os.Message;

import cn.elrenia.tingyin.AudioPlayActivity;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioDecodeTask implements Runnable {
    public final AudioPlayActivity activity;
    public final AudioTrack track;// the track this playback was started with

    public AudioDecodeTask(AudioPlayActivity activity) {
        this.activity = activity;
        // Holding the track fixed lets the loop and the final message notice when the activity
        // swaps in a new AudioTrack.
        this.track = activity.audioTrack;
    }

    public void run() {
        FileInputStream inputer = null;
        try {
            inputer = new FileInputStream(activity.filePath);
            inputer.skip(activity.audioInfo.getHeaderSize());
            int decodedSize;
            int skipped;
            int sampleCount;
            int byteCount;
            activity.playedKeptBlocks = 0;
            activity.playedBlocks = 0;
            // Samples per block: blockMillis 100 at sampleRate 8000 gives 800 samples, so
            // blockData needs 1600 bytes.
            decodedSize = activity.audioInfo.blockMillis * activity.audioInfo.sampleRate / 1000;
            short[] audioData = new short[decodedSize];
            byte[] blockHeader = new byte[3];
            byte[] blockData = new byte[2 * decodedSize];
            while (activity.playing && track == activity.audioTrack) {
                // While paused it polls once a second, but a pending seek is still processed.
                if (activity.paused && !activity.seekPending) {
                    Thread.sleep(1000);
                    continue;
                }
                // Header: byte 0 is the number of skipped blocks, bytes 1-2 the big-endian sample count
                if (inputer.read(blockHeader, 0, 3) < 3) {
                    break;
                }
                // Masking gives unsigned values, so skipped is 0 to 255 and sampleCount is 0 to
                // 65535; bytes 0x03 0x20 give 800 samples.
                skipped = blockHeader[0] & 0x000000ff;
                sampleCount = (blockHeader[1] & 0x000000ff) << 8 | blockHeader[2] & 0x000000ff;
                // A count beyond the buffer size cannot be decoded into audioData, so it ends
                // playback.
                if (sampleCount > decodedSize) {
                    break;
                }
                // Without showSum, skipped blocks are played as silence by sleeping, and an empty
                // block also counts itself: with blockMillis 100 and skipped 2 the wait is 200 ms,
                // or 300 ms when sampleCount is 0.
                if (!activity.showSum && skipped > 0 && !activity.seekPending) {
                    if (sampleCount > 0) {
                        Thread.sleep(skipped * activity.audioInfo.blockMillis);
                    } else {
                        Thread.sleep((skipped + 1) * activity.audioInfo.blockMillis);
                    }
                }
                // In peaks mode a target that falls inside the skipped gap has no samples to land
                // on, so the seek counts as done.
                if (activity.seekPending && activity.showPeaks && (skipped > 0 || sampleCount == 0) &&
                        activity.playedBlocks <= activity.seekBlock && activity.seekBlock <= activity.playedBlocks + skipped + 1) {
                    activity.seekPending = false;
                }
                // playedBlocks counts every block including skipped ones, while playedKeptBlocks
                // counts only blocks that carry samples.
                activity.playedBlocks = activity.playedBlocks + skipped + 1;
                if (sampleCount != 0) {
                    if (sampleCount > 0) {
                        activity.playedKeptBlocks++;
                        // During a seek, a block before the target is skipped unread and the
                        // target block is decoded; a block past the target means going back.
                        if (activity.seekPending) {
                            if (activity.showPeaks) {
                                if (activity.playedBlocks == activity.seekBlock) {
                                    byteCount = sampleCount * 2;
                                    if (inputer.read(blockData, 0, byteCount) < byteCount) {
                                        break;
                                    }
                                } else if (activity.playedBlocks < activity.seekBlock) {
                                    inputer.skip(sampleCount * activity.audioInfo.sampleSize);
                                    continue;
                                } else if (activity.playedBlocks > activity.seekBlock) {
                                    if (activity.seekBlock < 1) activity.seekBlock = 1;// blocks count from 1
                                    activity.playedBlocks = 0;
                                    activity.playedKeptBlocks = 0;
                                    inputer.close();
                                    inputer = new FileInputStream(activity.filePath);
                                    inputer.skip(activity.audioInfo.getHeaderSize());
                                    continue;
                                }
                            } else {
                                if (activity.playedKeptBlocks == activity.seekKeptBlock) {
                                    byteCount = sampleCount * 2;
                                    if (inputer.read(blockData, 0, byteCount) < byteCount) {
                                        break;
                                    }
                                } else if (activity.playedKeptBlocks < activity.seekKeptBlock) {
                                    inputer.skip(sampleCount * activity.audioInfo.sampleSize);
                                    continue;
                                } else if (activity.playedKeptBlocks > activity.seekKeptBlock) {
                                    if (activity.seekKeptBlock < 1) activity.seekKeptBlock = 1;
                                    activity.playedKeptBlocks = 0;
                                    activity.playedBlocks = 0;
                                    inputer.close();
                                    inputer = new FileInputStream(activity.filePath);
                                    inputer.skip(activity.audioInfo.getHeaderSize());
                                    continue;
                                }
                            }
                        } else {
                            byteCount = sampleCount * 2;
                            if (inputer.read(blockData, 0, byteCount) < byteCount) {
                                break;
                            }
                        }
                        // Combines each byte pair big-endian, so 0x01 0x02 becomes 258.
                        for (int i = 0; i < sampleCount; i++) {
                            audioData[i] = (short) ((blockData[i * 2] & 0x00ff) << 8 | blockData[i * 2 + 1] & 0x00ff);
                        }
                        if (activity.dilvValue > 0) {
                            // Both averages use integer division over sampleCount. With dilvValue
                            // 10, sums of 4000 and -4000 over 800 samples give 5 and 5, so the
                            // block is dropped; a dropped seek target still completes the seek.
                            int positiveSum = 0;
                            int negativeSum = 0;
                            for (int i = 0; i < sampleCount; i++) {
                                if (audioData[i] > 0) {
                                    positiveSum += audioData[i];
                                } else {
                                    negativeSum += audioData[i];
                                }
                            }
                            // Skip blocks whose average amplitude stays below the threshold
                            if (positiveSum / sampleCount < activity.dilvValue && activity.dilvValue > -negativeSum / sampleCount) {
                                if (activity.seekPending) {
                                    if (activity.showPeaks) {
                                        if (activity.playedBlocks == activity.seekBlock) {
                                            activity.seekPending = false;
                                        }
                                    } else if (activity.playedKeptBlocks == activity.seekKeptBlock) {
                                        activity.seekPending = false;
                                    }
                                }
                                continue;
                            }
                        }
                        synchronized (activity.trackLock) {// the lock createAudioTrack holds
                            track.write(audioData, 0, sampleCount);
                        }
                    }
                    // With drawInterval 5 the waveform is refreshed at blocks 5, 10, 15 and so on;
                    // a drawInterval of 0 makes the modulo throw, and the catch below turns that
                    // into the end of playback.
                    if ((!activity.seekPending && activity.playedBlocks % activity.drawInterval == 0) ||
                            (activity.seekPending && (activity.showPeaks ? activity.playedBlocks == activity.seekBlock : activity.playedKeptBlocks == activity.seekKeptBlock))) {
                        if (activity.seekPending) {
                            activity.seekPending = false;
                        }
                        // The whole buffer is copied, so entries past sampleCount still hold
                        // samples from an earlier block.
                        System.arraycopy(audioData, 0, activity.sampleBuffer, 0, decodedSize);
                        Message msg = Message.obtain();
                        msg.what = 103;
                        activity.uiHandler.sendMessage(msg);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inputer != null) {
            try {
                inputer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A task whose track was replaced exits silently, so only the task playing the current
        // track posts end message 101.
        if (track != activity.audioTrack) return;
        Message msg = Message.obtain();
        msg.what = 101;
        activity.uiHandler.sendMessage(msg);
    }
}
