/*
 * Turns a tap on an action link inside a chat card into navigation. The fastjson params given at
 * construction carry an integer "type" that picks the screen to open and a "contentId" that one
 * case passes on. Every screen is started through the shared ActivityNavigator with the same
 * arguments.
 */
package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.activity.contact.ContactApplyActivity;
import com.valbenix.norbezo.activity.gift.GiftLogActivity;
import com.valbenix.norbezo.activity.mine.InviteUserActivity;
import com.valbenix.norbezo.activity.property.RechargeActivity;
import com.valbenix.norbezo.activity.property.ScoreGetActivity;
import com.valbenix.norbezo.activity.subject.SubjectDetailActivity;

import chat.service.ActivityNavigator;

public class ActionLinkClickListener implements View.OnClickListener {
    public final com.alibaba.fastjson.JSONObject params;

    public ActionLinkClickListener(CardViewHolder holder, com.alibaba.fastjson.JSONObject params) {
        this.params = params;
    }

    @Override
    public void onClick(View v) {
        // getIntValue and getLongValue return 0 when the key is absent, so params without "type"
        // match no case and the tap does nothing.
        int type = this.params.getIntValue("type");
        long contentId = this.params.getLongValue("contentId");

        // Several types share a screen: 2, 3, 15 and 16 all open ScoreGetActivity, and 4 and 5
        // both open RechargeActivity. A type with no case is ignored without any message.
        switch (type) {
            case 1:
                ActivityNavigator.getInstance().startActivity(ContactApplyActivity.class, 0, null, false);
                break;
            case 3:
                ActivityNavigator.getInstance().startActivity(ScoreGetActivity.class, 0, null, false);
                break;
            case 5:
                ActivityNavigator.getInstance().startActivity(RechargeActivity.class, 0, null, false);
                break;
            case 8:
                ActivityNavigator.getInstance().startActivity(InviteUserActivity.class, 0, null, false);
                break;
            case 7:
                // SubjectDetailActivity takes its input through static fields, so they must be set
                // before the start call; clearing subject keeps an earlier subject from staying in
                // that field.
                SubjectDetailActivity.subjectId = contentId;
                SubjectDetailActivity.subject = null;
                ActivityNavigator.getInstance().startActivity(SubjectDetailActivity.class, 0, null, false);
                break;
            case 6:
                ActivityNavigator.getInstance().startActivity(GiftLogActivity.class, 0, null, false);
                break;
            case 16:
                ActivityNavigator.getInstance().startActivity(ScoreGetActivity.class, 0, null, false);
                break;
            case 2:
                ActivityNavigator.getInstance().startActivity(ScoreGetActivity.class, 0, null, false);
                break;
            case 15:
                ActivityNavigator.getInstance().startActivity(ScoreGetActivity.class, 0, null, false);
                break;
            case 4:
                ActivityNavigator.getInstance().startActivity(RechargeActivity.class, 0, null, false);
                break;
        }
    }
}
