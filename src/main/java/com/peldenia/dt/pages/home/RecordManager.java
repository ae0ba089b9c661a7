/*
 * A process-wide singleton that owns one MediaRecorder and one MediaPlayer for voice clips, and
 * switches playback between loudspeaker and earpiece. startRecord writes AMR_NB audio to a path
 * and replaces any file already there; stopRecord keeps the file, while cancelRecord deletes it;
 * both release the recorder. startPlay plays a file and reports completion to the registered
 * OnAudioCompleteListener. changeToMode uses a proximity reading to choose the earpiece or speaker
 * during playback. It turns the screen off near the ear with a wake lock, and skips switching
 * while EarphoneReciever reports a plugged headset.
 */
package com.peldenia.dt.pages.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.peldenia.dt.DTApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 使用单例模式
 *
 */
public class RecordManager implements RecordControlListener {

    private static final String TAG = RecordManager.class.getSimpleName();
    /**
     * volatile, so the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile RecordManager mRecordManager; // 单例
    /**
     * Default sampling rate; startRecord uses 11025 instead on Android 6.0 and later.
     */
    private static int SAMPLE_RATE_IN_HZ = 44100; // 音频采样率

    /**
     * Set true only after start() succeeds; cleared by stop, by cancel and by a failed setup.
     * getAmplitude reads it.
     */
    private static AtomicBoolean isRecord = new AtomicBoolean(false);
    /**
     * Path of the current recording, kept so cancelRecord can delete that file.
     */
    private static String mRecorderPath;
    private AudioManager audioManager;
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    private RecordManager.OnAudioCompleteListener listener;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * The new instance gets its system services before it is stored in the field, so no caller
     * ever receives one without audioManager or powerManager.
     */
    public static RecordManager getInstance() {

        if (mRecordManager == null) {
            synchronized (RecordManager.class) {
                if (mRecordManager == null) {
                    RecordManager instance = new RecordManager();
                    instance.initPowerManager();
                    instance.initAudioManager();
                    mRecordManager = instance;
                }
            }
        }
        return mRecordManager;
    }


    public void initPowerManager() {
        if (powerManager == null) {
            // The service comes from the application's base context, so the singleton holds no
            // Activity.
            powerManager = (PowerManager) DTApplication.getInstance().getBaseContext().getSystemService(android.content.Context.POWER_SERVICE);
        }
    }

