/*
 * Records one span found in message text: the matched text and its start and end offsets, with end
 * exclusive, as set by MessageTextParser.
 */
package app.chat.ui;

import android.graphics.Color;

public class TextToken {
    public String text;
    public int start;
    public int end;

    public TextToken() {
        // 固定样式颜色，解析后未被使用
        Color.parseColor("#4169E1");
        Color.parseColor("#4169E1");
    }
}
