/*
 * Shows the full profile of the user whose id is in UserInfoActivity.targetUserId, taken from
 * UserManager's cache without a new fetch. After the text-view fields are assigned, a
 * UserInfoDetailBinder built from this activity and the user's fetchInfo result is run through
 * runOnUiThread.
 */
package com.valbenix.norbezo.activity.common;

import android.os.Bundle;
import android.widget.TextView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKUser;

import app.user.action.UserInfoDetailBinder;
import chat.service.UserManager;

/**
 * Full profile of the user shown by UserInfoActivity (UserInfoActivity.targetUserId), read from the
 * local store that the profile page has just refreshed.
 */
public class UserInfoDetailActivity extends BaseActivity {
    public DKUser user;
    public TextView scoreTitleText;
    public TextView charmTitleText;
    public TextView nicknameText;
    public TextView signatureText;
    public TextView genderText;
    public TextView ageText;
    public TextView regionText;
    public TextView languageText;
    public TextView emotionText;
    public TextView constellationText;
    public TextView interestText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_detail);
        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setTitle("详细资料");
        scoreTitleText = findViewById(R.id.detail_score_title_text);
        charmTitleText = findViewById(R.id.detail_charm_title_text);
        nicknameText = findViewById(R.id.detail_nickname_text);
        signatureText = findViewById(R.id.detail_signature_text);
        genderText = findViewById(R.id.detail_gender_text);
        ageText = findViewById(R.id.detail_age_text);
        regionText = findViewById(R.id.detail_region_text);
        languageText = findViewById(R.id.detail_language_text);
        emotionText = findViewById(R.id.detail_emotion_text);
        constellationText = findViewById(R.id.detail_constellation_text);
        interestText = findViewById(R.id.detail_interest_text);

        // Uses whatever UserManager holds for that id at this moment.
        user = UserManager.getInstance().getUser(UserInfoActivity.targetUserId);
        // onCreate already runs on the UI thread, so Activity.runOnUiThread runs the binder right
        // away rather than posting it.
        runOnUiThread(new UserInfoDetailBinder(this, user.fetchInfo()));
    }
}
