/*
 * A Runnable that puts a still voice icon on the holder's voiceIcon, using the _sel drawable for
 * the user's own messages (isSelf 1) and the plain one otherwise.
 */
package app.chat.view;

import com.valbenix.norbezo.R;

public class StaticVoiceIconSetter implements Runnable {

    public final VoiceMessageHolder holder;


    public StaticVoiceIconSetter(VoiceMessageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.message.getIsSelf() == 1) {
            holder.voiceIcon.setImageResource(R.drawable.ico_yuyinbofang_sel);
        } else {
            holder.voiceIcon.setImageResource(R.drawable.ico_yuyinbofang);
        }
    }
}
