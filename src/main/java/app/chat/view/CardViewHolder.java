/*
 * Holds the text views of one card row, looked up once, so the adapter can fill them from a parsed
 * card object on each bind without searching the layout again.
 */
package app.chat.view;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.utils.ItemDefault;

public class CardViewHolder extends RecyclerView.ViewHolder {
    public TextView timeView;
    public TextView titleView;
    public TextView descView;
    public TextView contentView;
    public TextView subContentView;
    /**
     * Each of the five public text views is found by its layout id here; the adapter writes the
     * card's fields into them.
     */
    public CardViewHolder(View itemView) {
        super(itemView);
        ItemDefault itemDefault = itemView.findViewById(R.id.item_default);
        timeView = itemView.findViewById(R.id.time_view);
        titleView = itemView.findViewById(R.id.title_view);
        descView = itemView.findViewById(R.id.desc_view);
        contentView = itemView.findViewById(R.id.content_view);
        subContentView = itemView.findViewById(R.id.sub_content_view);
        CardView cardView = itemView.findViewById(R.id.card_view);
    }
}
