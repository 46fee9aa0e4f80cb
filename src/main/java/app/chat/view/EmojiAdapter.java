/*
 * Feeds a RecyclerView of emoji images read from the app's assets and turns a tap on one into a
 * bracketed text token for the face view's listener. The constructor builds a fixed list of names.
 * Binding opens the matching PNG for the row and copies the adapter's listener into the holder.
 * The holder's click handler rebuilds the token from the row's current adapter position and passes
 * it on through the EmojiPanel that the listener must be.
 */
package app.chat.view;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.FaceManageView.EmojiPanel;

import app.common.text.util.StringAppender;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public AssetManager assets;
    /**
     * Filled once at construction; getItemCount and every position lookup rely on this list.
     */
    public List<String> emojiNames = new ArrayList<>();
    /**
     * Copied into each holder at bind time, so setting it after rows are bound only reaches rows
     * bound later.
     */
    public EmojiClickListener listener;

    public EmojiAdapter() {
        super();
        assets = DKApplication.getInstance().getAssets();
        // Example: i = 7 gives emoji7, which is read from emojis/emoji7.png and sent as [emoji7];
        // the names run from emoji0 to emoji1224.
        for (int i = 0; i < 1225; ++i) {
            emojiNames.add(String.format("emoji%d", i));
        }
    }

    @Override
    public int getItemCount() {
        return emojiNames.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EmojiViewHolder item = (EmojiViewHolder)holder;
        String emojiName = emojiNames.get(position);
        try {
            // A missing asset throws IOException, which is printed; the image then keeps the
            // drawable it already had, which may come from a recycled row.
            InputStream stream = assets.open(String.format("emojis/%s.png", emojiName));
            Drawable drawable = Drawable.createFromStream(stream, null);
            item.image.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        item.listener = this.listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = StringAppender
                    .inflate(parent, R.layout.item_emoji, parent, false);
        EmojiViewHolder holder = new EmojiViewHolder(view);
        holder.image = view.findViewById(R.id.emoji_image);
        return holder;
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public EmojiClickListener listener;

        final EmojiAdapter getOuter() {
            return EmojiAdapter.this;
        }

        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the token matches the row now shown,
                    // not the one first bound.
                    String text = String.format("[%s]", getOuter().emojiNames.get(getAdapterPosition()));
                    ((EmojiPanel)listener).faceView.listener.onFaceSelected(text);
                }
            });
        }
    }

   /**
    * It declares no methods; it only types the listener field, which the click handler casts to
    * EmojiPanel on every tap.
    */
   public interface EmojiClickListener {

    }
}
