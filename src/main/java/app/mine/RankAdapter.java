/*
 * Displays a ranking list from a fastjson array of user objects. Each row shows an avatar, a
 * nickname, a title with the raw value in parentheses, and the row's place. The adapter only casts
 * and forwards; RankViewHolder.bind does the work and picks score or charm fields according to
 * rankType, which the caller sets after construction. The array is held as given, so changes to it
 * appear only after the caller notifies the adapter.
 */
package app.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.bytedance.sdk.openadsdk.R;
import com.valbenix.norbezo.model.DKFile;

import app.chat.ui.AppUtils;
import app.chat.ui.FileImageLoader;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final JSONArray data;
    /**
     * Zero selects the score fields and any other value selects the charm fields. It is 0 until
     * set.
     */
    public int rankType;

    public RankAdapter(JSONArray data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        RankViewHolder holder = (RankViewHolder) viewHolder;
        // Each element is cast to JSONObject, so a non-object element throws ClassCastException
        // here.
        JSONObject item = (JSONObject) data.get(position);

        holder.bind(item, rankType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank, viewGroup, false);
        return new RankViewHolder(view);
    }

    public static class RankViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView nicknameText;
        public TextView scoreText;
        public TextView rankText;

        public RankViewHolder(View itemView) {
            super(itemView);

            this.avatar = itemView.findViewById(R.id.avatar_view);
            this.nicknameText = itemView.findViewById(R.id.nick_name);
            // The score column reuses the layout view with id time.
            this.scoreText = itemView.findViewById(R.id.time);
            this.rankText = itemView.findViewById(R.id.rank_text);
        }

        void bind(JSONObject user, int rankType) {
            String avatarPath = user.getString("avatar");

            // An empty or missing avatar path shows the default avatar, which also replaces any
            // image left from a recycled row.
            if (!AppUtils.isEmpty(avatarPath)) {
                DKFile file = new DKFile();
                file.setPath(avatarPath);
                // The avatar is requested at high quality, and its real path is resolved from the
                // stored path before loading.
                file.setQuality("high");
                file.setRealPath(AppUtils.resolvePath(file.getPath()));

                FileImageLoader.loadImageWithPlaceholder(avatar, file, file.getQuality(),
                        FileImageLoader.defaultAvatar, null, 0);
            } else {
                avatar.setImageDrawable(FileImageLoader.defaultAvatar);
            }

            nicknameText.setText(user.getString("nickName"));

            if (rankType == 0) {
                // TypeUtils converts whatever JSON type the field holds. The value then follows
                // the title in parentheses, so a score of 120 reads as the title followed by
                // (120).
                long score = TypeUtils.castToLong(user.get("score"));
                int rankScore = TypeUtils.castToInt(user.get("rank_score"));

                scoreText.setText(AppUtils.getScoreTitle(score, rankScore) + "(" + score + ")");
            } else {
                long charm = TypeUtils.castToLong(user.get("charm"));
                int rankCharm = TypeUtils.castToInt(user.get("rank_charm"));
                // Charm titles also depend on the user's sex field.
                int sex = TypeUtils.castToInt(user.get("sex"));

                scoreText.setText(AppUtils.getCharmTitle(charm, rankCharm, sex) + "(" + charm + ")");
            }

            // The place is the adapter position plus one, so the first row shows 1 between the
            // fixed prefix and suffix.
            rankText.setText(new StringBuilder("\u7b2c ").append(getAdapterPosition() + 1).append(" \u540d").toString());
        }
    }

}
