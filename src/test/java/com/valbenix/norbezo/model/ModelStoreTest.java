/*
 * Exercises the model layer without any screens. Messages and users make a round trip through
 * DatabaseHelper, including a second save of a changed object. DKFile builds cache paths and
 * writes bytes, and DKRequest joins relative URLs to the server host.
 */
package com.valbenix.norbezo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.valbenix.norbezo.AppTestCase;

import org.junit.Test;

import app.chat.ui.AppUtils;
import chat.service.DatabaseHelper;

/** The models as the app stores them (DatabaseHelper through getSqlKeys), names its files and addresses its requests. */
public class ModelStoreTest extends AppTestCase {
    @Test
    public void messageIsStoredOnceByUuidAndReadBack() {
        // fastjson accepts this lenient JSON with single quotes and unquoted keys.
        DKMessage message = JSON.parseObject("{uuid:'m-1',fid:11,tid:12,type:2,ctype:0,isGroup:1,extra:'[]',"
                + "ctime:1700000000,utime:1700000001,status:0}", DKMessage.class);
        message.setContent("it's here");
        DatabaseHelper db = DatabaseHelper.getInstance();
        db.saveMessage(message);
        message.setStatus(DKMessage.Status.Revoked);
        // Saving the same uuid again after a status change must update the row, which the
        // single-row count below confirms.
        db.saveMessage(message);

        DKMessage stored = db.findMessageByUuid("m-1");
        assertEquals(11, stored.getFid());
        assertEquals(12, stored.getTid());
        assertEquals(1, stored.getIsGroup());
        assertEquals("it's here", stored.getContent());
        assertEquals(1700000000, stored.getCtime());
        assertEquals(DKMessage.Status.Revoked, stored.getStatus());
        assertEquals(1, db.findList(DKMessage.class, "where uuid = 'm-1'").size());
    }

    @Test
    public void userIsStoredWithItsDetailsAndReadBack() {
        // The nested info, setting, property and forbid objects each carry idx 42, the same as the
        // user.
        DKUser user = JSON.parseObject("{idx:42,username:'13900000042',sid:'neo',lv:3,admin:true,"
                + "info:{idx:42,nickName:'Neo',region:'1,0'},setting:{idx:42,password:1,relation:2},"
                + "property:{idx:42,score:150,coins:7},forbid:{idx:42}}", DKUser.class);
        DatabaseHelper db = DatabaseHelper.getInstance();
        db.saveUser(user);
        // Only the nested info changes before the second save, so the read-back shows whether
        // details are updated too.
        user.getInfo().setNickName("Trinity");
        db.saveUser(user);

        DKUser stored = db.findUserWithDetails(42);
        assertEquals("13900000042", stored.getUsername());
        assertEquals("neo", stored.getSid());
        assertEquals(3, stored.getLv());
        assertTrue(stored.isAdmin());
        assertEquals("Trinity", stored.getInfo().getNickName());
        assertEquals("1,0", stored.getInfo().getRegion());
        assertEquals(2, stored.getSetting().getRelation());
        assertEquals(150, stored.getProperty().getScore());
        // One info row for idx 42 shows the second save replaced the details instead of adding a
        // row.
        assertEquals(1, db.findList(DKUserInfo.class, "where idx = 42").size());
    }

    @Test
    public void newFilesGetDistinctPathsInTheCache() {
        // Two ids generated back to back must still differ, which the distinct paths below check.
        DKFile first = new DKFile(DKFile.TypeImage, DKFile.FromMessage, DKFile.QualityHigh, AppUtils.generateTimestampId(), "jpeg");
        DKFile second = new DKFile(DKFile.TypeImage, DKFile.FromMessage, DKFile.QualityHigh, AppUtils.generateTimestampId(), "jpeg");
        assertTrue(first.getPath(), first.getPath().startsWith("image/message/high/") && first.getPath().endsWith(".jpeg"));
        assertNotEquals(first.getPath(), second.getPath());
        // The real path is the cache directory joined to the relative path with one slash.
        assertEquals(AppUtils.getCacheDirPath() + "/" + first.getPath(), first.getRealPath());
        assertTrue(first.writeToDisk(new byte[]{1, 2, 3}));
        assertTrue(first.fileExisting());
        // Only the first file was written, so the second has no file on disk.
        assertFalse(second.fileExisting());
    }

    @Test
    public void requestUrlIsOnTheServerHostWithOrWithoutALeadingSlash() {
        DKRequest plain = new DKRequest();
        plain.setUrl("version/get");
        DKRequest slashed = new DKRequest();
        slashed.setUrl("/message/offline/v2");
        // Both forms join the host with exactly one slash.
        assertEquals("https://server.example/version/get", plain.getUrl());
        assertEquals("https://server.example/message/offline/v2", slashed.getUrl());
    }
}
