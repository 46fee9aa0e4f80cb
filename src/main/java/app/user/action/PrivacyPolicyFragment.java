/*
 * Consent screen shown at launch: two links open policy pages in DKWebActivity, Agree records
 * consent and lets the launch go on, and Exit finishes every tracked activity and ends the
 * process. Agree runs in a fixed order: the flag is saved, the fragment removed, third-party SDKs
 * initialised, and only then does LaunchActivity check privacy again, so that check sees the saved
 * flag.
 */
package app.user.action;

import base.util.ViewUtil;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.activity.root.LaunchActivity;
import com.valbenix.norbezo.utils.DKWebActivity;

import d.i.a.fragment.BaseFragment;
import chat.service.ActivityNavigator;

public class PrivacyPolicyFragment extends BaseFragment {
    public Button agreeButton;
    public Button exitButton;
    public TextView privacyPolicyLink;
    public TextView userPolicyLink;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_privacy, viewGroup, false);
        this.privacyPolicyLink = view.findViewById(R.id.privacy_link);
        this.userPolicyLink = view.findViewById(R.id.privacy_user_link);
        this.agreeButton = view.findViewById(R.id.agree_button);
        this.exitButton = view.findViewById(R.id.exit_button);
        this.privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page address travels through a static field, so it has to be set before the
                // web activity starts.
                DKWebActivity.url = "http://chatapp.example/chat/protectPrivacy.html";
                ActivityNavigator.getInstance().startActivity(DKWebActivity.class, 0, null, false);
            }
        });
        this.userPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DKWebActivity.url = "http://chatapp.example/chat/usePrivacy.html";
                ActivityNavigator.getInstance().startActivity(DKWebActivity.class, 0, null, false);
            }
        });
        this.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = ViewUtil.getEditor();
                // commit writes synchronously, so EverReadPrivacy is stored before
                // checkPrivacyAndStart runs below.
                editor.putBoolean("EverReadPrivacy", true);
                editor.commit();
                PrivacyPolicyFragment.this.getFragmentManager().beginTransaction().hide(PrivacyPolicyFragment.this).remove(PrivacyPolicyFragment.this).commit();
                // SDKs start only after consent is saved; the host activity must be a
                // LaunchActivity for the cast that follows.
                DKApplication.getInstance().initThirdPartySdks();
                ((LaunchActivity) PrivacyPolicyFragment.this.getActivity()).checkPrivacyAndStart();
            }
        });
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyFragment.this.userPolicyLink.getContext();
                try {
                    // Each tracked activity is finished, skipping null entries, and the stack is
                    // cleared before the process is killed.
                    int size = ActivityNavigator.activityStack.size();
                    for (int i = 0; i < size; i++) {
                        if (ActivityNavigator.activityStack.get(i) != null) {
                            Activity activity = ActivityNavigator.activityStack.get(i);
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                    ActivityNavigator.activityStack.clear();
                    Process.killProcess(Process.myPid());
                    // System.exit is reached only if killing the process returns; any exception in
                    // this block is caught and ignored, leaving the app running.
                    System.exit(0);
                } catch (Exception unused) {
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
