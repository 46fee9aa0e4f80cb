package com.valbenix.norbezo.activity.login;

import static org.junit.Assert.assertTrue;

import com.valbenix.norbezo.AppTestCase;
import com.valbenix.norbezo.activity.root.MainActivity;

import org.junit.Test;

public class LoginJobsTest extends AppTestCase {
    @Test
    public void passwordLoginOpensTheFourTabs() {
        String phone = newPhone();
        createUser(phone, "secret1", "Alice");
        MainActivity main = login(phone, "secret1");
        assertTrue(screen(main), main.fragments.size() == 4);
    }
}
