/*
 * Stores the group members carried in a response. The array is converted to DKGroupMember objects
 * and each is upserted into the local database, keyed on its idx.
 */
package chat.service;

import com.valbenix.norbezo.model.DKGroupMember;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;
import d.i.a.callback.GroupMembersListener;
import com.alibaba.fastjson.JSONArray;

import java.util.List;
import java.util.Objects;

public class GroupMemberCallback extends RequestCallback {

    public final GroupMembersListener callback;

    public GroupMemberCallback(GroupManager groupManager, GroupMembersListener callback) {
        this.callback = callback;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
        JSONArray result = resp.getJSONArray();
        // A null or empty array skips the conversion and the database writes entirely.
        if (result != null && result.size() > 0) {
            List<DKGroupMember> members = result.toJavaList(DKGroupMember.class);
            for (DKGroupMember member : members) {
                String where = String.format("where idx = %d", member.getIdx());
                DatabaseHelper.getInstance().insertOrUpdate(member, where);
            }
        }
        Objects.requireNonNull(callback);
    }
}
