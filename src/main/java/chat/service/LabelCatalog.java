/*
 * Holds a singleton created on first use by getInstance; building it creates a fixed list of
 * twenty-five label strings.
 */
package chat.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LabelCatalog
{
    public static LabelCatalog instance;

    static {
        new ArrayList<>();
    }

    public LabelCatalog() {
        // Arrays.asList returns a fixed-size list backed by the array, so entries can be replaced
        // but not added or removed.
        List<String> list = Arrays.asList(
                "\u672a\u77e5", "\u5e7f\u544a ", "\u968f\u673a\u5339\u914d\u6d88\u8017", "\u8d60\u9001 ",
                "\u52a0\u5165\u5c0f\u6e38\u620f", "\u5206\u4eabapp ", "\u8bc4\u4ef7app", "\u53d1\u5e16", "\u79c1\u804a", "\u66f4\u6362\u624b\u673a ",
                "\u53d1\u7ea2\u5305", "\u8d60\u9001\u793c\u7269", "\u7b7e\u5230", "\u62a2\u793e\u533a\u7ea2\u5305",
                "\u62a2\u7ea2\u5305", "\u7ea2\u5305\u9000\u8fd8", "\u968f\u673a\u5339\u914d\u83b7\u53d6", "\u795e\u79d8\u5e01\u5151\u6362\u795e\u79d8\u503c",
                "\u795e\u79d8\u503c\u5151\u6362\u795e\u79d8\u5e01", "\u6ce8\u518c\u7cfb\u7edf\u8d60\u9001", "\u53d1\u8d77\u8bdd\u9898\u7fa4\u7ec4", "\u8d5e\u52a9\u8bdd\u9898\u795e\u79d8\u503c ", "\u9000\u56de\u8bdd\u9898\u795e\u79d8\u503c", "\u7533\u8bf7\u79c1\u804a", "\u5145\u503c");
    }

    public static LabelCatalog getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (instance == null) {
            instance = new LabelCatalog();
        }
        return instance;
    }
}
