package app.mine;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;

import chat.service.AppConfig;
import app.chat.ui.DensityUtil;

import base.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick interests from the list held in AppConfig, and records each pick as its
 * position turned into a string in selectedTags, not as the tag text. Each bind restores a row's
 * look from that list. A tap flips the holder's state and adds or removes that row's position.
 */
public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<String> tags;
    /**
     * For example, picking the third and then the fifth interest gives ["2", "4"], with entries
     * kept in the order they were tapped.
     */
    public List<String> selectedTags;

    public TagAdapter() {
        selectedTags = new ArrayList<>();
        this.tags = AppConfig.getInstance().interests;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TagViewHolder viewHolder = (TagViewHolder) holder;
        String tag = tags.get(position);

        viewHolder.label.setText(tag);
        // Needed because holders are recycled: without it, a reused row would keep the checked
        // look of its previous position.
        viewHolder.setChecked(selectedTags.contains(position + ""));

        // The position goes into the tag so the click handler can read the row's index from the
        // view it is given.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tagPosition = (Integer) view.getTag();
                viewHolder.setChecked(!viewHolder.checked);
                if (viewHolder.checked) {
                    selectedTags.add(tagPosition + "");
                    return;
                }
                // Removes by string value, so the entry "3" goes away when row 3 is unticked;
                // List.remove(Object) drops only the first match.
                selectedTags.remove(tagPosition + "");
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_interest_select, parent, false);

        return new TagViewHolder(view);
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView checkIcon;
        public ConstraintLayout background;
        public boolean checked;

        public TagViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.label);
            checkIcon = view.findViewById(R.id.check_icon);
            background = view.findViewById(R.id.interest_tag_bg);
            setChecked(false);
        }

        /**
         * Keeps the flag and the look in step: checked shows the icon on a highlight card with 4dp
         * corners, and unchecked hides the icon on the plain card.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;

            if (checked) {
                checkIcon.setVisibility(View.VISIBLE);
                Drawable bg = ViewUtil.createCardBackground(itemView.getContext(), DensityUtil.dpToPx(4.0F), R.color.mainHighlight, true);
                background.setBackground(bg);
            } else {
                checkIcon.setVisibility(View.GONE);
                Drawable bg = ViewUtil.createCardBackground(itemView.getContext(), DensityUtil.dpToPx(4.0F), R.color.mainBg, true);
                background.setBackground(bg);
            }
        }
    }}
