/*
 * Installs a new RankAdapter on the rank screen's list from the activity's current data and rank
 * type, and does nothing while that data is still null.
 */
package app.mine;

import com.valbenix.norbezo.activity.mine.UserRankActivity;

/**
 * 启用排行榜数据适配器
 */
public class RankSetup implements Runnable {
    public final UserRankActivity activity;

    public RankSetup(UserRankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.rankData == null) {
            return;
        }

        activity.rankAdapter = new RankAdapter(activity.rankData);
        activity.rankAdapter.rankType = activity.rankType;

        activity.rankList.setAdapter(activity.rankAdapter);
    }
}
