/*
 * Checks what the launch screen does on start: consent on first run, the update dialog from the
 * version check, and the jump straight to the main screen for a user who is already logged in.
 * Tests build LaunchActivity through Robolectric and follow the activities it starts. The two
 * update tests share launchWithServerVersion, which sets the version the server announces, marks
 * consent as given and restores the default version before returning. viewedUrl reads back the
 * browser hand-off that the dialog's confirm produces.
 */
package com.valbenix.norbezo.activity.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.login.LoginActivity;
import com.valbenix.norbezo.utils.DKWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.chat.ui.MessageDialog;
import base.util.ViewUtil;
import stub.server.StandInServer;

public class LaunchJobsTest extends AppTestCase {
    @Test
    public void firstStartAsksConsentAndAgreeingOpensLogin() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity launch = controller.get();
        assertTrue(screen(launch), screen(launch).contains("隐私政策与用户协议"));
        click(launch, R.id.privacy_link);
        assertTrue(next(launch) instanceof DKWebActivity);
        assertEquals("http://chatapp.example/chat/protectPrivacy.html", DKWebActivity.url);
        // The activity goes through the lifecycle back to resumed, so the consent text must still
        // be there and must accept the tap afterwards.
        controller.pause().stop().restart().start().resume(); // back from the web page
        click(launch, R.id.agree_button);
        // Agreeing hides the consent text, stores EverReadPrivacy and starts the login screen.
        assertFalse(screen(launch), screen(launch).contains("隐私政策与用户协议"));
        LoginActivity login = (LoginActivity) next(launch);
        // The login button is enabled only once the request key has arrived.
        waitFor("the request key", () -> login.loginButton.isEnabled());
        assertTrue(ViewUtil.getPreferences().getBoolean("EverReadPrivacy", false));
    }

    @Test
    public void aNewerVersionIsOfferedForDownload() {
        // With forceUpdate 0 the update is optional, and confirming opens the download page.
        MessageDialog dialog = launchWithServerVersion(0);
        assertTrue(dialog.messageView.getText().toString(), dialog.messageView.getText().toString().contains("新的版本为v1.0.1"));
        dialog.confirmButton.performClick();
        assertEquals("https://app.example", viewedUrl());
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() {
        MessageDialog dialog = launchWithServerVersion(1);
        assertTrue(dialog.messageView.getText().toString(), dialog.messageView.getText().toString().contains("已过期"));
        // With forceUpdate 1 the cancel button is hidden and the dialog can't be cancelled. After
        // confirm it stays showing while the download page is still opened.
        assertEquals(View.GONE, dialog.cancelButton.getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.confirmButton.performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("https://app.example", viewedUrl());
    }

    @Test
    public void aLoggedInUserStartsOnTheMainScreen() {
        String phone = newPhone();
        createUser(phone, "secret1", "Hana");
        login(phone, "secret1");
        LaunchActivity launch = start(LaunchActivity.class);
        MainActivity main = (MainActivity) next(launch);
        // MainActivity is the only activity started, with no login screen after it.
        assertNull(shadowOf(launch).getNextStartedActivity());
        waitFor("the main tabs", () -> main.fragments != null);
        assertTrue(screen(main), screen(main).contains("消息") && screen(main).contains("我的"));
    }

    /** Starts the app after consent while the server announces v1.0.1: the dialog comes from LaunchActivity's own fetch. */
    private static MessageDialog launchWithServerVersion(int forceUpdate) {
        StandInServer.setVersion("1.0.1", forceUpdate);
        try {
            // Consent is marked as given so the launch screen goes on to its version check.
            ViewUtil.getEditor().putBoolean("EverReadPrivacy", true).commit();
            start(LaunchActivity.class);
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        } finally {
            // The version is restored in finally, so even a failed wait leaves later tests with
            // 1.0 and no forced update.
            StandInServer.setVersion("1.0", 0);
        }
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    /** The address of the last page the app asked the system to show. */
    private static String viewedUrl() {
        Intent intent;
        String url = null;
        // Drains every activity start recorded on the application and keeps the data of the last
        // ACTION_VIEW intent. The result is null when none was a view intent.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                url = intent.getDataString();
            }
        }
        return url;
    }
}
