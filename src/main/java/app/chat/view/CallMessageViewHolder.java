/*
 * Shows a call message row and joins the live room named in the message content when the row is
 * tapped. resetViews inflates the call layout and wires the tap. bind shows the in-call label only
 * when the content parses as a JSON object.
 */
package app.chat.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKMessage;

import d.i.a.callback.ResultCallback;
import chat.service.ActivityNavigator;

public class CallMessageViewHolder extends MessageViewHolder {
    public TextView callText;

    public CallMessageViewHolder(View view) {
        super(view);
    }

    @Override
    public void resetViews() {
        super.resetViews();
        contentView = LayoutInflater.from(activity).inflate(R.layout.row_chat_call, contentContainer, false);
        contentContainer.addView(contentView);
        callText = contentView.findViewById(R.id.call_text);
        ImageView iconImage = contentView.findViewById(R.id.icon_image);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing or empty content is ignored. The room id is read from the "roomId" field.
                if (message.getContent() != null && message.getContent().length() > 0) {
                    // The content is parsed again on every tap rather than kept from bind, and a
                    // missing "roomId" yields 0 through getIntValue. The join callback is empty,
                    // so the result of the join is not handled here.
                    int roomId = com.alibaba.fastjson.JSON.parseObject(message.getContent()).getIntValue("roomId");
                    ActivityNavigator.getInstance().mainActivity.joinLiveRoom(roomId, new ResultCallback() {
                        @Override
                        public void onComplete(int status, String error) {
                        }
                    });
                }
            }
        });
    }

    @Override
    public void bind(DKMessage dkMessage) {
        super.bind(dkMessage);
        if (dkMessage.getContent() == null) {
            return;
        }
        // Content that does not parse to an object leaves the label's text as it was.
        if (com.alibaba.fastjson.JSON.parseObject(dkMessage.getContent()) == null) {
            return;
        }
        callText.setText("通话中..");
    }
}
