package app.user.action;

import android.widget.TextView;

import com.valbenix.norbezo.activity.common.UserInfoDetailActivity;
import com.valbenix.norbezo.model.DKUserInfo;

import chat.service.AppConfig;
import app.chat.ui.AppUtils;

import java.util.List;

public class UserInfoDetailBinder implements Runnable {
    public final UserInfoDetailActivity activity;
    public final DKUserInfo info;

    public UserInfoDetailBinder(UserInfoDetailActivity activity, DKUserInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        activity.nicknameText.setText(AppUtils.getUserScoreTitle(activity.user));
        activity.genderText.setText(AppUtils.getUserCharmTitle(activity.user));
        activity.regionText.setText("" + info.getNickName());
        activity.birthdayText.setText("" + info.getSignature());

        // Coded fields are looked up in configuration lists; the empty-string prefix turns a
        // missing entry into the text null.
        activity.occupationText.setText("" + AppConfig.getInstance().genders.get(info.getSex()));
        activity.emailText.setText("" + AppConfig.getInstance().ages.get(info.getAge()));

        activity.phoneText.setText(AppUtils.getRegionName(info.getRegion()));
        activity.remarkText.setText("" + AppConfig.getInstance().languages.get(info.getLanguage()));

        activity.addressText.setText(
                "" +AppConfig.getInstance().relationshipStatuses.get(info.getEmotion()));
        activity.companyText.setText(
                "" + AppConfig.getInstance().constellations.get(info.getConstellation()));

        TextView introText = activity.introText;

        // Interests are stored as comma-separated indexes into the interest dictionary
        String[] interests = info.getInterest().split(",");
        List dictionary = AppConfig.getInstance().interests;
        String interestTranslation = "";
        for (int i = 0; i < interests.length; i++) {
            if (!AppUtils.isEmpty(interests[i])) {
                interestTranslation = app.common.text.util.StringAppender.concatAll(interestTranslation,
                        (String) dictionary.get(Integer.valueOf(interests[i])), "");
                // Separators are added after each non-empty item except the last piece, so "1,2,"
                // gives "a,b," with a trailing comma.
                if (i != interests.length - 1)
                    interestTranslation = app.common.text.util.StringAppender.concat(interestTranslation, ",");
            }
        }

        introText.setText(interestTranslation);
    }
}
