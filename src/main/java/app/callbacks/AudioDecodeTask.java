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
        this.track = activity.audioTrack;
    }

    public void run() {
        FileInputStream inputer = null;
        try {
            inputer = new FileInputStream(activity.filePath);
            inputer.skip(activity.audioInfo.getHeaderSize());
            int blockCount;
            int decodedSize;
            int blockIndex;
            int blockSize;
            int encodedSize;
            activity.validFrames = 0;
            activity.playedFrames = 0;
            blockCount = activity.audioInfo.blockMillis;
            decodedSize = blockCount * activity.audioInfo.sampleRate / 1000;
            short[] audioData = new short[decodedSize];
            byte[] blockHeader = new byte[3];
            byte[] blockData = new byte[2 * decodedSize];
            while (activity.playing && track == activity.audioTrack) {
                if (activity.paused && !activity.waveformBuilt) {
                    Thread.sleep(1000);
                    continue;
                }
                // Header: byte 0 is the number of skipped blocks, bytes 1-2 the big-endian sample count
                blockIndex = inputer.read(blockHeader, 0, 3);
                if (blockIndex < 3) {
                    break;
                }
                blockIndex = blockHeader[0] & 0x000000ff;
                blockSize = (blockHeader[1] & 0x000000ff) << 8 | blockHeader[2] & 0x000000ff;
                if (blockSize > decodedSize) {
                    break;
                }
                if (!activity.showSum && blockIndex > 0 && !activity.waveformBuilt) {
                    if (blockSize > 0) {
                        Thread.sleep(blockIndex * activity.audioInfo.blockMillis);
                    } else {
                        Thread.sleep((blockIndex + 1) * activity.audioInfo.blockMillis);
                    }
                }
                if (activity.waveformBuilt && activity.showPeaks && (blockIndex > 0 || blockSize == 0) &&
                        activity.playedFrames <= activity.lastFrame && activity.lastFrame <= activity.playedFrames + blockIndex + 1) {
                    activity.waveformBuilt = false;
                }
                activity.playedFrames = activity.playedFrames + blockIndex + 1;
                if (blockSize != 0) {
                    if (blockSize > 0) {
                        activity.validFrames++;
                        if (activity.waveformBuilt) {
                            if (activity.showPeaks) {
                                if (activity.playedFrames == activity.lastFrame) {
                                    encodedSize = blockSize * 2;
                                    if (inputer.read(blockData, 0, encodedSize) < encodedSize) {
                                        break;
                                    }
                                } else if (activity.playedFrames < activity.lastFrame) {
                                    inputer.skip(blockSize * activity.audioInfo.sampleSize);
                                    continue;
                                } else if (activity.playedFrames > activity.lastFrame) {
                                    if (activity.lastFrame < 1) activity.lastFrame = 1;// blocks count from 1
                                    activity.playedFrames = 0;
                                    activity.validFrames = 0;
                                    inputer.close();
                                    inputer = new FileInputStream(activity.filePath);
                                    inputer.skip(activity.audioInfo.getHeaderSize());
                                    continue;
                                }
                            } else {
                                if (activity.validFrames == activity.startOffset) {
                                    encodedSize = blockSize * 2;
                                    if (inputer.read(blockData, 0, encodedSize) < encodedSize) {
                                        break;
                                    }
                                } else if (activity.validFrames < activity.startOffset) {
                                    inputer.skip(blockSize * activity.audioInfo.sampleSize);
                                    continue;
                                } else if (activity.validFrames > activity.startOffset) {
                                    if (activity.startOffset < 1) activity.startOffset = 1;
                                    activity.validFrames = 0;
                                    activity.playedFrames = 0;
                                    inputer.close();
                                    inputer = new FileInputStream(activity.filePath);
                                    inputer.skip(activity.audioInfo.getHeaderSize());
                                    continue;
                                }
                            }
                        } else {
                            encodedSize = blockSize * 2;
                            if (inputer.read(blockData, 0, encodedSize) < encodedSize) {
                                break;
                            }
                        }
                        for (encodedSize = 0; encodedSize < blockSize; encodedSize++) {
                            audioData[encodedSize] = (short) ((blockData[encodedSize * 2] & 0x00ff) << 8 | blockData[encodedSize * 2 + 1] & 0x00ff);
                        }
                        if (activity.dilvValue > 0) {
                            int positiveSum = 0;
                            int negativeSum = 0;
                            for (blockCount = 0; blockCount < blockSize; blockCount++) {
                                if (audioData[blockCount] > 0) {
                                    positiveSum += audioData[blockCount];
                                } else {
                                    negativeSum += audioData[blockCount];
                                }
                            }
                            // Skip blocks whose average amplitude stays below the threshold
                            if (positiveSum / blockSize < activity.dilvValue && activity.dilvValue > -negativeSum / blockSize) {
                                if (activity.waveformBuilt) {
                                    if (activity.showPeaks) {
                                        if (activity.playedFrames == activity.lastFrame) {
                                            activity.waveformBuilt = false;
                                        }
                                    } else if (activity.validFrames == activity.startOffset) {
                                        activity.waveformBuilt = false;
                                    }
                                }
                                continue;
                            }
                        }
                        synchronized (AudioPlayActivity.getTrackLock(activity)) {
                            track.write(audioData, 0, blockSize);
                        }
                    }
                    if ((!activity.waveformBuilt && activity.playedFrames % activity.gridSpacing == 0) ||
                            (activity.waveformBuilt && (activity.showPeaks ? activity.playedFrames == activity.lastFrame : activity.validFrames == activity.startOffset))) {
                        if (activity.waveformBuilt) {
                            activity.waveformBuilt = false;
                        }
                        System.arraycopy(audioData, 0, activity.sampleBuffer, 0, decodedSize);
                        Message msg = Message.obtain();
                        msg.what = 103;
                        AudioPlayActivity.getHandler(activity).sendMessage(msg);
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
        if (track != activity.audioTrack) return;
        Message msg = Message.obtain();
        msg.what = 101;
        AudioPlayActivity.getHandler(activity).sendMessage(msg);
    }
}
