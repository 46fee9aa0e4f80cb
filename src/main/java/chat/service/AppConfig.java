/*
 * Builds client option lists once per instance: most are stored config strings parsed as JSON
 * arrays with fastjson, and the rest are fixed lists. VersionManager sets instance to null after
 * storing new config, so the next getInstance rebuilds everything, which also drops the cached
 * hosts and the session values kept here.
 */
package chat.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 客户端配置
 */
public class AppConfig {

    public List addresses;
    public List constellations;
    public List interests;
    public List languages;
    public List scores;
    public List charms;
    public List rankScores;
    public List rankCharms;
    public List charmColors;
    public List scoreColors;
    public List relationshipStatuses;
    public List ages;
    public List genders;

    static public AppConfig instance = null;
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }

        return instance;
    }

    public AppConfig() {
        // Each value is read by key and cast to List, so a stored value that parses to a JSON
        // object rather than an array fails here with ClassCastException.
        addresses = (List)JSON.parse(base.util.ViewUtil.getConfigValue("address"));
        constellations = (List)JSON.parse(base.util.ViewUtil.getConfigValue("constellation"));
        interests = (List)JSON.parse(base.util.ViewUtil.getConfigValue("interest"));
        languages = (List)JSON.parse(base.util.ViewUtil.getConfigValue("languages"));
        scores = (List)JSON.parse(base.util.ViewUtil.getConfigValue("score"));
        charms = (List)JSON.parse(base.util.ViewUtil.getConfigValue("charm"));
        rankScores = (List)JSON.parse(base.util.ViewUtil.getConfigValue("rank_score"));
        rankCharms = (List)JSON.parse(base.util.ViewUtil.getConfigValue("rank_charm"));
        charmColors = (List)JSON.parse(base.util.ViewUtil.getConfigValue("charm_color"));
        scoreColors = (List)JSON.parse(base.util.ViewUtil.getConfigValue("score_color"));

        // Arrays.asList gives fixed-size lists; adding or removing items throws
        // UnsupportedOperationException.
        relationshipStatuses = Arrays.asList("保密", "单身", "恋爱", "结婚", "离异");
        genders = Arrays.asList("保密", "女", "男", "双性");

        ages = new ArrayList<>();

        // 0 comes first, then 16 through 69 because the loop stops before 70, giving 55 entries in
        // all.
        ages.add("0");
        for (int i = 16; i < 70; i++) {
            ages.add(i + "");
        }
    }

    public List<String> getHosts() {
        // Built on the first call and cached; chooseServer stores a position in this list, so
        // reordering entries changes which host a stored index selects.
        if (this.hosts != null) {
            return this.hosts;
        }

        List<String> hosts = Arrays.asList(
                "server.example",
                "192.168.3.15", "192.168.2.21", "192.168.2.215"
        );
        this.hosts = hosts;
        return this.hosts;
    }
    public List<String> hosts;
    /**
     * Cleared together with sessionToken by chooseServer when the server changes.
     */
    public String sessionKey;
    public String sessionToken;

    public List<List> pages;
}
