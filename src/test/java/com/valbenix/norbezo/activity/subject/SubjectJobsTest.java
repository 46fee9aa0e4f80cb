/*
 * Drives the posts feature end to end under Robolectric. Each test registers fresh users through
 * loginNew, then clicks and types into the real activities. It checks the outcome either in what
 * the screens show or in what StandInServer.dump holds. The private steps at the bottom build on
 * each other: post uses compose and pickImage, and switchTo logs a second user in on the posts
 * tab. From there openFirstPost opens the newest feed entry in SubjectDetailActivity. Asynchronous
 * outcomes are polled with waitFor rather than asserted at once.
 */
package com.valbenix.norbezo.activity.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.common.ReportActivity;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.chat.core.ui.subject.SubjectFragment;
import app.chat.ui.MessageDialog;
import chat.service.UserManager;
import stub.server.StandInServer;

public class SubjectJobsTest extends AppTestCase {

    @Test
    public void postWithTextAndImageIsStored() throws Exception {
        // post returns once the compose screen is finishing, and lastSubject then reads the newest
        // entry of the server's subject list.
        post(loginNew("Poster"), "first light");
        JSONObject subject = lastSubject();
        assertEquals("first light", subject.getString("content"));
        assertEquals(UserManager.getInstance().getUserId(), subject.getLongValue("fid"));
        // images is a JSON array stored as a string inside the subject. The first entry's path is
        // relative, so the upload is looked up under the src/ prefix.
        String path = JSON.parseArray(subject.getString("images")).getJSONObject(0).getString("path");
        // The path is only the failure message; the check is that StandInServer.file finds a
        // stored file for it.
        assertNotNull(path, StandInServer.file("src/" + path));
    }

    @Test
    public void aNewPickOfImagesReplacesTheEarlierPreviews() throws Exception {
        SubjectSendActivity send = compose(loginNew("Picker"));
        click(send, R.id.pickImageButton);
        pickImage(send);
        // DoubleUtils keeps the last tap time in a static field. Resetting it to 0 puts this tap
        // far outside any double-tap window, so the selector opens again.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L); // a second tap, not a double tap
        click(send, R.id.pickImageButton);
        pickImage(send);
        // Two picks of one image each leave one selection and one visible preview, which shows the
        // second pick replaced the first rather than adding to it.
        assertEquals(1, send.selectedFiles.size());
        assertEquals(View.VISIBLE, send.firstImage.getVisibility());
        assertEquals("one picked image, one preview", View.INVISIBLE, send.secondImage.getVisibility());
    }

    @Test
    public void blankPostIsRefused() {
        SubjectSendActivity send = compose(loginNew("Quiet"));
        // Spaces only, so the text is blank though not empty.
        type(send, R.id.contentEditText, "   ");
        send.navigationBar.rightText.performClick();
        idle();
        // The whole screen text is the failure message, so a missing hint shows what was on screen
        // instead.
        assertTrue(screen(send), screen(send).contains("说点什么吧"));
        // The composer stays open, so nothing was sent.
        assertFalse(send.isFinishing());
    }

    @Test
    public void redPacketNeedsAtLeastOneValuePerShareAndGoesWithThePost() {
        SubjectSendActivity send = compose(loginNew("Giver"));
        type(send, R.id.contentEditText, "lucky money");
        click(send, R.id.bonusButton);
        // 2 in total over 3 shares would give less than 1 per share, which the submit must refuse.
        type(send, R.id.totalEditText, "2");
        type(send, R.id.countEditText, "3");
        click(send, R.id.bonusSubmitButton);
        assertTrue(screen(send), screen(send).contains("输入错误"));
        // 3 over 2 shares leaves at least 1 each, and the summary line repeats the total and the
        // count.
        type(send, R.id.totalEditText, "3");
        type(send, R.id.countEditText, "2");
        click(send, R.id.bonusSubmitButton);
        assertTrue(screen(send), screen(send).contains("拼手气 共3神秘值 数量2个"));
        send.navigationBar.rightText.performClick();
        waitFor("the post to be sent", send::isFinishing);
        // bonus is itself a JSON string inside the subject, so it is parsed a second time.
        JSONObject bonus = JSON.parseObject(lastSubject().getString("bonus"));
        assertEquals(3, bonus.getIntValue("total"));
        assertEquals(2, bonus.getIntValue("count"));
    }

