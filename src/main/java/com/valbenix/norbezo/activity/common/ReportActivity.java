/*
 * Builds a user report from three inputs: a category picked from eleven rows, a text description
 * of at least eight characters, and one picture. The picture comes from the PictureSelector
 * gallery, is copied into a new local DKFile kept in reportFile, and is shown as a preview. On
 * submit the inputs are checked in a fixed order and a confirmation dialog is shown. Confirming
 * starts the file upload and posts the report to /other/feedback, using target and type values
 * read from static fields the caller must set before launch. A result code of 0 closes the screen.
 */
package com.valbenix.norbezo.activity.common;

import base.util.ViewUtil;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import d.i.a.callback.ResultCallback;
import chat.service.CosFileTransfer;
import chat.service.EmptyFileCallback;
import chat.service.FeedbackCallback;
import chat.service.HttpClient;
import chat.service.VersionManager;
import app.chat.ui.AppUtils;
import app.chat.ui.GlideEngine;
import app.chat.ui.MessageDialog;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.utils.ToastUtil;
import com.luck.picture.lib.entity.LocalMedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both fields are static, so the caller sets them before starting this activity. They are read
     * only when the request body is built and are never reset here, so a later launch sees the old
     * values unless the caller overwrites them.
     */
    public static long targetId; // 举报目标id
    public static int reportType; // 举报类型
    /**
     * Both lists are filled in onCreate in row order, so index i holds the views for row i+1.
     */
    public List<ImageView> checkIcons = new ArrayList<>();
    public List<ConstraintLayout> rowLayouts = new ArrayList<>();
    public Button submitButton;
    /**
     * Holds the one tick that is visible now; it is hidden before the next row's tick is shown, so
     * at most one tick is visible at a time.
     */
    public ImageView selectedCheck;
    /**
     * -2 means no category has been chosen yet. Tapping row n sets this to n-1, so the eleven rows
     * give 0 to 10, and that value is sent as ctype.
     */
    public int selectedCategory = -2;
    public EditText descriptionInput;
    public TextView pickHint;
    public ImageView previewImage;
    /**
     * Stays null until a picture is picked. Each new pick replaces it, so only the latest picture
     * is submitted.
     */
    public DKFile reportFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts empty, so an OK result for any other request code falls through to the empty
        // check and returns without touching the current picture.
        List<LocalMedia> selectList = new ArrayList<>();
        // A cancelled pick leaves reportFile and the preview as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                selectList = PictureSelector.obtainMultipleResult(data);
            }
            if (requestCode == PictureConfig.REQUEST_CAMERA) {
                selectList = PictureSelector.obtainMultipleResult(data);
            }
            if (selectList.isEmpty()) {
                return;
            }
            // Only the first item is used, which matches the single-image limit set on the picker.
            LocalMedia localMedia = selectList.get(0);
            String originalPath = localMedia.getRealPath();
            if (originalPath == null) {
                originalPath = localMedia.getPath();
            }
            // On API 29 only, the media's Android Q path is preferred over the original path. The
            // compressed and cut flags below can still override it in turn, with cut applied last.
            String pickedPath = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q ? localMedia.getAndroidQToPath() : originalPath;
            String compressedPath = localMedia.isCompressed() ? localMedia.getCompressPath() : pickedPath;
            String sourcePath = localMedia.isCut() ? localMedia.getCutPath() : compressedPath;
            // The chosen source is copied into a new file named by a timestamp id instead of being
            // used at the picker's path. The parent directory is created first so the copy has
            // somewhere to go. For example, on API 28 a compressed, uncut pick copies from its
            // compress path.
            DKFile pictureFile = new DKFile("image", "report", "high", AppUtils.generateTimestampId(), "jpeg");
            reportFile = pictureFile;
            pictureFile.createParentDirectory();
            ViewUtil.copyFile(sourcePath, reportFile.getRealPath());

            // The preview is decoded from the copy, so the image shown is the one that will be
            // submitted. Hiding the hint leaves the preview to take taps.
            Drawable preview = Drawable.createFromPath(reportFile.getRealPath());
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setImageDrawable(preview);
            pickHint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_report);
        this.navigationBar = findViewById(R.id.nav);
        this.submitButton = findViewById(R.id.btn_confirm);
        this.descriptionInput = findViewById(R.id.reasonText);
        this.pickHint = findViewById(R.id.uploadHint);
        this.previewImage = findViewById(R.id.img);
        // Back closes the screen without submitting anything.
        this.navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportActivity.this.finish();
            }
        };
        // The right button goes to this activity's onClick, which is empty.
        this.navigationBar.rightClickListener = this;
        this.navigationBar.setTitle("用户反馈");
        // Looks up the views named check1..check11 and row1..row11 by name. Each row is tagged
        // with its number so the shared click handler can recover its index from the tag.
        for (int i = 1; i < 12; i++) {
            this.checkIcons.add(findViewById(AppUtils.getIdResourceId(String.format("check%d", Integer.valueOf(i)))));
            ConstraintLayout row = findViewById(AppUtils.getIdResourceId(String.format("row%d", Integer.valueOf(i))));
            row.setTag(Integer.valueOf(i));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, tapping row 3 after row 5 hides check5, shows check3 and sets
                    // selectedCategory to 2.
                    if (ReportActivity.this.selectedCheck != null) {
                        ReportActivity.this.selectedCheck.setVisibility(View.INVISIBLE);
                    }
                    ReportActivity.this.selectedCheck = ReportActivity.this.checkIcons.get(((Integer) view.getTag()).intValue() - 1);
                    ReportActivity.this.selectedCheck.setVisibility(View.VISIBLE);
                    ReportActivity.this.selectedCategory = ((Integer) view.getTag()).intValue() - 1;
                }
            });
            this.rowLayouts.add(row);
        }
        // Opens the gallery for one image, with camera and crop turned off and compression on at
        // quality 80. The result comes back to onActivityResult under CHOOSE_REQUEST.
        this.pickHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PictureSelector.create(ReportActivity.this).openGallery(PictureConfig.TYPE_IMAGE).minimumCompressSize(100).isWithVideoImage(true)
                        .maxSelectNum(1).imageSpanCount(4).isReturnEmpty(true).isOriginalImageControl(true).isCamera(false)
                        .isEnableCrop(false).isCompress(true).compressQuality(80).loadImageEngine(new GlideEngine())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure: category, then
                // description, then picture. For example, a seven-character description with a
                // category set shows the length toast even when no picture is chosen.
                if (ReportActivity.this.selectedCategory == -2) {
                    ToastUtil.showToast("请选择类型");
                    return;
                }
                final String description = ReportActivity.this.descriptionInput.getText().toString();
                if (description.length() < 8) {
                    ToastUtil.showToast("描述少于8个字符长度");
                } else if (ReportActivity.this.reportFile == null) {
                    ToastUtil.showToast("请选择图片");
                } else {
                    // Any button other than the negative one goes ahead with the submission.
                    MessageDialog.showMessageDialog("", "举报将由人工审核,请勿滥用举报,如果发现将严肃封号处理", new MessageDialog.OnDialogButtonListener() {
                        @Override
                        public void onButtonClick(MessageDialog messageDialog, int which) {
                            if (which != DialogInterface.BUTTON_NEGATIVE) {
                                VersionManager versionManager = VersionManager.getInstance();
                                DKFile file = ReportActivity.this.reportFile;
                                // On code 0 the message is shown and finish is posted to the UI
                                // thread. Any other code shows the message and keeps the screen
                                // open so the user can try again.
                                ResultCallback callback = new ResultCallback() {
                                    @Override
                                    public void onComplete(int code, String msg) {
                                        if (code == 0) {
                                            ToastUtil.showToast(msg);
                                            ReportActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ReportActivity.this.finish();
                                                }
                                            });
                                            return;
                                        }
                                        ToastUtil.showToast(msg);
                                    }
                                };
                                // request body of the feedback call
                                JSONObject params = new JSONObject();
                                // tid and type come from the static fields, ctype is the
                                // zero-based row index, and file is the picked DKFile turned into
                                // JSON by fastjson.
                                params.put("tid", Long.valueOf(ReportActivity.targetId));
                                params.put("detail", description);
                                params.put("ctype", Integer.valueOf(ReportActivity.this.selectedCategory));
                                params.put("type", Integer.valueOf(ReportActivity.reportType));
                                if (file != null) {
                                    params.put("file", JSON.toJSON(file));
                                }
                                // The feedback request is sent right after the upload call
                                // returns, not from a callback of the upload.
                                CosFileTransfer.getInstance().upload(file, new EmptyFileCallback(versionManager));
                                HttpClient.request("/other/feedback", params, false, new FeedbackCallback(versionManager, callback));
                            }
                        }
                    });
                }
            }
        });
        // Tapping the preview opens the picker again, so the user can replace the picture.
        this.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportActivity.this.pickHint.callOnClick();
            }
        });
    }

    /**
     * Left empty, so the navigation bar's right button does nothing.
     */
    @Override
    public void onClick(View view) {
    }
}
