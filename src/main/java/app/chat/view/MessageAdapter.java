/*
 * Adapts the list of chat messages to a RecyclerView and uses each message's ctype as its view
 * type. onCreateViewHolder picks a holder class for that type. onBindViewHolder fills system and
 * card rows directly and hands every other message to its holder's bind. The controller's
 * callbacks replace the list field with the presenter's list before they notify changes.
 */
package app.chat.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The controller's callbacks replace this whole list with the presenter's message list before
     * each refresh, so from then on both refer to one list.
     */
    public List<DKMessage> messages = new ArrayList<>();

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        DKMessage message = messages.get(position);
        // Returning the ctype makes onCreateViewHolder receive the same value, so the holder class
        // matches the kind of message at that position.
        return message.getCtype();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        DKMessage msg = messages.get(position);
        // System and Card messages use their own holders that are not MessageViewHolder; every
        // other type goes through bind.
        if (msg.getCtype() == DKMessage.CType.System) {
            ((NoticeViewHolder) holder).textView.setText(msg.getContent());
        } else if (msg.getCtype() == DKMessage.CType.Card) {
            CardViewHolder cardHolder = (CardViewHolder) holder;
            // Card rows whose content is null, or parses to null, are not written at all.
            if (msg.getContent() != null) {
                // The card content is a JSON object. Its title, content, desc and subContent
                // strings go into the matching views, and a missing key gives null, which shows no
                // text.
                JSONObject card = JSON.parseObject(msg.getContent());
                if (card != null) {
                    cardHolder.titleView.setText(card.getString("title"));
                    cardHolder.contentView.setText(card.getString("content"));
                    cardHolder.descView.setText(card.getString("desc"));
                    cardHolder.subContentView.setText(card.getString("subContent"));
                    cardHolder.timeView.setText(base.util.ViewUtil.formatTime(msg.getCtime()));
                    cardHolder.itemView.setOnClickListener(new ActionLinkClickListener(cardHolder, card));
                }
            }
        } else {
            ((MessageViewHolder) holder).bind(msg);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The shared message_row layout serves every MessageViewHolder type; System and Card
        // inflate their own layouts and return early.
        View itemView = inflater.inflate(R.layout.message_row, parent, false);
        // For example, viewType Image gets a MediaImageHolder over message_row, and a type with no
        // case falls to the default and is shown as text.
        MessageViewHolder holder;
        switch (viewType) {
            case DKMessage.CType.Gift:
                holder = new GiftMessageHolder(itemView);
                break;
            case DKMessage.CType.Bonus:
                holder = new BonusMessageViewHolder(itemView);
                break;
            case DKMessage.CType.Image:
                holder = new MediaImageHolder(itemView);
                break;
            case DKMessage.CType.Sound:
                holder = new VoiceMessageHolder(itemView);
                break;
            case DKMessage.CType.Video:
                holder = new VideoMessageHolder(itemView);
                break;
            case DKMessage.CType.Face:
                holder = new FaceMessageHolder(itemView);
                break;
            case DKMessage.CType.System:
                View messageAuto = inflater.inflate(R.layout.message_auto, parent, false);
                return new NoticeViewHolder(messageAuto);
            case DKMessage.CType.Card:
                View cardBox = inflater.inflate(R.layout.card_box, parent, false);
                return new CardViewHolder(cardBox);
            case DKMessage.CType.Call:
                holder = new CallMessageViewHolder(itemView);
                break;
            default:
                holder = new TextMessageHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }
}
