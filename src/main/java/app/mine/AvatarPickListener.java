/*
 * Acts on the avatar dialog choice. The negative button does nothing, and choices 0, 1 and 2 open
 * the gallery, open the camera or preview the current avatar. Picked or captured images come back
 * to the activity through its activity result, keyed by the request code passed to forResult.
 */
package app.mine;

import android.content.DialogInterface;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.mine.EditUserInfoActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import app.chat.ui.GlideEngine;
import app.chat.ui.MessageDialog;

import java.util.ArrayList;

public class AvatarPickListener implements MessageDialog.OnDialogButtonListener {
    public final EditUserInfoActivity activity;

    public AvatarPickListener(EditUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(MessageDialog messageDialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            return;
        }

        // The gallery pick allows one still image or GIF, with no in-gallery camera and no mixing
        // with video. The image is cropped to a square and compressed at quality 80 when it is
        // above the minimum size of 100.
        if (which == 0) {
            // 从相册选择图片
            PictureSelector.create(activity).openGallery(PictureConfig.TYPE_IMAGE).minimumCompressSize(100).isWithVideoImage(false).maxSelectNum(1)
                    .imageSpanCount(4).isReturnEmpty(false).isGif(true).isOriginalImageControl(false).isCamera(false)
                    .isEnableCrop(true).isCompress(true).withAspectRatio(1, 1).compressQuality(80)
                    .loadImageEngine(new GlideEngine())
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
        if (which == 1) {
            // 打开摄像头
            // 909 is the request code the activity must check for camera results.
            PictureSelector.create(activity).openCamera(PictureConfig.TYPE_IMAGE).loadImageEngine(new GlideEngine()).forResult(PictureConfig.REQUEST_CAMERA);
        }

        if (which == 2) {
            // 查看图片
            ArrayList<LocalMedia> mediaList = new ArrayList<>();
            LocalMedia previewItem = new LocalMedia();
            // The preview shows the avatar path from the user's info as a one-item list, opened at
            // index 0 with downloading turned off.
            previewItem.setPath(activity.user.fetchInfo().getAvatar());
            mediaList.add(previewItem);

            PictureSelector.create(activity).themeStyle(R.style.picture_WeChatStyle).isNotPreviewDownload(true)
                    .loadImageEngine(new GlideEngine(true)).openExternalPreview(0, mediaList);
        }
    }
}
