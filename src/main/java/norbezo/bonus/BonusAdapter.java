/*
 * Shows a bonus's detail as a header followed by one row per claim. Position 0 is the header with
 * the sender, title, the viewer's own amount and the packet counts; position n shows the claim at
 * index n - 1 of the bonus's items. Users are looked up in UserManager by id each time a row
 * binds, so rows show whichever users are known at that moment.
 */
package norbezo.bonus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.R;
import com.valbenix.norbezo.model.DKBonus;
import com.valbenix.norbezo.model.DKBonusItem;
import com.valbenix.norbezo.model.DKUser;

import chat.service.UserManager;
import app.chat.ui.FileImageLoader;
import base.util.ViewUtil;

public class BonusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class BonusHeaderHolder extends RecyclerView.ViewHolder {

        public TextView sender;
        public TextView info;
        public TextView score;
        public TextView count;
        public ImageView avatar;

        public BonusHeaderHolder(View view) {
            super(view);

            avatar = view.findViewById(R.id.avatar_view);
            sender = view.findViewById(R.id.name_label);
            info = view.findViewById(R.id.info);
            score = view.findViewById(R.id.own_score);
            count = view.findViewById(R.id.hint_text);
        }
    }

    public static class BonusItemHolder extends RecyclerView.ViewHolder {
        public TextView nickName;
        public TextView bestMark;
        public TextView time;
        public ImageView avatar;
        public TextView score;

        public BonusItemHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_view);
            nickName = view.findViewById(R.id.nick_name);
            time = view.findViewById(R.id.time);
            score = view.findViewById(R.id.score_value);
            bestMark = view.findViewById(R.id.best_mark);
        }
    }

    /**
     * The constructor replaces this default, so the bonus passed there must not be null and must
     * have a non-null item list for getItemCount.
     */
    public DKBonus bonus = new DKBonus();

    public BonusAdapter(DKBonus bonus) {
        this.bonus = bonus;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: three claims make four rows.
        return bonus.getItems().size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            BonusHeaderHolder bonusHolder = (BonusHeaderHolder) holder;
            DKUser user = UserManager.getInstance().getUser(bonus.getFid());
            FileImageLoader.loadAvatar(user, bonusHolder.avatar);

            // The detail is first shown before its users are loaded; the sender's name follows then.
            if (null != user && null != user.fetchInfo()) {
                // The name line appends a fixed suffix saying the bonus was sent by that user,
                // e.g. Lee becomes "Lee 发的红包".
                bonusHolder.sender.setText(new StringBuilder("").append(user.fetchInfo().getNickName()).append(" 发的红包").toString());
            }
            bonusHolder.info.setText(bonus.getTitle());

            // When the viewer has no claim in this bonus the amount is empty and only the unit
            // text is shown.
            bonusHolder.score.setText(new StringBuilder()
                    .append(bonus.getSelfItem() != null ? bonus.getSelfItem().getScore() : "").append("神秘值").toString());
            // For 10 packets with 3 left this reads 总共10个红包,剩余3个红包 (10 in total, 3 remaining).
            bonusHolder.count.setText(new StringBuilder("总共").append(bonus.getCount()).append("个红包,剩余")
                    .append(bonus.getResidue()).append("个红包").toString());
        } else {
            BonusItemHolder itemHolder = (BonusItemHolder)holder;
            // Subtracting one skips the header, so position 1 shows the first item.
            DKBonusItem item = (DKBonusItem) bonus.getItems().get(position - 1);
            DKUser user = UserManager.getInstance().getUser(item.getGetter());
            // When the claimer's user is unknown, none of the row's views are set.
            if(null != user ) {
                FileImageLoader.loadAvatar(user, itemHolder.avatar);
                // The best-claim mark appears only on type 2 bonuses, the group type, and only for
                // the claimer matching bestGetter; every other row sets it invisible so a recycled
                // row does not keep it.
                if (item.getGetter() == bonus.getBestGetter() && bonus.getType() == 2) {
                    itemHolder.bestMark.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.bestMark.setVisibility(View.INVISIBLE);
                }
                itemHolder.time.setText(ViewUtil.formatTime(item.getTime()));
                if(null != user.fetchInfo()) {
                    itemHolder.nickName.setText(user.fetchInfo().getNickName());
                }
                itemHolder.score.setText(item.getScore() + " 神秘值");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the header layout; every other type gets the claim row layout.
        if (viewType == 0) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bonus_header, parent, false);
            return new BonusHeaderHolder(rootView);
        } else {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bonus_user, parent, false);
            return new BonusItemHolder(rootView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }



}
