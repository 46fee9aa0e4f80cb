package com.valbenix.norbezo.activity.admin;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;

import chat.service.HttpClient;
import chat.service.AdminManager;
import chat.service.AdminUsersCallback;
import norbezo.admin.AdminAdapter;
import norbezo.admin.AdminListCallback;

/**
 * Contact the admins: a "举报反馈" entry to the report screen, then the admins, each opening a
 * private chat. The admin ids come from the server and their users are fetched before the list
 * shows (AdminUsersCallback, then AdminListCallback).
 */
public class AdminListActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public AdminAdapter adminAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_list);
        navigationBar = findViewById(R.id.navigation_bar);
        recyclerView = findViewById(R.id.container);
        navigationBar.setTitle("联系管理员");
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        HttpClient.request("other/admin/gets", null, false, new AdminUsersCallback(AdminManager.instance, new AdminListCallback(this)));
    }
}
