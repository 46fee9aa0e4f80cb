package app.user.action;

import com.valbenix.norbezo.activity.common.SelectUserActivity;
import com.valbenix.norbezo.model.DKUser;

import java.util.Comparator;

public class SelectUserComparator implements Comparator {
    public SelectUserComparator(SelectUserActivity activity) {
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Returns 1 when the first user is selected and 0 otherwise, ignoring the second user
        // entirely.
        return !((DKUser) obj1).isUnselect() ? 1 : 0;
    }
}