    @Test
    public void feedShowsANewPostToOtherUsers() throws Exception {
        // The digits of a fresh phone number from index 7 make the nickname unique, so the name
        // check on the feed row cannot match a post by an earlier test's author.
        String nick = "Feeder" + newPhone().substring(7);
        post(loginNew(nick), "hello feed");
        MainActivity main = switchTo("Reader");
        // text returns an empty string while row 0 is not laid out, so this condition stays false
        // until the feed shows the post.
        waitFor("the post on top of the feed", () -> text(feed(main).recyclerView, 0, R.id.subject_content).equals("hello feed"));
        assertEquals(nick, text(feed(main).recyclerView, 0, R.id.subject_name));
    }

    @Test
    public void anotherUserCommentsAndPraisesAndTheCountsShow() throws Exception {
        post(loginNew("Author"), "praise me");
        SubjectDetailActivity detail = openFirstPost(switchTo("Fan"));
        comment(detail, "nice post");
        // Row 0 of the detail list is the post and row 1 the first comment, so this praises the
        // comment.
        rowView(detail.recyclerView, 1, R.id.comment_praise).performClick();
        waitFor("the comment's praise", () -> detail.comments.size() == 1 && detail.comments.get(0).getPraise() == 1);
        rowView(detail.recyclerView, 0, R.id.subject_praise).performClick();
        waitFor("the counts", () -> text(detail.recyclerView, 0, R.id.subject_comments).equals("评论 1")
                && text(detail.recyclerView, 0, R.id.subject_praise).equals("赞 1")
                && text(detail.recyclerView, 1, R.id.comment_praise).equals("赞 1"));
        // A page holds 20: the 21st comment comes with loading more, below the 20 shown.
        for (int i = 2; i <= 21; i++) {
            // Only one page of 20 comments is listed as more are added, so comment i is awaited at
            // min(i, 20): for i = 21 the wait is still for 20.
            int shown = Math.min(i, 20);
            click(detail, R.id.reply_button);
            type(detail, R.id.content, "more " + i);
            click(detail, R.id.send);
            waitFor("comment " + i, () -> detail.comments.size() == shown);
        }
        settle();
        // Scrolling to the last loaded row puts the list at its bottom, where a swipe up asks for
        // the next page.
        detail.recyclerView.scrollToPosition(20);
        idle();
        dragUp((View) detail.refreshLayout);
        // 21 comments means the next page appended the one comment that did not fit.
        waitFor("the next page", () -> detail.comments.size() == 21);
        // Waits for the layout to leave its loading state, so the next swipe would be taken.
        waitFor("the list to take swipes again", () -> detail.refreshLayout.getState() == RefreshState.None);
        // The oldest comment is still first after paging, so the new page was appended below.
        assertEquals("nice post", detail.comments.get(0).getContent());
    }

