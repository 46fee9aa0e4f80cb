/*
 * Shows a gift message in the shared message row. resetViews inflates the gift layout into the
 * content container and keeps its text views, and bind fills them from the message's gift log. The
 * receiver line comes from the user manager and is not written when that user or its info is not
 * available.
 */
package app.chat.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKGiftLog;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKUser;

import chat.service.UserManager;

public class GiftMessageHolder extends MessageViewHolder {
    public TextView labelView;
    public TextView giftNameView;
    public TextView receiverView;

    public GiftMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void resetViews() {
        super.resetViews();
        contentView = LayoutInflater.from(activity).inflate(R.layout.message_content_gift, contentContainer, false);
        contentContainer.addView(contentView);
        giftNameView = contentView.findViewById(R.id.title_view);
        receiverView = contentView.findViewById(R.id.from_view);
        labelView = contentView.findViewById(R.id.gift_label_view);
        TextView priceView = contentView.findViewById(R.id.price_view);
        ImageView imageView = contentView.findViewById(R.id.image_view);
    }

    @Override
    public void bind(DKMessage message) {
        super.bind(message);
        DKGiftLog giftLog = message.getGift();
        // Without a parsed gift log only the base row binding applies, and the gift views are not
        // written.
        if (giftLog == null) {
            return;
        }
        // For example a gift named Rose with number 3 reads "Rose x3".
        giftNameView.setText(giftLog.getGift().getName() + " x" + giftLog.getNumber());
        DKUser receiver = UserManager.getInstance().getUser(giftLog.getTid());
        if (receiver != null && receiver.fetchInfo() != null) {
            receiverView.setText(app.common.text.util.StringAppender.builder("赠送给 ").append(receiver.fetchInfo().getNickName()).toString());
        }
        labelView.setText("礼物赠送");
    }

    @Override
    public void onClick(View v) {
    }
}
