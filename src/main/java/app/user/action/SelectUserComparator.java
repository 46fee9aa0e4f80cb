package app.user.action;

import com.valbenix.norbezo.activity.common.SelectUserActivity;
import com.valbenix.norbezo.model.DKUser;

import java.util.Comparator;

public class SelectUserComparator implements Comparator {
    public SelectUserComparator(SelectUserActivity activity) {
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Users marked unselect sort before the selectable ones; users alike compare equal.
        return Boolean.compare(((DKUser) obj2).isUnselect(), ((DKUser) obj1).isUnselect());
    }
}
