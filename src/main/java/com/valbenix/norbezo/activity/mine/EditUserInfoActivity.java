/*
 * Lets the signed-in user edit their profile and sends it to the server. onCreate binds the labels
 * and the eleven clickable rows, shows the current user's profile, asks UserManager for a fresh
 * copy and loads the option lists from AppConfig. A row click opens a dialog, starts the interest
 * screen, or sets pickerType and the option lists before calling showPicker. The picker's listener
 * writes the picked index into the shared DKUserInfo. Avatar and interest results come back
 * through onActivityResult. The avatar is uploaded at once, while text, picks and interests stay
 * in DKUserInfo until onSave posts them.
 */
package com.valbenix.norbezo.activity.mine;

import base.util.ViewUtil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.model.DKUserInfo;
import com.valbenix.norbezo.utils.ToastUtil;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.alibaba.fastjson.util.TypeUtils;
import app.mine.AvatarPickListener;
import app.mine.SidInputListener;
import app.mine.UserInfoRefreshCallback;
import d.i.a.callback.ResultCallback;
import chat.service.ActivityNavigator;
import chat.service.AppConfig;
import chat.service.AvatarUploadCallback;
import chat.service.CosFileTransfer;
import chat.service.HttpClient;
import chat.service.ResultForwardCallback;
import chat.service.UserManager;
import app.chat.ui.AppUtils;
import app.chat.ui.FileImageLoader;
import app.chat.ui.MessageDialog;
import com.luck.picture.lib.PictureSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The current user from UserManager. Its DKUserInfo is the object every edit on this screen
     * writes into and that onSave serializes.
     */
    public DKUser user;
    /**
     * Set from user.getInfo() each time showUserInfo runs. The picker listener and onSave read
     * user.getInfo() directly instead.
     */
    public DKUserInfo userInfo;

    public ImageView avatarView;
    public TextView sidView;
    public TextView nicknameView;
    public TextView signatureView;
    public TextView ageView;
    public TextView sexView;
    public TextView languageView;
    public TextView emotionView;
    public TextView constellationView;
    public TextView regionView;

    /**
     * Holds row01 to row11 in layout order, so rows.get(n) is row n+1. onClick tells rows apart by
     * this position.
     */
    public List<ConstraintLayout> rows = new ArrayList<>();
    /**
     * Option lists from AppConfig. A profile field holds an index into its list, so a sex value of
     * 1 is shown as sexes.get(1).
     */
    public List sexes;
    public List ages;
    public List languages;
    public List emotions;
    public List constellations;
    /**
     * provinceNames and cityLists are parallel: cityLists.get(i) is the list of city names for
     * provinceNames.get(i), which is the two-level shape the region picker takes.
     */
    public List provinceNames;
    public List cityLists;
    /**
     * The lists the next showPicker call offers. currentSubOptions is null for one-level pickers
     * and is cityLists for the region picker.
     */
    public List currentOptions;
    public List currentSubOptions;
    public List regionData;

    /**
     * Which field the open picker edits: 1 sex, 2 age, 3 language, 4 emotion, 5 constellation, 6
     * region. onClick sets it before calling showPicker.
     */
    public int pickerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_my_info);
        navigationBar = findViewById(R.id.product_navigation);
        sidView = findViewById(R.id.label_sid);
        nicknameView = findViewById(R.id.label_nickname);
        signatureView = findViewById(R.id.label_signature);
        ageView = findViewById(R.id.label_age);
        sexView = findViewById(R.id.label_gender);
        languageView = findViewById(R.id.label_language);
        emotionView = findViewById(R.id.label_emotion);
        constellationView = findViewById(R.id.label_constellation);
        regionView = findViewById(R.id.label_address);
        avatarView = findViewById(R.id.image_my_avatar);
        navigationBar.setTitle("修改我的资料");
        navigationBar.setRightStyleText("保存");
        navigationBar.backClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        };
        // The right-hand button, labelled save, submits the edited profile.
        navigationBar.rightClickListener = this::onSave;
        // Looks up each row by its generated name through AppUtils.getIdResourceId (for example,
        // index 3 gives "row03") and routes its clicks to onClick.
        int index = 1;
        for (; index < 12; index++) {
            String name = String.format("row%02d", index);
            ConstraintLayout layout = findViewById(AppUtils.getIdResourceId(name));
            layout.setOnClickListener(this::onClick);
            rows.add(layout);
        }
        user = UserManager.getInstance().getCurrentUser();
        user.fetchInfo();
        if (user != null) {showUserInfo();}
        // fetchMyInfo is handed this activity, wrapped in UserInfoRefreshCallback, to receive the
        // fresh profile.
        UserManager.getInstance().fetchMyInfo(new UserInfoRefreshCallback(this));
        sexes = AppConfig.getInstance().genders;
        ages = AppConfig.getInstance().ages;
        languages = AppConfig.getInstance().languages;
        emotions = AppConfig.getInstance().relationshipStatuses;
        constellations = AppConfig.getInstance().constellations;
        regionData = AppConfig.getInstance().addresses;
        provinceNames = new ArrayList();
        cityLists = new ArrayList();
        // Splits each region entry, a JSON object with a "province" name and a "city" array, into
        // the two parallel lists. For example, two provinces with 3 and 5 cities give a
        // provinceNames of size 2 and city lists of sizes 3 and 5.
        int i = 0;
        while (i < regionData.size()) {
            JSONObject province = (JSONObject) regionData.get(i);
            String provinceName = province.getString("province");
            provinceNames.add(provinceName);
            List<String> cityNames = new ArrayList<String>();
            JSONArray cities = province.getJSONArray("city");
            for (int j = 0; j < cities.size(); j++) {
                cityNames.add(TypeUtils.castToString(cities.get(j)));
            }
            cityLists.add(cityNames);
            i += 1;
        }
    }

    /**
     * Copies the profile into the labels. The work is posted to the UI thread so that network
     * callbacks can call it. Each option label is looked up by the stored index in its AppConfig
     * list.
     */
    public void showUserInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userInfo = user.getInfo();
                FileImageLoader.loadAvatar(user, avatarView);
                sidView.setText("" + user.getSid());
                nicknameView.setText(user.getInfo().getNickName());
                signatureView.setText(user.getInfo().getSignature());
                sexView.setText(String.format("%s", AppConfig.getInstance().genders.get(userInfo.getSex())));
                ageView.setText(String.format("%s", AppConfig.getInstance().ages.get(userInfo.getAge())));
                languageView.setText(String.format("%s", AppConfig.getInstance().languages.get(userInfo.getLanguage())));
                emotionView.setText(String.format("%s", AppConfig.getInstance().relationshipStatuses.get(userInfo.getEmotion())));
                constellationView.setText(String.format("%s", AppConfig.getInstance().constellations.get(userInfo.getConstellation())));
                // The region text is derived from the stored region string. Any exception there is
                // printed and leaves the region label as it was, while the fields above are
                // already shown.
                try {
                    regionView.setText(AppUtils.getRegionName(userInfo.getRegion()));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }


    /**
     * Checks the two free-text fields, writes them into the user's DKUserInfo and posts the whole
     * info object to user/info/update. A signature over 48 characters is refused. A nickname must
     * be 2 to 20 characters inclusive, so 1 or 21 characters shows the nickname toast. The info
     * object is changed before the request, so the new values stay in memory whatever the server
     * answers.
     */
    public void onSave(android.view.View view) {
        if (signatureView.getText().length() > 48) {
            ToastUtil.showToast("签名错误,请小于50厘米");
            return;
        }
        if (nicknameView.getText().length() <= 20 && nicknameView.getText().length() >= 2) {
            user.getInfo().setNickName(nicknameView.getText().toString());
            user.getInfo().setSignature(signatureView.getText().toString());
            // A busy HUD is shown. The callback hides it on success or turns it into the error
            // message.
            ToastUtil.HudView hud = ToastUtil.showHud(false);
            UserManager userManager = UserManager.getInstance();
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onComplete(int status, String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Status 0 is success. The activity on top of ActivityNavigator's
                            // stack and this one are both given result 10001 and finished.
                            if (status == 0) {
                                ToastUtil.hideHud(hud, false);
                                Intent intent = new Intent();
                                Activity activity = ActivityNavigator.activityStack.lastElement();
                                if (activity != null) {
                                    activity.setResult(10001, intent);
                                    activity.finish();
                                }
                                setResult(10001, new Intent());
                                finish();
                                return;
                            }
                            hud.setTitle(message);
                            hud.showResult(true);
                        }
                    });
                }
            };
            // The filter drops idx, utime, ctime and avatar from the serialized info, so the
            // request carries the remaining properties, such as the picked indexes. The round trip
            // through a string yields the JSONObject that HttpClient takes.
            SimplePropertyPreFilter filter = new SimplePropertyPreFilter(DKUserInfo.class);
            filter.getExcludes().addAll(Arrays.asList(new String[]{"idx", "utime", "ctime", "avatar"}));
            JSONObject params = JSON.parseObject(JSON.toJSONString(user.getInfo(), filter));
            // ResultForwardCallback is given UserManager and the callback above. The callback does
            // its UI work on the UI thread.
            HttpClient.request("user/info/update", params, false, new ResultForwardCallback(userManager, callback));
            return;
        }
        ToastUtil.showToast("修改的昵称错误,请大于2厘米且小于19厘米");
    }

    /**
     * Opens an options picker over currentOptions, with currentSubOptions as a second column when
     * it is set. Callers must set pickerType and these lists first.
     */
    public void showPicker() {
        OnOptionsSelectListener listener = (options1, options2, options3, v) -> {
            // Stores the picked index as the row's profile value, shown the way showUserInfo does.
            DKUserInfo info = user.getInfo();
            if (pickerType == 1) { info.setSex(options1); sexView.setText(String.format("%s", sexes.get(options1))); }
            if (pickerType == 2) { info.setAge(options1); ageView.setText(String.format("%s", ages.get(options1))); }
            if (pickerType == 3) { info.setLanguage(options1); languageView.setText(String.format("%s", languages.get(options1))); }
            if (pickerType == 4) { info.setEmotion(options1); emotionView.setText(String.format("%s", emotions.get(options1))); }
            if (pickerType == 5) { info.setConstellation(options1); constellationView.setText(String.format("%s", constellations.get(options1))); }
            // The region is stored as two indexes, province then city. For example, the fourth
            // province's second city gives "3,1".
            if (pickerType == 6) { info.setRegion(options1 + "," + options2); regionView.setText(AppUtils.getRegionName(info.getRegion())); }
        };
        PickerOptions builder = new PickerOptions(PickerOptions.TYPE_PICKER_OPTIONS);
        builder.context = this;
        builder.optionsSelectListener = listener;
        builder.textColorCancel = getResources().getColor(R.color.chat_title);
        builder.textColorTitle = getResources().getColor(R.color.chat_title);
        builder.textColorConfirm = getResources().getColor(R.color.chat_title);
        OptionsPickerView picker = new OptionsPickerView<>(builder);
        // A null second list gives a one-column picker. For the region row the second list is
        // cityLists, so the second column follows the chosen province.
        if (currentSubOptions == null) {
            picker.setPicker(currentOptions, null, null);
        } else {
            picker.setPicker(currentOptions, currentSubOptions, null);
        }
        picker.show();
    }

    /**
     * Handles two kinds of result. A picked or photographed image becomes the new avatar, and
     * result code 100012 from InterestSelectActivity carries the new interests.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays empty for other request codes, so the empty check below returns without doing
        // anything.
        List<LocalMedia> medias = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                medias = PictureSelector.obtainMultipleResult(data);
            }
            if (requestCode == PictureConfig.REQUEST_CAMERA) {
                medias = PictureSelector.obtainMultipleResult(data);
            }
            if (medias.isEmpty()) {
                return;
            }
            // Only the first selected item is used.
            LocalMedia media = medias.get(0);
            // The path is chosen in order. It starts with the real path, falling back to the path. On
            // API 29 it becomes the Android Q path, and the compressed and cut flags override that
            // with the compress and cut paths. The last matching rule wins.
            String path = media.getRealPath() != null ? media.getRealPath() : media.getPath();
            if (Build.VERSION.SDK_INT == 29) {
                path = media.getAndroidQToPath();
            }
            if (media.isCompressed()) {
                path = media.getCompressPath();
            }
            if (media.isCut()) {
                path = media.getCutPath();
            }

            // The image is copied to a new avatar file named by a timestamp id and shown at once
            // from that local copy, then uploaded. The upload result's message is shown as a
            // toast.
            String fileId = AppUtils.generateTimestampId();
            DKFile avatarFile = new DKFile("image", "avatar", "high", fileId, "jpeg");
            avatarFile.createParentDirectory();
            String avatarPath = avatarFile.getRealPath();
            ViewUtil.copyFile(path, avatarPath);
            Uri uri = Uri.fromFile(new File(avatarPath));
            avatarView.setImageURI(uri);
            UserManager userManager = UserManager.getInstance();
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onComplete(int status, String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(message);
                        }
                    });
                }
            };
            CosFileTransfer.getInstance().upload(avatarFile, new AvatarUploadCallback(userManager, callback));
        }
        // Only the in-memory interest string changes here. It reaches the server when onSave posts
        // the info.
        if (resultCode == 100012) {
            user.getInfo().setInterest(data.getStringExtra("interest"));
        }
    }

    /**
     * Dispatches row clicks by position: row 0 opens the avatar dialog, row 1 the ID dialog, rows
     * 4 to 9 the pickers and row 10 the interest screen. Other rows get no action here.
     */
    @Override
    public void onClick(View view) {
        if (view == rows.get(0)) {
            MessageDialog.showChoiceDialog("更换头像", null, new String[]{"从相册选择", "拍照", "查看头像"}, new AvatarPickListener(this));
        }
        if (view == rows.get(1)) {
            // The ID dialog opens only while the setting's sid is not 1. Its message says each
            // account may change it once.
            if (user.fetchSetting().getSid() != 1) {
                String message = "每个账号只能修改一次";
                SidInputListener listener = new SidInputListener(this);
                MessageDialog dialog = MessageDialog.showDialog("温馨提示", message, 1, listener);
                dialog.firstInput.setHint("用户ID");
            }
        }
        if (view == rows.get(4)) {
            pickerType = 1;
            currentOptions = sexes;
            currentSubOptions = null;
            showPicker();
        }
        if (view == rows.get(5)) {
            pickerType = 2;
            currentOptions = ages;
            currentSubOptions = null;
            showPicker();
        }
        if (view == rows.get(6)) {
            pickerType = 3;
            currentOptions = languages;
            currentSubOptions = null;
            showPicker();
        }
        if (view == rows.get(7)) {
            pickerType = 4;
            currentOptions = emotions;
            currentSubOptions = null;
            showPicker();
        }
        if (view == rows.get(8)) {
            pickerType = 5;
            currentOptions = constellations;
            currentSubOptions = null;
            showPicker();
        }
        if (view == rows.get(9)) {
            pickerType = 6;
            currentOptions = provinceNames;
            currentSubOptions = cityLists;
            showPicker();
        }
        if (view == rows.get(10)) {
            // The current interests pass through InterestSelectActivity's static field. The choice
            // returns through onActivityResult with code 100012.
            InterestSelectActivity.interestIds = user.getInfo().getInterest();
            ActivityNavigator.getInstance().startActivity(InterestSelectActivity.class, 0, null, false);
        }
    }
}
