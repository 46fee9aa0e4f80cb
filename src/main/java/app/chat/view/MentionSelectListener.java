/*
 * Inserts the users picked on the user selection screen into the chat input as @mentions and
 * records them on the input bar. Only confirming the whole selection acts; picking a single user
 * does nothing.
 */
package app.chat.view;

import com.valbenix.norbezo.activity.chat.InputBar;
import com.valbenix.norbezo.activity.common.SelectUserActivity;
import com.valbenix.norbezo.model.DKUser;

import java.util.List;

public class MentionSelectListener implements SelectUserActivity.SelectionListener {

    public final InputBar inputBar;

    public MentionSelectListener(ChatInputActions inputActions, InputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public void onUserPicked(DKUser user, SelectUserActivity activity) {
    }

    @Override
    public void onSelectionConfirmed(List<DKUser> users, SelectUserActivity activity) {
        // add mentioned user into edit text
        inputBar.inputEditText.requestFocus();
        // Each name becomes "@name " with a trailing space; for example, two users A and B give
        // "@A @B ".
        String mentions = "";
        for (DKUser user : users) {
            mentions = mentions + "@" + user.fetchInfo().getNickName() + " ";
        }
        // The names take the place of the typed "@", just before the cursor.
        int cursor = inputBar.inputEditText.getSelectionEnd();
        inputBar.inputEditText.getEditableText().replace(cursor - 1, cursor, mentions);
        // mentionedUsers is replaced, not merged, so only the latest selection is kept. The picker
        // screen is then closed.
        inputBar.mentionedUsers = users;

        activity.finish();
    }
}
