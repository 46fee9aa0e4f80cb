/*
 * Builds a draft post from typed text, @mentions, face inserts, up to four picked images, one
 * recorded audio clip and an optional bonus that splits a total into a count. The draft lives in
 * public fields (selectedFiles, audioFile, bonus, mentionedUsers and the has flags), and
 * SendClickListener is given this activity as the navigation bar's right action. refreshVisibility
 * derives each attachment container from that state, and showPanel switches the face, voice and
 * bonus panels below the text. onCreate binds every view and wires the listeners, and picked
 * images come back through onActivityResult.
 */
package com.valbenix.norbezo.activity.subject;

import base.util.ViewUtil;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.common.SelectUserActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKBonus;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.activity.chat.FaceManageView;
import com.valbenix.norbezo.utils.ToastUtil;
import com.luck.picture.lib.entity.LocalMedia;

import com.bumptech.glide.Glide;
import d.i.a.subject.SendClickListener;
import app.chat.ui.AppUtils;
import app.chat.ui.AudioRecorder;
import app.chat.ui.KeyboardUtils;
import app.chat.ui.GlideEngine;
import chat.service.ActivityNavigator;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubjectSendActivity extends BaseActivity {
    /**
     * Local copies of the picked images, in pick order. Each non-empty pick replaces them and
     * removeImagesButton empties them, and the list's size alone decides whether imageContainer
     * shows.
     */
    public List<DKFile> selectedFiles = new ArrayList<>();
    public EditText contentEditText;
    public EditText totalEditText;
    public EditText countEditText;
    /**
     * Set only after bonusSubmitButton's input passes validation, and set back to null by
     * removeBonusButton together with hasBonus.
     */
    public DKBonus bonus;
    public ConstraintLayout imageContainer;
    public ConstraintLayout bonusPanel;
    public ImageView firstImage;
    public ImageView secondImage;
    public ImageView thirdImage;
    public ImageView fourthImage;
    /**
     * Becomes true only when audioDoneView is clicked while audioFile is non-null, so a finished
     * recording stays off the shown attachments until that click.
     */
    public boolean hasAudio;
    public boolean hasBonus;
    /**
     * Toggle for recordButton: it is set before startRecord and cleared in onRecordFinished, so
     * while it is set the next click stops the recording instead of starting one.
     */
    public boolean isRecording;
    public boolean isSending;
    /**
     * Toggle for playAudioButton, cleared by a second click or by the player's onFinish.
     */
    public boolean isPlaying;
    public Button bonusSubmitButton;
    public ConstraintLayout audioContainer;
    public ConstraintLayout bonusContainer;
    public ImageButton removeAudioButton;
    public ImageButton playAudioButton;
    public ImageButton removeBonusButton;
    public ImageButton pickImageButton;
    public ImageButton atUserButton;
    public ImageButton faceButton;
    public ImageButton voiceButton;
    public ImageButton bonusButton;
    public ConstraintLayout voicePanel;
    public ImageButton recordButton;
    public TextView recordStatusView;
    public TextView hintView;
    public TextView audioDoneView;
    public TextView durationView;
    public ImageButton removeImagesButton;
    public ProgressBar progressBar;
    public FaceManageView faceView;
    /**
     * The last successful recording, set in onRecordFinished and cleared by removeAudioButton.
     * Playback reads its real path, so it must be non-null when playAudioButton is clicked.
     */
    public DKFile audioFile;
    public TextView bonusInfoView;
    /**
     * The four slots in a fixed order. An INVISIBLE slot counts as free, and that is how addImage
     * finds where the next image goes.
     */
    public List<ImageView> imageViews;
    /**
     * Replaced, not merged, by each confirmed @ selection.
     */
    public List<DKUser> mentionedUsers = new ArrayList<>();

    /**
     * Loads the image into the first free slot, scanning from the first to the fourth: with slots
     * one and two showing, the third gets it. If all four are visible the image is not shown,
     * although the caller has already added it to selectedFiles.
     */
    public void addImage(DKFile imageFile) {
        for (int i = 0; i < 4; i++) {
            ImageView imageView = imageViews.get(i);
            if (imageView.getVisibility() == View.INVISIBLE) {
                Glide.with(this).load(imageFile.getRealPath()).into(imageView);
                imageView.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Runs after every add, so imageContainer appears as soon as selectedFiles is non-empty;
        // callers must add to selectedFiles before calling addImage.
        refreshVisibility();
    }

    // 3: face panel, 4: voice panel, 5: bonus panel, anything else hides all panels
    public void showPanel(int panelType) {
        if (panelType == 3) {
            faceView.setVisibility(View.VISIBLE);
            voicePanel.setVisibility(View.GONE);
            bonusPanel.setVisibility(View.GONE);
            contentEditText.clearFocus();
            KeyboardUtils.hideKeyboard(contentEditText);
        } else if (panelType == 4) {
            faceView.setVisibility(View.GONE);
            voicePanel.setVisibility(View.VISIBLE);
            bonusPanel.setVisibility(View.GONE);
            contentEditText.clearFocus();
            KeyboardUtils.hideKeyboard(contentEditText);
        } else if (panelType == 5) {
            faceView.setVisibility(View.GONE);
            voicePanel.setVisibility(View.GONE);
            bonusPanel.setVisibility(View.VISIBLE);
            contentEditText.clearFocus();
            KeyboardUtils.hideKeyboard(contentEditText);
        } else {
            faceView.setVisibility(View.GONE);
            voicePanel.setVisibility(View.GONE);
            bonusPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Shows each attachment container only while it has content: images by the size of
     * selectedFiles, audio by hasAudio and the bonus by hasBonus. It does not touch single image
     * slots, and any change to these three values must be followed by this call.
     */
    public void refreshVisibility() {
        if (selectedFiles != null && selectedFiles.size() > 0) {
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.GONE);
        }

        if (hasAudio) {
            audioContainer.setVisibility(View.VISIBLE);
        } else {
            audioContainer.setVisibility(View.GONE);
        }

        if (hasBonus) {
            bonusContainer.setVisibility(View.VISIBLE);
        } else {
            bonusContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts empty so the variable is set before the switch, and only the selector result
        // replaces it.
        List<LocalMedia> selectList = new ArrayList<>();
        // Any other result code, such as a cancelled pick, leaves the draft unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // request code used when opening the picture selector
                case PictureConfig.CHOOSE_REQUEST:
                    // Reads the list of selected media out of the returned intent.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.isEmpty()) {
                        return;
                    }
                    // Cleared only after a non-empty result, so a cancelled pick keeps the earlier
                    // files. The image slots are reset with them, so addImage fills them from the
                    // first.
                    selectedFiles.clear();
                    for (ImageView imageView : imageViews) {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    for (LocalMedia media : selectList) {
                        // Each later check overrides the earlier path. On Android 10 the Android Q
                        // path replaces the real path or path, then compressed selects the compress
                        // path, then cut selects the cut path. The last matching check wins.
                        String path = media.getRealPath();
                        if (path == null) {
                            path = media.getPath();
                        }
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            path = media.getAndroidQToPath();
                        }

                        if (media.isCompressed()) {
                            path = media.getCompressPath();
                        }

                        if (media.isCut()) {
                            path = media.getCutPath();

                        }

                        // Media whose MIME type is not an image are skipped and get no file and no
                        // slot. GIFs and other images go through the same steps and differ only in
                        // the last DKFile argument, "gif" or "jpeg".
                        if (ToastUtil.isImage(media.getMimeType())) {
                            if (ToastUtil.isGif(media.getMimeType())) {
                                // Each image gets a new DKFile with a timestamp id, and the chosen
                                // path is copied to that file's real path. The copy is recorded in
                                // selectedFiles and only then shown by addImage, which loads it
                                // from the copy.
                                DKFile imageFile = new DKFile("image",
                                        "subject", "high", AppUtils.generateTimestampId(),
                                        "gif");
                                ViewUtil.copyFile(path, imageFile.getRealPath());
                                selectedFiles.add(imageFile);
                                addImage(imageFile);
                            } else {
                                DKFile imageFile = new DKFile("image",
                                        "subject", "high", AppUtils.generateTimestampId(),
                                        "jpeg");
                                ViewUtil.copyFile(path, imageFile.getRealPath());
                                selectedFiles.add(imageFile);
                                addImage(imageFile);
                            }
                        }


                    }
                    break;

            }
        }

    }

    /**
     * All views are looked up first, and imageViews must exist before any listener or result can
     * reach addImage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_send);
        navigationBar = findViewById(R.id.navigationBar);
        contentEditText = findViewById(R.id.contentEditText);
        totalEditText = findViewById(R.id.totalEditText);
        countEditText = findViewById(R.id.countEditText);
        imageContainer = findViewById(R.id.imageContainer);
        bonusContainer = findViewById(R.id.bonusContainer);
        firstImage = findViewById(R.id.firstImage);
        secondImage = findViewById(R.id.secondImage);
        thirdImage = findViewById(R.id.thirdImage);
        fourthImage = findViewById(R.id.fourthImage);
        removeImagesButton = findViewById(R.id.removeImagesButton);
        audioContainer = findViewById(R.id.audioContainer);
        ConstraintLayout handler = findViewById(R.id.handler);
        ConstraintLayout submitBonus = findViewById(R.id.submitBonus);
        bonusPanel = findViewById(R.id.bonusPanel);
        voicePanel = findViewById(R.id.voicePanel);
        removeAudioButton = findViewById(R.id.removeAudioButton);
        playAudioButton = findViewById(R.id.playAudioButton);
        removeBonusButton = findViewById(R.id.removeBonusButton);
        pickImageButton = findViewById(R.id.pickImageButton);
        atUserButton = findViewById(R.id.atUserButton);
        faceButton = findViewById(R.id.faceButton);
        voiceButton = findViewById(R.id.voiceButton);
        bonusButton = findViewById(R.id.bonusButton);
        recordButton = findViewById(R.id.recordButton);
        progressBar = findViewById(R.id.progressBar);
        durationView = findViewById(R.id.durationView);
        bonusInfoView = findViewById(R.id.bonusInfoView);
        recordStatusView = findViewById(R.id.recordStatusView);
        hintView = findViewById(R.id.hintView);
        audioDoneView = findViewById(R.id.audioDoneView);
        TextView voiceCancel = findViewById(R.id.voiceCancel);
        faceView = findViewById(R.id.faceView);
        bonusSubmitButton = findViewById(R.id.bonusSubmitButton);
        // The order given here is the fill order addImage uses.
        imageViews = Arrays.asList(firstImage, secondImage, thirdImage, fourthImage);


        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };

        // Submitting is handled by SendClickListener, which is given this activity.
        navigationBar.rightClickListener = new SendClickListener(this);
        navigationBar.setRightStyleText("提交");

        navigationBar.setTitle("发帖");

        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery for images only: up to four, GIFs allowed, no camera,
                // compression at quality 80 with a minimum size of 100, and the original-image
                // option. The result returns to onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(SubjectSendActivity.this).openGallery(PictureConfig.TYPE_IMAGE).minimumCompressSize(100).maxSelectNum(4)
                        .isReturnEmpty(true).isOriginalImageControl(true).isCamera(false).isGif(true).isCompress(true)
                        .compressQuality(80).loadImageEngine(new GlideEngine())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        atUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SelectUserActivity is configured through its static fields before it starts:
                // multi-select on, the done button shown, select mode 1 and the page title.
                SelectUserActivity.multiSelect = true;
                SelectUserActivity.noDoneButton = false;
                SelectUserActivity.selectMode = 1;
                SelectUserActivity.pageTitle = "@好友";
                ActivityNavigator.getInstance().startActivity(SelectUserActivity.class, 0, null, false);
                // The listener is also a static field, so each click replaces whatever listener
                // was set before.
                SelectUserActivity.selectionListener = new SelectUserActivity.SelectionListener() {
                    @Override
                    public void onUserPicked(DKUser user, SelectUserActivity activity) {

                    }

                    @Override
                    public void onSelectionConfirmed(List<DKUser> users, SelectUserActivity activity) {
                        // Builds "@" + nickname + " " for each user and appends the result at the
                        // end of the text, not at the cursor: users A and B add "@A @B ". That
                        // list then becomes mentionedUsers, and the picker is finished from here.
                        contentEditText.requestFocus();
                        String atUserNames = "";
                        for (DKUser user : users) {
                            atUserNames = atUserNames + "@" + user.fetchInfo().getNickName() + " ";
                        }
                        contentEditText.append(atUserNames);
                        mentionedUsers = users;
                        activity.finish();

                    }
                };
            }
        });

        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(3);
            }
        });

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(4);
            }
        });

        bonusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(5);

            }
        });

        audioDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a finished recording is accepted. When audioFile is set, the audio joins
                // the draft and the panels close; without it the click changes no state, but the
                // containers are still refreshed.
                if (audioFile != null) {
                    hasAudio = true;
                    showPanel(0);
                }
                refreshVisibility();
            }
        });

        bonusSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must pass the numeric check before they are parsed, and a failing
                // field becomes 0, which then fails the at-least-one rule. The rule total ≥ count
                // ≥ 1 accepts a total of 10 with a count of 3, but a total of 2 with a count of 5,
                // or a count of 0, shows the error toast.
                boolean isTotalValid = AppUtils.isNumeric(totalEditText.getText().toString());
                boolean isCountValid = AppUtils.isNumeric(countEditText.getText().toString());
                int total = isTotalValid ? Integer.valueOf(totalEditText.getText().toString()) : 0;
                int count = isCountValid ? Integer.valueOf(countEditText.getText().toString()) : 0;
                if (isTotalValid && isCountValid && total >= 1 && count >= 1 && total >= count) {
                    // A new DKBonus replaces any earlier one. The info text shows its total and
                    // count, then the container is shown and the panel is closed.
                    bonus = new DKBonus();
                    bonus.setTotal(total);
                    bonus.setCount(count);
                    hasBonus = true;
                    bonusInfoView.setText(String.format("拼手气 共%d神秘值 数量%d个", bonus.getTotal(), bonus.getCount()));
                    refreshVisibility();
                    showPanel(0);

                } else {
                    ToastUtil.showToast("输入错误");
                }


            }
        });

        faceView.listener = new FaceManageView.FaceViewListener() {
            @Override
            public void onDelete() {
                // Deletion is sent as a DEL key down and up on the text field, so it goes through
                // the field's own key handling for backspace.
                KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                contentEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyDown);
                contentEditText.onKeyUp(KeyEvent.KEYCODE_DEL, keyUp);
            }

            @Override
            public void onFaceSelected(String face) {
                // Faces are inserted at the selection start, unlike @ names, which go at the end
                // of the text.
                int start = contentEditText.getSelectionStart();
                contentEditText.getText().insert(start, face);
            }

            @Override
            public void onSend() {

            }
        };

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If checkPermissions(3) fails, the click does nothing.
                if (!ActivityNavigator.getInstance().checkPermissions(3)) {

                    return;
                }

                // The first click starts recording and the next one stops it. audioFile is set
                // only inside onRecordFinished, not by either branch here.
                if (!isRecording) {
                    isRecording = true;
                    AudioRecorder.instance.startRecord("subject",
                            new AudioRecorder.AudioRecordCallback() {
                                @Override
                                public void onRecordFinished(Boolean result, DKFile audioFile) {
                                    if (result) {
                                        SubjectSendActivity.this.audioFile = audioFile;
                                        // Splits getDuration() with /60 and %60, each part padded
                                        // to two digits: 75 shows as "01:15".
                                        durationView.setText(String.format("%02d:%02d", audioFile.getDuration() / 60, SubjectSendActivity.this.audioFile.getDuration() % 60));
                                    } else {
                                        // If the recording fails and checkPermissions(2) also
                                        // fails, the status shows a permission message and the
                                        // callback returns at once.
                                        if (!ActivityNavigator.getInstance().checkPermissions(2)) {
                                            recordStatusView.setText("请开启麦克风权限");
                                            return;

                                        }


                                    }

                                    // Reached after a success, or after a failure while permission
                                    // 2 is granted, so the next click starts a new recording.
                                    isRecording = false;
                                }

                                @Override
                                public void onVolumeChanged(double progress) {
                                    recordStatusView.setText("正在录音....");


                                }
                            });
                    recordButton.setImageResource(R.drawable.recording);
                } else {
                    AudioRecorder.instance.stopRecord();
                    recordButton.setImageResource(R.drawable.record);
                    recordStatusView.setText("录音完成");
                }


            }
        });

        playAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback: the first click plays audioFile and shows the pause icon, and
                // a second click stops it early.
                if (!isPlaying) {
                    isPlaying = true;
                    playAudioButton.setImageResource(R.drawable.pause);
                    AudioRecorder.instance.play(audioFile.getRealPath(), new AudioRecorder.AudioPlayCallback() {
                        @Override
                        public void onFinish(Boolean isPlaying) {
                            // The parameter isPlaying shadows the field, so the field is cleared
                            // through SubjectSendActivity.this.
                            progressBar.setProgress(0);
                            playAudioButton.setImageResource(R.drawable.play);
                            SubjectSendActivity.this.isPlaying = false;


                        }

                        @Override
                        public void onProgress(double percent) {
                            // Progress is posted to the UI thread and scaled by 100 with
                            // truncation, so 0.425 becomes 42.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress((int) (percent * 100));
                                }
                            });

                        }
                    });

                } else {
                    isPlaying = false;
                    AudioRecorder.instance.stopPlay();
                    playAudioButton.setImageResource(R.drawable.play);
                }
            }
        });
        // The hint is hidden from the start, and nothing else on this screen changes it.
        hintView.setVisibility(View.INVISIBLE);

        ViewGroup parent = findViewById(android.R.id.content);
        // A press that reaches the content root closes the panels, and returning false leaves the
        // touch unconsumed.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showPanel(0);
                }
                return false;
            }
        });

        removeBonusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the flag and the bonus, so no earlier bonus stays in the draft.
                hasBonus = false;
                bonus = null;
                refreshVisibility();
            }
        });

        removeAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the file as well as the flag, so a new recording is needed before audio
                // can be added again.
                hasAudio = false;
                audioFile = null;
                refreshVisibility();
            }
        });

        removeImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Frees every slot and empties the list, so the next pick fills from slot one.
                for (ImageView imageView : imageViews) {
                    imageView.setVisibility(View.INVISIBLE);
                }
                selectedFiles.clear();
                refreshVisibility();
            }
        });


    }

}