    /** A finger's swipe up from near the bottom of the list, as a user pulls for more. */
    private static void dragUp(View list) {
        // Every event of the gesture carries this same down time, as one continuous touch.
        long down = SystemClock.uptimeMillis();
        // The gesture starts centred, 10 px above the bottom edge.
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 20 moves of 15 px each, 16 ms of main-looper time apart, make a steady 300 px drag; the
        // UP lands at that same 300 px.
        for (int i = 1; i <= 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - 15 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    @Test
    public void blankCommentIsNotSent() throws Exception {
        post(loginNew("Author"), "say something");
        SubjectDetailActivity detail = openFirstPost(switchTo("Mute"));
        click(detail, R.id.reply_button);
        type(detail, R.id.content, "  ");
        click(detail, R.id.send);
        // A sending spinner would be a ToastUtil.HudView in the content root; its absence means no
        // send started.
        assertFalse("the sending spinner shows", hasHud(detail));
        // The input bar stays shown, so the reply box was not closed as after a send.
        assertEquals(View.VISIBLE, detail.inputBar.getVisibility());
    }

    @Test
    public void reportOfAPostReachesTheServer() throws Exception {
        post(loginNew("Author"), "report me");
        SubjectDetailActivity detail = openFirstPost(switchTo("Judge"));
        detail.navigationBar.rightText.performClick();
        // next returns the activity the detail screen started, here the report form.
        ReportActivity report = (ReportActivity) next(detail);
        click(report, R.id.row1);
        type(report, R.id.reasonText, "this post is spam");
        click(report, R.id.uploadHint);
        pickImage(report);
        click(report, R.id.btn_confirm);
        ((MessageDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick(); // 确定
        waitFor("the report", () -> {
            // Polls the server's reports for one on this post, matching the static subjectId of
            // SubjectDetailActivity and type 3.
            for (Object r : JSON.parseArray(StandInServer.dump("reports"))) {
                JSONObject o = (JSONObject) r;
                if (o.getLongValue("tid") == SubjectDetailActivity.subjectId && o.getIntValue("type") == 3) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void replyShowsUnderItsCommentAndAReplyToItJoinsThem() throws Exception {
        post(loginNew("Author"), "talk here");
        SubjectDetailActivity detail = openFirstPost(switchTo("Talker"));
        comment(detail, "root comment");
        // id 0 gives the whole comment row, and tapping it brings up the menu dialog that choose
        // answers.
        rowView(detail.recyclerView, 1, 0).performClick();
        choose("回复");
        type(detail, R.id.content, "first reply");
        click(detail, R.id.send);
        // The reply count on the comment row shows the reply was stored under that comment.
        waitFor("the reply count", () -> text(detail.recyclerView, 1, R.id.comment_replies).equals("1条回复"));
        rowView(detail.recyclerView, 1, R.id.comment_replies).performClick();
        CommentDetailActivity replies = (CommentDetailActivity) next(detail);
        waitFor("the reply", () -> screen(replies).contains("1条回复") && screen(replies).contains("first reply"));
        // Tapping row 1 of the replies list opens the same menu for answering that reply.
        rowView(replies.recyclerView, 1, 0).performClick();
        choose("回复");
        type(replies, R.id.content, "second reply");
        click(replies, R.id.send);
        // The count reaches 2 and both texts are listed, so the second reply joined the first
        // under one comment.
        waitFor("both replies", () -> screen(replies).contains("2条回复") && screen(replies).contains("second reply")
                && screen(replies).contains("first reply"));
    }

    @Test
    public void myPostsAndThePostsICommented() throws Exception {
        MainActivity main = loginNew("Keeper");
        post(main, "kept post");
        click(main, R.id.tab_mine);
        // The user's own posts screen is reached through the mine tab's fifth menu item.
        click(main, R.id.menuItem5);
        SubjectForUserActivity mine = (SubjectForUserActivity) next(main);
        waitFor("my posts", () -> screen(mine).contains("我的帖子") && screen(mine).contains("kept post"));
        // A fresh user has exactly the one post just written.
        assertEquals(1, mine.subjects.size());
        mine.recyclerView.getChildAt(0).performClick();
        SubjectDetailActivity detail = (SubjectDetailActivity) next(mine);
        comment(detail, "own note");
        // Finishing the detail returns to the own-posts list, whose right navigation text opens
        // the list of commented posts.
        detail.finish();
        mine.navigationBar.rightText.performClick();
        SubjectForUserActivity commented = (SubjectForUserActivity) next(mine);
        waitFor("the posts I commented", () -> screen(commented).contains("评论过的帖子") && screen(commented).contains("kept post"));
    }

    // ---- steps ----

    private static MainActivity loginNew(String nick) {
        // A new phone number per call gives every step a new account, so tests do not share users.
        String phone = newPhone();
        createUser(phone, "secret1", nick);
        return login(phone, "secret1");
    }

    /** Logs the current user out (what the settings screen's logout leads to) and a new one in, on the posts tab. */
    private static MainActivity switchTo(String nick) {
        switchUser();
        MainActivity main = loginNew(nick);
        // tab_third is the posts tab, which openFirstPost and feed rely on.
        click(main, R.id.tab_third);
        return main;
    }

    private static SubjectFragment feed(MainActivity main) {
        // The feed is read from index 2 of the main screen's fragment list.
        return (SubjectFragment) main.fragments.get(2);
    }

    /** Opens the compose screen from the posts tab. */
    private static SubjectSendActivity compose(MainActivity main) {
        click(main, R.id.tab_third);
        click(main, R.id.send_subject_button);
        return (SubjectSendActivity) next(main);
    }

    /** Writes a post with text and one picked image from the posts tab. */
    private static void post(MainActivity main, String text) throws Exception {
        SubjectSendActivity send = compose(main);
        type(send, R.id.contentEditText, text);
        click(send, R.id.pickImageButton);
        pickImage(send);
        send.navigationBar.rightText.performClick();
        waitFor("the post to be sent", send::isFinishing);
    }

    /** Answers the picture selector the screen opened with one image. */
    private static void pickImage(Activity activity) throws Exception {
        // A real 8×8 PNG on disk gives the app a decodable image to preview and upload.
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        // Path and real path both point to the temp file, so whichever the app reads finds it.
        media.setRealPath(file.getPath());
        media.setMimeType("image/png");
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(media);
        // Answers the picker intent the screen started for result with RESULT_OK and a one-item
        // list in PictureSelector's result format. It fails with a NullPointerException if no
        // activity was started for result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(list));
        // Idling runs the result handling before the caller looks at previews.
        idle();
    }

    /** Opens the newest post of the feed. */
    private static SubjectDetailActivity openFirstPost(MainActivity main) {
        waitFor("the feed", () -> feed(main).recyclerView.getChildCount() > 0);
        feed(main).recyclerView.getChildAt(0).performClick();
        SubjectDetailActivity detail = (SubjectDetailActivity) next(main);
        waitFor("the post", () -> detail.recyclerView.getChildCount() > 0);
        return detail;
    }

    /** Writes a comment with the screen's button and waits until it is listed. */
    private static void comment(SubjectDetailActivity detail, String text) {
        // Counting from the current size lets this step add a comment to a list that already has
        // some.
        int before = detail.comments.size();
        click(detail, R.id.reply_button);
        type(detail, R.id.content, text);
        click(detail, R.id.send);
        // Both the count and the text must show, so an unrelated refresh of the list does not end
        // the wait early.
        waitFor("the comment", () -> detail.comments.size() == before + 1 && screen(detail).contains(text));
    }

    /** A view of a list row, or the row itself for id 0. */
    private static View rowView(RecyclerView list, int position, int id) {
        // Waits until the list has laid out a row at this position before taking it.
        waitFor("row " + position, () -> list.getChildCount() > position);
        View row = list.getChildAt(position);
        return id == 0 ? row : row.findViewById(id);
    }

    private static String text(RecyclerView list, int position, int id) {
        // An empty string instead of an exception for an absent row lets waitFor conditions poll
        // this safely.
        return list.getChildCount() > position ? ((TextView) list.getChildAt(position).findViewById(id)).getText().toString() : "";
    }

    /** Taps a choice of the menu dialog shown last. */
    private static void choose(String text) {
        // Only the last shown dialog is searched, and it must be a MessageDialog.
        for (Button b : ((MessageDialog) ShadowDialog.getLatestDialog()).choiceButtons) {
            if (b.getText().toString().equals(text)) {
                b.performClick();
                idle();
                return;
            }
        }
        // No button with that text fails the test at once instead of waiting.
        throw new AssertionError("no choice " + text);
    }

    private static boolean hasHud(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // The sending spinner is found as a direct child of the activity's content root.
            if (content.getChildAt(i) instanceof ToastUtil.HudView) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject lastSubject() {
        JSONArray all = JSON.parseArray(StandInServer.dump("subjects"));
        // The last element is the newest subject; an empty dump fails with an index error.
        return all.getJSONObject(all.size() - 1);
    }
}
