/*
 * Static helpers for string joining, unique ids, cache-relative paths, resource lookup by name,
 * region names and the charm and score ranks shown for a user. The rank methods share one banding
 * rule over AppConfig threshold lists. A value is matched against consecutive pairs of thresholds,
 * and the index of the matching pair picks a color or title from a parallel list, with index 0 as
 * the fallback. The getUser* wrappers read a DKUser and pass zeros when its data is missing. The
 * path helpers place stored relative paths under the application cache directory.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.model.DKUser;

import chat.service.AppConfig;
import app.common.text.util.StringAppender;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Items are concatenated in list order with the separator between items only, never trailing;
     * an empty list gives "". Example: ["a","b"] with "," gives "a,b".
     */
    public static String join(List<String> items, String separator) {
        String joined = "";
        for (int i = 0; i < items.size(); i++) {
            joined = StringAppender.builder(joined).append(items.get(i)).toString();
            if (i < items.size() - 1) {
                joined = StringAppender.concat(joined, separator);
            }
        }

        return joined;
    }

    /**
     * Same rule as join, applied to an array; each element is added through StringAppender's
     * append, so items need not be strings.
     */
    public static String joinArray(Object[] items, String separator) {
        String joined = "";
        for (int i = 0; i < items.length; i++) {
            joined = StringAppender.builder(joined).append(items[i]).toString();
            if (i < items.length - 1) {
                joined = StringAppender.concat(joined, separator);
            }
        }

        return joined;
    }

    /**
     * 生成唯一表示
     *
     * @return 唯一字符串
     */
    public static String generateUniqueId() {
        // 生成实体UUID
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");

        // 秒级时间戳
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        // The result is the seconds timestamp followed by the 32 hex digits of a dashless UUID, so
        // ids made in the same second share their prefix.
        return timestamp + uuid;
    }

    /**
     * Delegates to generateUniqueId, so it returns the same timestamp-plus-UUID format.
     */
    public static String getUuid() {
        return generateUniqueId();
    }

    public static String getCacheDirPath() {
        return DKApplication.getInstance().getCacheDir().getAbsolutePath();
    }

    /**
     * 获取魅力颜色
     */
    public static int getCharmColor(DKUser user) {
        int color;
        int sex = user.getInfo().getSex();
        long charm = 0L;
        if (user.fetchProperty() != null) {
            charm = user.fetchProperty().getCharm();
        }
        // Row 0 of charmColors is used when sex is 1, and row 1 for any other value; each row runs
        // parallel to rankCharms.
        List<List<String>> colors = AppConfig.getInstance().charmColors;
        List<String> list = sex == 1 ? colors.get(0) : colors.get(1);
        List<String> rankCharms = AppConfig.getInstance().rankCharms;
        // Band i covers [rankCharms[i], rankCharms[i+1]), so the last threshold is only an upper
        // bound. With thresholds 0, 100 and 500, a charm of 250 falls in band 1 and picks color 1.
        // Every threshold must parse as a long or Long.valueOf throws.
        for (int i = 0; i < rankCharms.size() - 1; ++i) {
            long first = Long.valueOf(rankCharms.get(i));
            long second = Long.valueOf(rankCharms.get(i + 1));
            if (charm >= first && charm < second) {
                color = Color.parseColor(list.get(i));
                return color;
            }
        }

        // A charm below the first threshold, or at or above the last one, matches no band and gets
        // color 0; for example 600 with the thresholds above.
        color = Color.parseColor(list.get(0));
        return color;
    }

    /**
     * 获取等级头衔
     *
     * @param charm 魅力
     * @param sex   性别
     * @return str
     */
    public static String getCharmTitle(long charm, long maxCharm, int sex) {
        // A rank of exactly 1 overrides the bands with a fixed title chosen by sex: 1, 2, or any
        // other value.
        if (maxCharm == 1L) {
            if (sex == 1) {
                return "第一女神";
            } else if (sex == 2) {
                return "第一男神";
            } else {
                return "第一隐士";
            }
        } else {
            String str;
            List<List<String>> charms = AppConfig.getInstance().charms;
            List<String> rankCharms = AppConfig.getInstance().rankCharms;

            for (int i = 0; i < rankCharms.size() - 1; ++i) {
                long first = Long.valueOf(rankCharms.get(i));
                long second = Long.valueOf(rankCharms.get(i + 1));
                if (charm >= first && charm < second) {
                    // Sex 1 reads row 0 of charms, and every other sex reads row 1, at the band's
                    // index.
                    if (sex == 1) {
                        str = charms.get(0).get(i);
                    } else {
                        str = charms.get(1).get(i);
                    }

                    return str;
                }
            }

            // When no band matches, entry 0 of row 1 is returned whatever the sex.
            str = charms.get(1).get(0);

            return str;
        }
    }

    ///////// - 用户信息相关封装

    /**
     * 从用户信息获取魅力头衔
     */
    public static String getUserCharmTitle(DKUser user) {
        // A missing property or info passes all zeros, so the rank-1 branch is skipped and charm 0
        // is looked up in the bands using row 1.
        if (user.fetchProperty() == null) {
            return getCharmTitle(0L, 0L, 0);
        } else {
            if (user.fetchInfo() == null) {
                return getCharmTitle(0L, 0L, 0);
            } else {
                return getCharmTitle(
                        user.fetchProperty().getCharm(),
                        user.getProperty().getRank_charm(),
                        user.fetchInfo().getSex()
                );
            }
        }
    }

    public static int getDrawableId(String name) {

        return getResourceId("drawable", name, DKApplication.getInstance());
    }

    public static int getResourceId(String resourceType, String name, Context context) {
        try {
            // Builds the name of the generated R inner class from the context's package name, e.g.
            // type "drawable" gives <package>.R$drawable, then reads the static int field called
            // name.
            Class<?> klass = Class.forName(context.getPackageName() + ".R$" + resourceType);
            Field field = klass.getField(name);
            return field.getInt(null);

        } catch (Exception e) {
            String extra = StringAppender.builder("").append(context.getClass()).toString();
            context.getPackageName();

            // Any lookup failure, such as a missing class, a missing field or a non-int field,
            // gives -1 instead of throwing.
            return -1;
        }
    }

    public static String generateTimestampId() {
        String uuid = UUID.randomUUID().toString();
        if (uuid == null || uuid.isEmpty()) {
            return "" + System.currentTimeMillis();
        } else {
            // Same format as generateUniqueId: the seconds timestamp followed by the dashless
            // UUID.
            return "" + System.currentTimeMillis() / 1000 + uuid.replace("-", "");
        }
    }

    public static String newVideoFilePath() {
        String mediaPath = AppUtils.getCacheDirPath() + "/media/";
        // mkdirs creates cache/media and any missing parents; its result is not checked, so a
        // directory that already exists is fine.
        new java.io.File(mediaPath).mkdirs();

        return mediaPath  + AppUtils.generateTimestampId() + ".mp4";
    }

    public static String getRegionName(String region) {
        StringBuilder builder = new StringBuilder();
        // region is "provinceIndex,cityIndex", both zero-based positions, into AppConfig.addresses
        // and into that province's "city" array. "3,7" takes province 3 and its city 7 and returns
        // "provinceName cityName". Fewer than two parts, or parts that are not numbers, throw.
        String[] indexes = region.split(",");
        int province = Integer.valueOf(indexes[0]);
        int city = Integer.valueOf(indexes[1]);

        JSONObject address = (JSONObject) AppConfig.getInstance().addresses.get(province);
        String provinceName = address.getString("province");
        String cityName = TypeUtils.castToString(address.getJSONArray("city").get(city));
        builder.append(provinceName).append(" ").append(cityName);

        return builder.toString();
    }

    public static int getIdResourceId(String name) {

        return getResourceId("id", name, DKApplication.getInstance());
    }

    /**
     * 获取积分颜色
     */
    public static int getScoreColor(DKUser user) {
        List<String> list = AppConfig.getInstance().scoreColors;
        if (user.fetchProperty() == null) {
            // Without a property, color 0 is used.
            return Color.parseColor(list.get(0));
        } else {
            long score = user.fetchProperty().getScore();
            List<String> rankScores = AppConfig.getInstance().rankScores;
            // Same banding as getCharmColor, applied over rankScores with scoreColors as the
            // parallel list; a score outside every band falls back to color 0.
            for (int i = 0; i < rankScores.size() - 1; ++i) {
                long first = Long.valueOf(rankScores.get(i));
                long second = Long.valueOf(rankScores.get(i + 1));
                if (score >= first && score < second) {
                    return Color.parseColor(list.get(i));
                }
            }

            return Color.parseColor(list.get(0));
        }
    }

    /**
     * 获取等级头衔
     *
     * @param score    积分
     * @param maxScore 排名积分
     */
    public static String getScoreTitle(long score, long maxScore) {
        // A rank of exactly 1 gives the fixed top title instead of a band title.
        if (maxScore == 1L) {

            return "第一神秘人";
        } else {

            List<String> scores = AppConfig.getInstance().scores;
            List<String> rankScores = AppConfig.getInstance().rankScores;
            for (int i = 0; i < rankScores.size() - 1; ++i) {
                long first = Long.valueOf(rankScores.get(i));
                long second = Long.valueOf(rankScores.get(i + 1));
                if (score >= first && score < second) {
                    return scores.get(i);
                }
            }

            // When no band matches, the title at index 0 is returned.
            return scores.get(0);
        }
    }

    /**
     * 从用户信息获取积分头衔
     */
    public static String getUserScoreTitle(DKUser user){
        if (user.fetchProperty() == null){
            // Without a property, zeros are passed, so the title is the band title for a score of
            // 0.
            return AppUtils.getScoreTitle(0L,0L);
        }
        return AppUtils.getScoreTitle(
                user.fetchProperty().getScore(),
                user.fetchProperty().getMax_score()
        );
    }

    /**
     * 限制字数
     */
    public static String truncate(String text, int maxLength) {
        String ret;
        // Text shorter than maxLength - 1 is kept whole; otherwise the first maxLength - 1
        // characters remain. With maxLength 5, both "abcd" and "abcdef" become "abcd".
        if (text.length() < maxLength - 1) {
            ret = text;
        } else {
            ret = text.substring(0, maxLength - 1);
        }
        return ret;
    }

    /**
     * 判断是不是空字符串
     */
    public static boolean isBlank(String string) {
        if (isEmpty(string)) {
            return true;
        } else {
            for (int i = 0; i < string.length(); ++i) {
                // Only the space character counts as blank; a tab or newline makes the string
                // non-blank.
                if (string.charAt(i) != ' ') {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * 判断是不是空
     */
    public static boolean isEmpty(String string) {
        if (string == null) {
            return true;
        } else {
            // TextUtils.isEmpty treats a zero-length string as empty.
            return TextUtils.isEmpty(string);
        }
    }

    public static boolean isNumeric(String str) {
        // The whole string must be one or more ASCII digits, so "", "-1" and "1.5" are all false;
        // a null argument throws.
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(str).matches();
    }

    public static String joinPath(String p1, String p2) {
        // A first part shorter than two characters, such as null or "/" alone, is dropped and p2
        // is returned unchanged; the same check applies to p2 below.
        if (p1 == null || p1.length() < 2) {
            return p2;
        }
        if (p2 == null || p2.length() < 2) {
            return p1;
        } else {
            String p1Last = p1.substring(p1.length() - 1);
            String p2First = p2.substring(0, 1);
            // Exactly one slash is kept at the seam: "/cache/" + "/a.png" and "/cache" + "a.png"
            // both give "/cache/a.png".
            if (p1Last.equalsIgnoreCase("/") && p2First.equalsIgnoreCase("/")) {
                 return p1.substring(0, p1.length() - 1) + p2;
            } else if (p1Last.equalsIgnoreCase("/") || p2First.equalsIgnoreCase("/")) {
                 return p1 + p2;
            } else {
                return StringAppender.concatAll(p1, "/", p2);
            }
        }
    }

    public static String resolvePath(String path) {
        if (AppUtils.isEmpty(path)) {
          return null;
        }
        // Every non-empty path is placed under the cache directory, even one that starts with "/".
        return AppUtils.joinPath(AppUtils.getCacheDirPath(), path);
    }
}
