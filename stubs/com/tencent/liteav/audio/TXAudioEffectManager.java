// Stand-in for the Tencent LiteAV audio effect manager (part of the TRTC SDK: native, needs its media server).
// Keeps the chosen voice changer; there is no audio to change.
package com.tencent.liteav.audio;

public class TXAudioEffectManager {
    public enum TXVoiceChangerType {
        TXVoiceChangerType_0, TXVoiceChangerType_1, TXVoiceChangerType_2, TXVoiceChangerType_3,
        TXVoiceChangerType_4, TXVoiceChangerType_5, TXVoiceChangerType_6, TXVoiceChangerType_7,
        TXVoiceChangerType_8, TXVoiceChangerType_9, TXVoiceChangerType_10, TXVoiceChangerType_11
    }

    public TXVoiceChangerType voiceChangerType = TXVoiceChangerType.TXVoiceChangerType_0;

    public void setVoiceChangerType(TXVoiceChangerType type) {
        voiceChangerType = type;
    }
}
