package chat.service;

import d.a.a.a_2;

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
        addresses = (List)a_2.c(a.u.s.D0("address"));
        constellations = (List)a_2.c(a.u.s.D0("constellation"));
        interests = (List)a_2.c(a.u.s.D0("interest"));
        languages = (List)a_2.c(a.u.s.D0("languages"));
        scores = (List)a_2.c(a.u.s.D0("score"));
        charms = (List)a_2.c(a.u.s.D0("charm"));
        rankScores = (List)a_2.c(a.u.s.D0("rank_score"));
        rankCharms = (List)a_2.c(a.u.s.D0("rank_charm"));
        charmColors = (List)a_2.c(a.u.s.D0("charm_color"));
        scoreColors = (List)a_2.c(a.u.s.D0("score_color"));

        relationshipStatuses = Arrays.asList("保密", "单身", "恋爱", "结婚", "离异");
        genders = Arrays.asList("保密", "女", "男", "双性");

        ages = new ArrayList<>();

        ages.add("0");
        for (int i = 16; i < 70; i++) {
            ages.add(i + "");
        }
    }

    public List<String> getHosts() {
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
    public String sessionKey;
    public String sessionToken;

    public List<List> pages;
}
