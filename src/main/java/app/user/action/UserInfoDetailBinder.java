/*
 * Sets the views of a user-detail screen from one DKUserInfo, so it must run on the UI thread.
 * Score and charm titles come from AppUtils using the activity's user; gender, age, language,
 * emotion and constellation are codes looked up as indexes in AppConfig lists; region goes through
 * AppUtils; interests are a comma-separated list of indexes turned into names.
 */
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
        activity.scoreTitleText.setText(AppUtils.getUserScoreTitle(activity.user));
        activity.charmTitleText.setText(AppUtils.getUserCharmTitle(activity.user));
        activity.nicknameText.setText("" + info.getNickName());
        activity.signatureText.setText("" + info.getSignature());

        // Each code is used as a list index, so one outside the list's range throws; the
        // empty-string prefix turns the looked-up value into text.
        activity.genderText.setText("" + AppConfig.getInstance().genders.get(info.getSex()));
        activity.ageText.setText("" + AppConfig.getInstance().ages.get(info.getAge()));

        activity.regionText.setText(AppUtils.getRegionName(info.getRegion()));
        activity.languageText.setText("" + AppConfig.getInstance().languages.get(info.getLanguage()));

        activity.emotionText.setText(
                "" +AppConfig.getInstance().relationshipStatuses.get(info.getEmotion()));
        activity.constellationText.setText(
                "" + AppConfig.getInstance().constellations.get(info.getConstellation()));

        TextView interestText = activity.interestText;

        // Interests are stored as comma-separated indexes into the interest dictionary
        String[] interests = info.getInterest().split(",");
        List dictionary = AppConfig.getInstance().interests;
        String interestTranslation = "";
        // Example: "3,,5" splits to "3", "" and "5", giving entry 3, a comma, nothing for the
        // empty item, then entry 5 with no comma as it is the last element; a trailing comma adds
        // nothing since split drops trailing empty items, and a non-numeric item throws
        // NumberFormatException.
        for (int i = 0; i < interests.length; i++) {
            if (!AppUtils.isEmpty(interests[i])) {
                interestTranslation = app.common.text.util.StringAppender.concatAll(interestTranslation,
                        (String) dictionary.get(Integer.valueOf(interests[i])), "");
                if (i != interests.length - 1)
                    interestTranslation = app.common.text.util.StringAppender.concat(interestTranslation, ",");
            }
        }

        interestText.setText(interestTranslation);
    }
}