    private void initAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) DTApplication.getInstance().getBaseContext().getSystemService(android.content.Context.AUDIO_SERVICE);
        }
    }

    /**
     * Last headset state from ACTION_HEADSET_PLUG broadcasts. It is -1 until the first one
     * arrives, and 1 (plugged in) blocks earpiece and speaker switching.
     */
    private int earphoneState = -1;
    private EarphoneReciever receiver;

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current state at
     * once. Each call makes a new receiver and overwrites the old reference; pair it with
     * unregistEarphoneReceiver on the same context.
     */
    public void registEarphoneReceiver(Context context) {
        receiver = new EarphoneReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(receiver, filter);
    }

    public void unregistEarphoneReceiver(Context context) {
        // The null check makes extra calls a no-op.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void initRecorder(String recorderPath) {
    }


    private void setAudioRecordPermission(MediaRecorder mMediaRecorder) {
        boolean isBlocked = false;
        try {
            Field audioRecordPermissionField = mMediaRecorder.getClass().getDeclaredField("mAudioRecordPermission");
            Log.d(TAG, "获取录音权限" + audioRecordPermissionField);
            if (audioRecordPermissionField != null) {
                audioRecordPermissionField.setAccessible(true);
                Object audioRecordPermissionObject = audioRecordPermissionField.get(mMediaRecorder);
                Log.d(TAG, "audioRecordPermission" + audioRecordPermissionObject);
                if (audioRecordPermissionObject != null) {
                    Field fIsAudioRecordBlocked = audioRecordPermissionObject.getClass().getField("isAudioRecordBlocked");
                    if (fIsAudioRecordBlocked != null) {
                        isBlocked = fIsAudioRecordBlocked.getBoolean(audioRecordPermissionObject);
                    }
                    Log.d(TAG, "isBlocked" + isBlocked);
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void startRecord(String recorderPath) {

        Log.d(TAG, "START RECORDING ...");
        mRecorderPath = recorderPath;
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.reset();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
            // This overrides the rate set just above, so API 23 and later record at 11025 and
            // older releases at 44100.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                //android 6.0以上设置采样率为11025
                mMediaRecorder.setAudioSamplingRate(11025);
            }
            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what,
                                    int extra) {
                    String output;
                    // Only logs. A what value of 1 is printed as the unknown-error name and any
                    // other value as its number.
                    switch (what) {
                        case 1:
                            output = "MEDIA_RECORDER_ERROR_UNKNOWN";
                            break;
                        default:
                            output = Integer.toString(what);
                            break;
                    }
                    Log.e(TAG, String.format("MediaRecorder error occured: %s,%d", output,
                            extra));
                }
            });
        } else {
            // A recorder left from an earlier run is stopped, reset and configured again before reuse.
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setAudioSamplingRate(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? 11025 : SAMPLE_RATE_IN_HZ);
        }
        try {
            // Any file already at the path is removed before the new recording is written there.
            deleteRecord(recorderPath);
            mMediaRecorder.setOutputFile(recorderPath);
            mMediaRecorder.prepare();//如果录音失败，请检查路径是否存在或者权限问题
            mMediaRecorder.start();
            isRecord.set(true);
        } catch (IllegalStateException e) {
            Log.i("voice", "IllegalStateException thrown while trying to record a greeting");
            // On failure the recorder is released and cleared, so the next startRecord builds a
            // fresh one, and isRecord stays false so getAmplitude returns 0.
            isRecord.set(false);
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (IOException e) {
            Log.i("voice", "IOException thrown while trying to record a greeting");
            isRecord.set(false);
            mMediaRecorder.release();
            mMediaRecorder = null;

        }

    }

    @Override
    public void cancelRecord() {
        Log.d(TAG, "CANCEL RECORDING ...");
        if (mMediaRecorder != null) {
            // stop() can throw, for example when almost nothing was recorded. The finally block
            // still releases the recorder, deletes the file and clears the flag.
            try {
                mMediaRecorder.stop();

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                mMediaRecorder.release();
                deleteRecord(mRecorderPath);
                mMediaRecorder = null;
                isRecord.set(false);

            }
        }
    }

    @Override
    public void stopRecord() {
        Log.d(TAG, "STOP RECORDING ...");
        if (mMediaRecorder != null) {
            // The flag is cleared before stopping, so getAmplitude returns 0 at once. The recorder
            // is released even if stop() throws, and the file is kept.
            isRecord.set(false);
            try {
                mMediaRecorder.stop();

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                mMediaRecorder.release();
                mMediaRecorder = null;

            }
        }
    }

    @Override
    public void deleteRecord(String recorderPath) {
        File recordFile = new File(recorderPath);
        // A missing file is a no-op, and the result of delete() is ignored.
        if (recordFile.exists()) {
            recordFile.delete();
        }
    }

    @Override
    public void startPlay(final String recorderPath) {
        Log.d(TAG, "START PLAYING ...");
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        // Acts as a toggle: if something is already playing, this call stops it and does not start
        // recorderPath. Otherwise the player is reset, given the source, prepared and started, and
        // an IOException is only logged.
        if (!mMediaPlayer.isPlaying()) {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(recorderPath);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // The listener captures recorderPath, so the callback reports the file that
                // finished, not a later one.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (listener != null) {
                            listener.onAudioComplete(recorderPath);
                        }
                    }

                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mMediaPlayer.stop();
        }
    }

    @Override
    public void stopPlay() {
        Log.d(TAG, "STOP PLAYING ...");
        // The player is released and cleared, so the next startPlay creates a new one.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 获取声音振幅
     */
    public double getAmplitude() {

        // Returns 0 unless a recorder exists and isRecord is true; otherwise it returns the peak
        // amplitude since the last call.
        return mMediaRecorder != null && mRecordManager.isRecording() ? mMediaRecorder.getMaxAmplitude() : 0;
    }

    private void setScreenOff() {
        // The proximity lock turns the screen off while something is near the sensor. It is
        // created once and reused until setScreenOn clears it.
        if (wakeLock == null)
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        wakeLock.acquire();
    }

    private void setScreenOn() {
        if (wakeLock != null) {
            // Turning off reference counting lets a single release drop the lock, however many
            // times setScreenOff acquired it.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void changeToEarpieceMode() {
        // 插着耳机时不切换
        if (1 == earphoneState) return;

        audioManager.setSpeakerphoneOn(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        } else {
            // Below Honeycomb the music stream is set to the ring stream's maximum.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        }
        setScreenOff();
    }

    public void changeToSpeakerMode() {
        // The screen comes back on even with a headset plugged in; only the speaker change is
        // skipped.
        setScreenOn();
        if (1 == earphoneState) return;
        audioManager.setSpeakerphoneOn(true);
    }

    public void changeToMode(float mSensorDistance, float maximumRange) {
        // During playback, a distance equal to the sensor's maximum range means nothing is near.
        // For example, with range 5.0, a reading of 5.0 selects the speaker and 0.0 selects the
        // earpiece. When nothing is playing, the speaker is always used.
        if (isPlaying()) {
            if (mSensorDistance == maximumRange) {
                changeToSpeakerMode();
            } else {
                changeToEarpieceMode();
            }
        } else {
            changeToSpeakerMode();
        }
    }

    public void raiseVolume(){
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Raises the volume one step and shows the system volume UI, only while below the maximum;
        // lowerVolume does the same only while above 0.
        if(currVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    public void lowerVolume(){
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(currVolume > 0){
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    public MediaRecorder getMediaRecorder() {
        // Creates a bare, unconfigured recorder only when none exists; startRecord then sees it as
        // non-null and takes its reuse branch.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();

        }
        return mMediaRecorder;
    }

    public MediaPlayer getMediaPlayer() {
        // Creates a plain player only when none exists; startPlay will reuse it.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    public boolean isRecording() {
        return isRecord.get();
    }

    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * 监听录音完成回调
     */
    public void setOnAudioCompleteListener(RecordManager.OnAudioCompleteListener listener) {
        // Only one listener is held, so a new one replaces the last. The completion callback set
        // in startPlay uses it.
        this.listener = listener;
    }

    /**
     * 移除监听录音完成回调
     */
    public void removeOnAudioCompleteListener() {
        this.listener = null;
    }

    /**
     * OnAudioCompleteListener回调
     */
    public interface OnAudioCompleteListener {

        /**
         * Receives the path of the file that finished playing.
         */
        public void onAudioComplete(String recorderPath);
    }

    /**
     * An inner class, so it can write the manager's earphoneState field.
     */
    public class EarphoneReciever extends BroadcastReceiver {
        private final String TAG = getClass().getSimpleName();
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
                // The "state" extra falls back to -1 when it is absent.
                int state = intent.getIntExtra("state", -1);
                earphoneState = state;
            }

        }
    }

}
