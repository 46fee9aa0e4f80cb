/*
 * Binds each DKSubject of the given list into a reused SubjectHolder. bind stores the subject in
 * the row's tag, and the row click listener reads it back at tap time. In the same way, the voice
 * view's tag carries the DKFile that its click handler plays or first downloads. The list is kept
 * by reference, and every count and bind reads it directly.
 */
package d.i.a.subject;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.subject.SubjectDetailActivity;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKSubject;
import com.valbenix.norbezo.model.DKUser;

import app.chat.ui.AppUtils;
import app.chat.ui.AudioRecorder;
import app.chat.ui.FileImageLoader;
import app.chat.ui.MainHandler;
import base.util.ViewUtil;
import chat.service.ActivityNavigator;
import chat.service.CosFileTransfer;
import chat.service.UserManager;
import d.i.a.callback.FileCallback;

import java.util.Arrays;
import java.util.List;

/**
 * One row per post; a tap opens the post's detail.
 */
public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.SubjectHolder> {

    /**
     * A post (item_subject): author, time, text, up to four images, voice, bonus and the counts.
     * Tapping the voice plays it, fetching it from the file store first when it is not here.
     */
    public static class SubjectHolder extends RecyclerView.ViewHolder {
        public final ImageView avatarView;
        public final TextView nameText, timeText, contentText, soundText, bonusText, commentText, praiseText;
        /**
         * Slots in index order, matched to images 0 to 3; a fifth image onward is never shown.
         */
        public final List<ImageView> imageViews;

        public SubjectHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.subject_avatar);
            nameText = view.findViewById(R.id.subject_name);
            timeText = view.findViewById(R.id.subject_time);
            contentText = view.findViewById(R.id.subject_content);
            soundText = view.findViewById(R.id.subject_sound);
            bonusText = view.findViewById(R.id.subject_bonus);
            commentText = view.findViewById(R.id.subject_comments);
            praiseText = view.findViewById(R.id.subject_praise);
            imageViews = Arrays.asList((ImageView) view.findViewById(R.id.subject_image1), view.findViewById(R.id.subject_image2),
                    view.findViewById(R.id.subject_image3), view.findViewById(R.id.subject_image4));
            soundText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time because holders are reused; the tag is the sound of the
                    // post bound last.
                    final DKFile sound = (DKFile) v.getTag();
                    // The local path is resolved from the stored path on every tap, then checked
                    // for an existing file.
                    sound.setRealPath(AppUtils.resolvePath(sound.getPath()));
                    if (ViewUtil.exists(sound.getRealPath())) {
                        play(sound);
                        return;
                    }
                    // Download only when no local file exists; any nonzero code ends silently with
                    // nothing played.
                    CosFileTransfer.getInstance().download(sound, new FileCallback() {
                        @Override
                        public void onComplete(DKFile file, int code, String msg) {
                            if (code == 0) {
                                // Posted to the main thread because the download reports on its
                                // own callback path.
                                MainHandler.instance.handler.post(() -> play(sound));
                            }
                        }
                    });
                }
            });
        }

        public void play(DKFile sound) {
            // Both callbacks are empty, so neither playback failure nor progress reaches the row.
            AudioRecorder.instance.play(sound.getRealPath(), new AudioRecorder.AudioPlayCallback() {
                @Override
                public void onFinish(Boolean isSuccess) {
                }

                @Override
                public void onProgress(double percent) {
                }
            });
        }

        public void bind(DKSubject subject) {
            // Read by the click listener set in onCreateViewHolder to open this post.
            itemView.setTag(subject);
            DKUser user = UserManager.getInstance().getUser(subject.getFid());
            // Without the author's info, the name is cleared and a gray avatar is set, so a reused
            // row does not keep the previous author.
            if (user != null && user.fetchInfo() != null) {
                nameText.setText(user.fetchInfo().getNickName());
                FileImageLoader.loadAvatar(user, avatarView);
            } else {
                nameText.setText("");
                avatarView.setImageResource(R.drawable.avatar_gray_180);
            }
            timeText.setText(ViewUtil.formatTime(subject.getCtime()));
            contentText.setText(subject.getContent());
            contentText.setVisibility(AppUtils.isEmpty(subject.getContent()) ? View.GONE : View.VISIBLE);

            List<DKFile> images = subject.getImages();
            // For example, two images show slots 0 and 1 and set slots 2 and 3 INVISIBLE. A null
            // or empty list sets all four to GONE.
            for (int i = 0; i < imageViews.size(); i++) {
                ImageView imageView = imageViews.get(i);
                if (images != null && i < images.size()) {
                    imageView.setVisibility(View.VISIBLE);
                    FileImageLoader.loadImageWithPlaceholder(imageView, images.get(i), "high", FileImageLoader.defaultImage, null, 0);
                } else {
                    // INVISIBLE keeps the filled slots at their width.
                    imageView.setVisibility(images != null && images.size() > 0 ? View.INVISIBLE : View.GONE);
                }
            }

            DKFile sound = subject.getSound();
            // Set even when null, so the tap handler never sees a sound left over from an earlier
            // post.
            soundText.setTag(sound);
            soundText.setVisibility(sound != null ? View.VISIBLE : View.GONE);
            if (sound != null) {
                // The duration is split into minutes and seconds; 75 gives "语音 01:15".
                soundText.setText(String.format("语音 %02d:%02d", sound.getDuration() / 60, sound.getDuration() % 60));
            }
            bonusText.setVisibility(subject.getBonus() != null ? View.VISIBLE : View.GONE);
            if (subject.getBonus() != null) {
                bonusText.setText(String.format("红包 共%d神秘值 数量%d个", subject.getBonus().getTotal(), subject.getBonus().getCount()));
            }
            commentText.setText("评论 " + subject.getCommentCount());
            praiseText.setText("赞 " + subject.getPraise());
        }
    }

    public final List<DKSubject> subjects;

    public SubjectListAdapter(List<DKSubject> subjects) {
        this.subjects = subjects;
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    @Override
    public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject, parent, false);
        // Attached once per created view; reading the tag at click time keeps it correct after
        // rebinding.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handed over through the static field, as SubjectDetailActivity expects.
                SubjectDetailActivity.subject = (DKSubject) v.getTag();
                ActivityNavigator.getInstance().startActivity(SubjectDetailActivity.class, 0, null, false);
            }
        });
        return new SubjectHolder(view);
    }

    @Override
    public void onBindViewHolder(SubjectHolder holder, int position) {
        // position indexes the shared list directly, so it must match its current size.
        holder.bind(subjects.get(position));
    }
}
