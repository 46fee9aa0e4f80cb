/*
 * Builds the main screen's four tab fragments once and shows the conversation list first. Each
 * fragment goes into a static field of MainActivity and into the activity's fragments list, which
 * is also the flag the guard checks. All four are added to one container in a single transaction,
 * with three of them hidden.
 */
package app.launch;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.root.MainActivity;

import app.contact.game.ContactListFragment;
import app.chat.list.ConversationListFragment;
import app.mine.MineFragment;
import app.chat.core.ui.subject.SubjectFragment;

import java.util.Arrays;

public class MainTabsSetupRunnable implements Runnable {

    public final MainActivity activity;

    public MainTabsSetupRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Once per screen: the tabs reload themselves on a later login.
        if (this.activity.fragments != null) {
            return;
        }
        this.activity.fragmentManager = activity.getFragmentManager();

        MainActivity.conversationListFragment = new ConversationListFragment();
        MainActivity.contactListFragment = new ContactListFragment();
        MainActivity.subjectFragment = new SubjectFragment();
        MainActivity.mineFragment = new MineFragment();

        // The list order is conversation, contact, subject, mine; the add order below differs, so
        // the two orders must not be assumed to match.
        this.activity.fragments = Arrays.asList(MainActivity.conversationListFragment, MainActivity.contactListFragment,
                MainActivity.subjectFragment, MainActivity.mineFragment);

        this.activity.fragmentTransaction = this.activity.fragmentManager.beginTransaction();

        this.activity.fragmentTransaction.add(R.id.main_behavior, MainActivity.contactListFragment)
                .hide(MainActivity.contactListFragment);
        this.activity.fragmentTransaction.add(R.id.main_behavior, MainActivity.subjectFragment)
                .hide(MainActivity.subjectFragment);
        this.activity.fragmentTransaction.add(R.id.main_behavior, MainActivity.mineFragment)
                .hide(MainActivity.mineFragment);
        // Added last and not hidden, so it is the only visible fragment once the transaction
        // commits.
        this.activity.fragmentTransaction.add(R.id.main_behavior, MainActivity.conversationListFragment);

        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // but the commit can then be lost when the activity is restored.
        this.activity.fragmentTransaction.commitAllowingStateLoss();

        MainActivity.currentFragment = MainActivity.conversationListFragment;
        // Fires the home tab's click handler as if it had been tapped; currentFragment already
        // points at the conversation list by then.
        this.activity.tabHome.callOnClick();
    }
}
