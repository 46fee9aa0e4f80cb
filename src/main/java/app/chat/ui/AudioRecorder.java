/*
 * Keeps one MediaRecorder and one MediaPlayer behind a shared static instance, recording from the
 * microphone as AAC in an MPEG-4 file and playing audio from a path. Starting a recording stops
 * playback and any earlier recording, which is reported to its old callback; starting playback
 * stops only earlier playback. While either is active, run reposts itself on MainHandler every 200
 * ms.
 */
package app.chat.ui;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.valbenix.norbezo.model.DKFile;

/**
 * Records voice clips into new sound files and plays audio files, one of each at a time.
 * Callbacks arrive on the main thread; while busy it reports the level or progress every 200 ms.
 */
public class AudioRecorder implements Runnable, MediaPlayer.OnCompletionListener {
    public interface AudioRecordCallback {
        void onRecordFinished(Boolean success, DKFile file);

        void onVolumeChanged(double db);
    }

    public interface AudioPlayCallback {
        void onFinish(Boolean isSuccess);

        /**
         * Fraction of the clip played, 0 to 1.
         */
        void onProgress(double percent);
    }

    /**
     * All callers share this one object; its fields hold the state of the single recording and the
     * single playback.
     */
    public static AudioRecorder instance = new AudioRecorder();

    public MediaRecorder mediaRecorder;
    public DKFile file;
    public AudioRecordCallback recordCallback;
    public long recordStart;
    public MediaPlayer mediaPlayer;
    public AudioPlayCallback playCallback;

    /**
     * from is the DKFile source folder, "message" or "subject".
     */
    public void startRecord(String from, AudioRecordCallback callback) {
        stop();
        recordCallback = callback;
        // Each recording gets a new file named by AppUtils.generateTimestampId, and its parent
        // folder is created before MediaRecorder opens the path.
        file = new DKFile(DKFile.TypeSound, from, DKFile.QualityHigh, AppUtils.generateTimestampId(), "m4a");
        file.createParentDirectory();
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getRealPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            callback.onRecordFinished(false, null);
            return;
        }
        // recordStart uses uptimeMillis, the same clock stopRecord reads for the duration.
        recordStart = SystemClock.uptimeMillis();
        tick();
    }

    /**
     * Reports the file with its duration in seconds; a failed or empty recording reports
     * (false, null).
     */
    public void stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        // MediaRecorder.stop throws a RuntimeException when nothing valid was recorded, for
        // example when it is stopped right after start; that marks the recording as failed.
        boolean success = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            success = false;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        // The duration is in whole seconds and truncated, so 2,999 ms gives 2.
        file.setDuration((int) ((SystemClock.uptimeMillis() - recordStart) / 1000));
        recordCallback.onRecordFinished(success, success ? file : null);
    }

    public void play(String path, AudioPlayCallback callback) {
        stopPlay();
        playCallback = callback;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // stopPlay releases the player that failed, so run stops rescheduling itself.
            stopPlay();
            callback.onFinish(false);
            return;
        }
        tick();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The player is released before the callback runs, so the callback may start another clip.
        stopPlay();
        playCallback.onFinish(true);
    }

    /**
     * Stops without calling back.
     */
    public void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void stop() {
        stopPlay();
        // Playback stops first; stopRecord then reports any unfinished recording to its callback.
        stopRecord();
    }

    public void tick() {
        // Removing before posting keeps a single pending run, even when tick is called while a
        // loop is already going.
        MainHandler.instance.handler.removeCallbacks(this);
        MainHandler.instance.handler.post(this);
    }

    @Override
    public void run() {
        if (mediaRecorder != null) {
            int amplitude = mediaRecorder.getMaxAmplitude();
            // The peak amplitude since the last call becomes decibels: 1000 gives 20·log10(1000) =
            // 60, while 0 or 1 gives 0.
            recordCallback.onVolumeChanged(amplitude > 1 ? 20 * Math.log10(amplitude) : 0);
        }
        if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
            // For example, 1500 ms of a 3000 ms clip gives 0.5; a duration of 0 or less skips the
            // report.
            playCallback.onProgress((double) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration());
        }
        // The loop ends on its own once both the recorder and the player are released.
        if (mediaRecorder != null || mediaPlayer != null) {
            MainHandler.instance.handler.postDelayed(this, 200);
        }
    }
}
