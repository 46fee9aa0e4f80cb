/*
 * Turns a bonus-detail response into a DKBonus and reports it to the listener. It then fills in
 * the current user's own item and the getter with the top score, and reports again. Finally it
 * asks UserManager to fetch every user involved, and reports a third time once that fetch
 * succeeds. The listener can therefore get the same bonus object up to three times, each time more
 * complete. A non-zero code ends after a single call with null.
 */
package chat.service;

import com.valbenix.norbezo.model.DKBonus;
import com.valbenix.norbezo.model.DKBonusItem;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a DKBonus with its items, the current user's own item and the best one's getter, then loads the
 * users involved.
 */
public class BonusDetailCallback extends RequestCallback {
    public final ObjectCallback listener;
    public BonusDetailCallback(LabelCatalog labelCatalog, ObjectCallback listener) {
        this.listener = listener;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
        if (code != 0) {
            listener.onComplete(null, code, msg);
            return;
        }

        JSONObject data = (JSONObject) response.getData();
        JSONArray items = (JSONArray) data.get("items");
        JSONObject bonusJson = (JSONObject) data.get("bonus");
        List<Long> userIds = new ArrayList<>();
        List<DKBonusItem> bonusItems = items.toJavaList(DKBonusItem.class);
        DKBonus bonus = bonusJson.toJavaObject(DKBonus.class);
        bonus.setItems(bonusItems);
        listener.onComplete(bonus, 0, "ss");
        userIds.add(bonus.getFid());
        // Ties go to the later item: scores 5, 8, 8 from getters A, B, C leave best at 8 and
        // bestGetter as C. While best is still 0, the next item's score is taken outright.
        int best = 0;
        long bestGetter = 0;
        for (DKBonusItem item : bonusItems) {
            if (best == 0) {
                best = item.getScore();
            } else if (best < item.getScore()) {
                best = item.getScore();
            }
            if (best == item.getScore()) {
                bestGetter = item.getGetter();
            }
            userIds.add(item.getGetter());
            // If several items carry the current user's id, the last of them becomes the self
            // item.
            if (item.getGetter() == UserManager.getInstance().getCurrentUser().getIdx()) {
                bonus.setSelfItem(item);
            }
        }
        bonus.setBestGetter(bestGetter);
        listener.onComplete(bonus, 0, "ss");
        UserManager.getInstance().fetchUsers(userIds, false, new UserListCallback() {
            @Override
            public void onComplete(List<DKUser> users, int code, String message) {
                if (code == 0) {
                    listener.onComplete(bonus, 0, "ss");
                }
            }
        });
    }
}
