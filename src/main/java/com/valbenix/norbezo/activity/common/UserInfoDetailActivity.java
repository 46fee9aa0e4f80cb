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
    public TextView nicknameText;
    public TextView genderText;
    public TextView regionText;
    public TextView birthdayText;
    public TextView occupationText;
    public TextView emailText;
    public TextView phoneText;
    public TextView remarkText;
    public TextView addressText;
    public TextView companyText;
    public TextView introText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_detail);
        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setTitle("详细资料");
        nicknameText = findViewById(R.id.detail_nickname_text);
        genderText = findViewById(R.id.detail_gender_text);
        regionText = findViewById(R.id.detail_region_text);
        birthdayText = findViewById(R.id.detail_birthday_text);
        occupationText = findViewById(R.id.detail_occupation_text);
        emailText = findViewById(R.id.detail_email_text);
        phoneText = findViewById(R.id.detail_phone_text);
        remarkText = findViewById(R.id.detail_remark_text);
        addressText = findViewById(R.id.detail_address_text);
        companyText = findViewById(R.id.detail_company_text);
        introText = findViewById(R.id.detail_intro_text);

        user = UserManager.getInstance().getUser(UserInfoActivity.targetUserId);
        runOnUiThread(new UserInfoDetailBinder(this, user.fetchInfo()));
    }
}
