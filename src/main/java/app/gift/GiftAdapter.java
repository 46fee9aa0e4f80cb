/*
 * Shows a list of gifts, each row with image, name, charm, description, price and a check mark,
 * and keeps single selection on the gift objects themselves. A tap goes from
 * GiftViewHolder.onClick to the per-bind item listener. That listener clears every gift's selected
 * flag, marks the tapped gift, puts the gift in the view's tag and hands the view to the adapter's
 * clickListener. GiftSelectListener is one such listener: it reads that tag and redraws the list.
 */
package app.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKGift;

import app.chat.ui.FileImageLoader;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public View.OnClickListener clickListener;
    /**
     * Held by reference, so selection flags set here are seen by whoever owns the list, and the
     * adapter's count follows the list's size.
     */
    public final List<DKGift> gifts;

    public GiftAdapter(List<DKGift> gifts) {
        this.gifts = gifts;
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GiftViewHolder viewHolder = (GiftViewHolder) holder;
        DKGift gift = gifts.get(position);

        FileImageLoader.loadImageFromPath(viewHolder.image, gift.getImg(), null);
        viewHolder.nameText.setText(gift.getName());
        viewHolder.charmText.setText(new StringBuilder("").append(gift.getCharm()).append("魅力").toString());
        viewHolder.descText.setText(gift.getDes());
        viewHolder.priceText.setText(new StringBuilder("消耗").append(gift.getPrice()).toString());
        // The mark follows the gift's own flag, so after a tap and a full redraw only the one gift
        // left selected shows it; INVISIBLE keeps the row's layout the same size.
        if (gift.isSelected()) {
            viewHolder.checkMark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkMark.setVisibility(View.INVISIBLE);
        }

        // 设置 item
        viewHolder.gift = gift;
        // Rebuilt on each bind, so a recycled holder always acts on the gift at its current
        // position.
        viewHolder.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (DKGift item : gifts) {
                    item.setSelected(false);
                }

                // Set after the loop has cleared every flag, so exactly one gift in the list ends
                // up selected.
                viewHolder.gift.setSelected(true);
                view.setTag(gift);
                clickListener.onClick(view);
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gift_send, parent, false);

        return new GiftViewHolder(view);
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public DKGift gift;
        public ImageView image;
        public ImageView checkMark;
        public TextView nameText;
        public TextView descText;
        public TextView priceText;
        public TextView charmText;
        public View.OnClickListener itemClickListener;

        public GiftViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.gift_image);
            checkMark = view.findViewById(R.id.selected_mark);
            nameText = view.findViewById(R.id.gift_name);
            descText = view.findViewById(R.id.gift_desc);
            priceText = view.findViewById(R.id.gift_price);
            charmText = view.findViewById(R.id.charm);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Shows the mark at once, before the item listener runs and before any redraw hides
            // the marks of other rows.
            checkMark.setVisibility(View.VISIBLE);
            itemClickListener.onClick(v);
        }
    }
}
