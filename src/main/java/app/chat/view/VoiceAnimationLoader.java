/*
 * A Runnable that loads the animated voice drawable into the holder's voiceIcon with Glide, using
 * the right-side animation for the user's own messages (isSelf 1) and the left-side one for
 * others.
 */
package app.chat.view;

import com.valbenix.norbezo.R;

/**
 * @Description: UI线程, 在VoiceMessageHolder中使用
 */
public class VoiceAnimationLoader implements Runnable{

    public final VoiceMessageHolder holder;

    public VoiceAnimationLoader(VoiceMessageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.message.getIsSelf() == 1) {
            com.bumptech.glide.Glide.with(this.holder.activity)
                    .load(R.drawable.animation_voice_right)
                    .into(this.holder.voiceIcon);
        } else {
            com.bumptech.glide.Glide.with(this.holder.activity)
                    .load(R.drawable.animation_voice_left)
                    .into(this.holder.voiceIcon);
        }
    }
}
