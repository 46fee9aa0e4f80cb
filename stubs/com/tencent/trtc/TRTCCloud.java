// Stand-in for the Tencent TRTC SDK's voice room client (the SDK, 13.2.0.20058, is served, but it is native
// and needs its media server, which can't be had here). No audio is captured or sent and no other user is ever
// seen: entering a room reports onEnterRoom, volume evaluation reports the local user at volume 0, and leaving
// reports onExitRoom(0). Callbacks run on the main thread.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.device.TXDeviceManager;

import java.util.ArrayList;

public class TRTCCloud {
    private static TRTCCloud instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private int volumeInterval;
    public boolean localAudioStarted;
    public boolean localAudioMuted;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.uptimeMillis();
        this.params = params;
        handler.post(() -> {
            if (listener != null) {
                listener.onEnterRoom(Math.max(1, SystemClock.uptimeMillis() - start));
            }
        });
        enableAudioVolumeEvaluation(volumeInterval);
    }

    // reports the local user's volume every volumeInterval ms while in a room
    private final Runnable volumeReport = new Runnable() {
        @Override
        public void run() {
            if (params == null || volumeInterval <= 0) {
                return;
            }
            if (listener != null) {
                TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
                info.userId = params.userId;
                ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
                volumes.add(info);
                listener.onUserVoiceVolume(volumes, 0);
            }
            handler.postDelayed(this, volumeInterval);
        }
    };

    public void enableAudioVolumeEvaluation(int intervalMs) {
        volumeInterval = intervalMs;
        handler.removeCallbacks(volumeReport);
        if (params != null && intervalMs > 0) {
            handler.postDelayed(volumeReport, intervalMs);
        }
    }

    public void startLocalAudio(int quality) {
        localAudioStarted = true;
    }

    public void stopLocalAudio() {
        localAudioStarted = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void exitRoom() {
        params = null;
        handler.removeCallbacks(volumeReport);
        handler.post(() -> {
            if (listener != null) {
                listener.onExitRoom(0);
            }
        });
    }
}
