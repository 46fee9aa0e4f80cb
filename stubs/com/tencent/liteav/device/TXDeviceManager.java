// Stand-in for the Tencent LiteAV device manager (part of the TRTC SDK: native, needs its media server).
// Keeps the chosen audio route; there is no audio device.
package com.tencent.liteav.device;

public class TXDeviceManager {
    public enum TXAudioRoute {
        TXAudioRouteSpeakerphone, TXAudioRouteEarpiece
    }

    public TXAudioRoute audioRoute = TXAudioRoute.TXAudioRouteSpeakerphone;

    public void setAudioRoute(TXAudioRoute route) {
        audioRoute = route;
    }
}
