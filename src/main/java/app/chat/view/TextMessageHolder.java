/*
 * Shows a text message. resetViews inflates the text content layout into the shared container and
 * finds the attributed text view. bind runs the message content through MessageTextParser and
 * gives the parser to that view. bind relies on textView, which only resetViews sets.
 */
package app.chat.view;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.utils.DKAttributeTextView;

import app.chat.ui.MessageTextParser;
import app.chat.ui.TextToken;

public class TextMessageHolder extends MessageViewHolder {

    public TextMessageHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Set by resetViews each time the content layout is inflated.
     */
    public DKAttributeTextView textView;

    @Override
    public void resetViews() {
        super.resetViews();
        contentView = LayoutInflater.from(activity).inflate(R.layout.item_message_content_text, contentContainer, false);
        contentContainer.addView(contentView);
        textView = contentView.findViewById(R.id.reply_text);
    }

    @Override
    public void bind(DKMessage message) {
        super.bind(message);
        //解析，转化
        MessageTextParser parser = new MessageTextParser();
        // The token click handler is empty, so taps on parsed tokens do nothing here.
        parser.parseText(message.getContent(), new MessageTextParser.OnTokenClickListener() {
            @Override
            public void onTokenClick(MessageTextParser parser, TextToken token) {
            }
        });

        textView.setText(parser);

        // Long presses on the text are passed on to bodyLayout so the message's own long-press
        // handling runs; returning false leaves the event unconsumed.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                bodyLayout.performLongClick();
                return false;
            }
        });
    }
}
