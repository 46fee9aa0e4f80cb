package app.mine;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.mine.EditUserInfoActivity;
import com.valbenix.norbezo.utils.ToastUtil;
import com.luck.picture.lib.PictureCustomCameraActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import d.j.a.a.e0;
import d.j.a.a.f0;
import app.chat.ui.ImageLoader;
import app.chat.ui.MessageDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Handles the three avatar dialog choices: 0 picks from the album, 1 opens the camera, 2 previews
 * the current avatar.
 */
public class AvatarPickListener implements MessageDialog.OnDialogButtonListener {
    public final EditUserInfoActivity activity;

    public AvatarPickListener(EditUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(MessageDialog messageDialog, int which) {
        // -2 is the cancel button here.
        if (which == -2) {
            return;
        }

        if (which == 0) {
            // 从相册选择图片
            e0 builder = new e0(new f0(activity), 1);
            builder.a.D = 100;
            builder.c(false);
            builder.a.t = 1;
            builder.a.E = 4;
            builder.a.o0 = false;
            builder.a.V = true;
            builder.b(false);
            builder.a.U = false;
            builder.a.b0 = true;
            builder.a.S = true;
            builder.a.F = 1;
            builder.a.G = 1;
            builder.a.J = 80;
            builder.d(new ImageLoader());
            // 188 is the request code the activity's result handler must match for album picks.
            builder.a(188);
        }
        if (which == 1) {
            // 打开摄像头
            WeakReference<Activity> activityRef = new WeakReference<>(activity);
            WeakReference<Fragment> fragmentRef = new WeakReference<>(null);
            // Sets up the shared selection config, which is then read through its static instance.
            PictureSelectionConfig.j();
            PictureSelectionConfig config = PictureSelectionConfig.b_2.a;
            config.c = true;
            config.b = 1;
            ImageLoader imageLoader = new ImageLoader();
            // The image loader is static state, so it is replaced only when it differs.
            if (PictureSelectionConfig.P0!=imageLoader){
                PictureSelectionConfig.P0 = imageLoader;
            }
            // Quick repeated taps return here, so at most one camera screen opens.
            if (ToastUtil.isFastClick()) {
                return;
            }
            Intent intent;
            Activity act = activityRef.get();
            if (act == null) {
                return;
            }
            // Camera-only mode opens the custom camera when enabled, otherwise the empty camera
            // screen; the other classes apply when not camera-only.
            if (config.c && config.Q) {
                intent = new Intent(act, PictureCustomCameraActivity.class);
            } else {
                intent = new Intent(act,
                        config.c ? PictureSelectorCameraEmptyActivity.class :
                                config.O
                                        ? PictureSelectorWeChatStyleActivity.class
                                        : PictureSelectorActivity.class);
            }

            Fragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The fragment reference is always null here, so the activity starts the camera.
                fragment.startActivityForResult(intent, 909);
            } else {
                // 909 is the request code the activity must check for camera results.
                act.startActivityForResult(intent, 909);
            }
            PictureWindowAnimationStyle animationStyle = config.g;
            // Uses the library's default enter animation when no style or animation id is set.
            int animationId = (animationStyle ==null || animationStyle.b == 0)
                    ? com.luck.picture.lib.R.anim.picture_anim_enter : config.g.b;
            act.overridePendingTransition(animationId, com.luck.picture.lib.R.anim.picture_anim_fade_in);
        }

        if (which == 2) {
            // 查看图片
            ArrayList<LocalMedia> mediaList = new ArrayList<>();
            LocalMedia previewItem = new LocalMedia();
            // Previews the current avatar path as a one-item list, starting at index 0.
            previewItem.c = activity.user.fetchInfo().getAvatar();
            mediaList.add(previewItem);

            e0 previewBuilder = new f0(activity).e(R.style.picture_WeChatStyle);
            previewBuilder.a.q0 = true;
            previewBuilder.d(new ImageLoader(true));
            previewBuilder.e(0, mediaList);
        }
    }
}
