/*
 * Keeps groups in the local database and fetches missing or stale ones from the server. fetchGroup
 * wraps one id for fetchGroups. fetchGroups removes duplicate ids, compares them with every stored
 * group and asks /group/gets/ids for the rest. It stores the reply through saveGroups before
 * reporting it. Each path through fetchGroups ends in one completion call.
 */
package chat.service;

import com.valbenix.norbezo.model.DKGroup;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.GroupCallback;
import d.i.a.callback.GroupListCallback;
import d.i.a.callback.RequestCallback;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupManager {

    public static GroupManager instance;

    public static GroupManager getInstance() {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    /**
     * Converts the array to DKGroup objects and upserts each one keyed on its idx. The converted
     * list is returned even when empty.
     */
    public static List saveGroups(JSONArray data) {
        List<DKGroup> result = data.toJavaList(DKGroup.class);
        if (result.size() == 0) {
            return result;
        }
        for (DKGroup item : result) {
            String where = String.format("where idx = %d", item.getIdx());
            DatabaseHelper.getInstance().insertOrUpdate(item, where);
        }
        return result;
    }

    public DKGroup getGroup(long gid) {
        return DatabaseHelper.getInstance().findOne(DKGroup.class, String.format("where idx = %d", gid));
    }

    public void fetchGroup(long gid, boolean refresh, GroupCallback completion) {
        List<Long> gids = new ArrayList<>();
        // An id of 0 is left out, so fetchGroup(0, ...) ends in the empty-list error: code 1 and a
        // null group.
        if (gid != 0) {
            gids.add(gid);
        }
        fetchGroups(gids, refresh, new GroupListCallback() {
            @Override
            public void onComplete(List<DKGroup> result, int code, String error) {
                DKGroup group = null;
                if (result != null && result.size() > 0) {
                    group = result.get(0);
                }
                completion.onComplete(group, code, error);
            }
        });
    }

    public void fetchGroups(List<Long> gids, boolean refresh, GroupListCallback completion) {
        if (gids.isEmpty()) {
            completion.onComplete(null, 1, "ids is null");
            return;
        }
        // Duplicates are removed by rewriting the caller's own list in place. Its order afterwards
        // follows the HashSet, not the input.
        Set<Long> idSet = new HashSet<>(gids);
        gids.clear();
        gids.addAll(idSet);
        String where = "";
        // An empty where clause reads every stored group. The loop below scans all of them once
        // per requested id.
        List<DKGroup> groups = DatabaseHelper.getInstance().findList(DKGroup.class, where);
        List<Long> gidList = new ArrayList<>();
        for (Long gid : gids) {
            if (gid == 0) {
                continue;
            }
            boolean isGroupSaved = false;
            for (DKGroup group : groups) {
                if (group.getIdx() == gid) {
                    isGroupSaved = true;
                }
            }
            // With refresh set, every non-zero id is requested even when a stored copy exists.
            if (!isGroupSaved || refresh) {
                gidList.add(gid);
            }
        }
        if (gidList.isEmpty()) {
            completion.onComplete(null, 1, "no gids need update");
            return;
        }
        // Builds a comma-separated list of quoted ids, e.g. [5, 9] becomes '5','9'.
        String ids = "";
        for (int i = 0; i < gidList.size(); i++) {
            String quoted = "'" + gidList.get(i) + "'";
            if (i < gidList.size() - 1) {
                quoted = quoted + ",";
            }
            ids = ids + quoted;
        }
        JSONObject params = new JSONObject();
        params.put("ids", ids);
        HttpClient.request("/group/gets/ids", params, false, new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
                // Success is judged from the response's own code. The list just stored is what
                // gets passed on.
                if(resp.getCode() == 0) {
                    JSONArray data = (JSONArray) resp.getData();
                    List<DKGroup> groups = GroupManager.saveGroups(data);
                    completion.onComplete(groups, 0, "ss");
                } else {
                    completion.onComplete(null, code, desc);
                }
            }
        });
    }
}
