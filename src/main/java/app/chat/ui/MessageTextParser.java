/*
 * Turns chat text into a SpannableString with styled parts. Mentions get a colour and a click
 * handler, links are blue and clickable, and bracketed emoji codes are replaced by images from the
 * app's assets. parseText runs the three patterns as one alternation, classifies each match, sets
 * spans over its range and records it as a TextToken. A parser fills spannable and tokens once and
 * later calls return at once, so new text needs a new parser.
 */
package app.chat.ui;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.valbenix.norbezo.DKApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTextParser {

    public interface OnTokenClickListener {
        void onTokenClick(MessageTextParser parser, TextToken token);
    }

    public List<TextToken> tokens;
    public SpannableString spannable;

    public int mentionColor = Color.parseColor("#353739");
    public int textSize = DensityUtil.dpToPx(16);

    /**
     * 正则表达式部分
     */
    public String emojiRegex = "\\[.*?\\]";
    public String linkRegex = "(https?|ftp|file|http)://[-A-Za-z0-9+&@#/%?=~_|!.]+[-A-Za-z0-9+&@#/%=~_|]";
    /**
     * A mention runs from '@' up to and including the next space, so a mention at the very end
     * with no trailing space does not match.
     */
    public String mentionRegex = "@.*? ";

    /**
     * The list order sets the alternation: at each position emoji is tried first, then link, then
     * mention. The lazy ".*?" ends an emoji at its first closing bracket, so "[smile][cry]" gives
     * two matches.
     */
    public List<String> patterns = Arrays.asList(emojiRegex, linkRegex, mentionRegex);

    /**
     * 表情相关
     */
    public String emojiDir = "emojis";
    public int emojiSize = DensityUtil.dpToPx(28);

    public void parseText(String message, OnTokenClickListener listener) {

        // Empty or null text returns without touching tokens or spannable.
        if (AppUtils.isEmpty(message)) {
            return;
        }
        // Parsing happens once per parser; this guard keeps a second call from adding duplicate
        // spans.
        if (spannable != null) {
            return;
        }
        tokens = new ArrayList<>();

        spannable = new SpannableString(message);
        String template = AppUtils.join(this.patterns, "|");
        // The matcher runs over the spannable itself, so match offsets can be used directly as
        // span offsets.
        Matcher matcher = Pattern.compile(template).matcher(this.spannable);
        while (matcher.find()) {
            String target = matcher.group();

            Type type = Type.none;
            // Each match is tested against the whole of each pattern, mention first, then emoji,
            // then link. A match that fits none stays none and gets no span or token.
            if (Pattern.compile(mentionRegex).matcher(target).matches()) {
                type = Type.mention;
            } else if (Pattern.compile(emojiRegex).matcher(target).matches()) {
                type = Type.emoji;
            } else if (Pattern.compile(linkRegex).matcher(target).matches()) {
                type = Type.link;
            }

            if (type == Type.mention) {
                final TextToken token = new TextToken();

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(this.mentionColor);
                // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start of the range takes the
                // span, but text inserted at its end does not.
                spannable.setSpan(colorSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //字体颜色

                //点击事件
                ClickableSpan clickableSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        // The captured token is filled in just below, before any click can happen;
                        // listener must be non-null by the time a mention or link is tapped.
                        listener.onTokenClick(MessageTextParser.this, token);
                    }
                };
                spannable.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                token.text = target;
                token.start = matcher.start();
                token.end = matcher.end();
                tokens.add(token);
            }
            if (type == Type.emoji) {

                // Both brackets are stripped to get the asset name; for example, "[smile]" loads
                // emojis/smile.png.
                String key = Pattern.compile("\\[|\\]").matcher(target).replaceAll("");

                AssetManager assetManager = DKApplication.getInstance().getAssets();
                String path = String.format("%s/%s.png", emojiDir, key);

                InputStream is = null;
                try {
                    is = assetManager.open(path);
                } catch (IOException e) {
                    // An unknown code falls back to the emoji_nu image; if that also fails to
                    // open, is stays null.
                    path = String.format("%s/%s.png", emojiDir, "emoji_nu");
                    try {
                        is = assetManager.open(path);
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
                Drawable image = Drawable.createFromStream(is, null);
                // A null image is replaced by an empty ColorDrawable so the span still has
                // something to draw.
                if (image == null) {
                    image = new ColorDrawable();
                }
                // Bounds fix the drawn size at emojiSize square; a drawable's default bounds are
                // empty and would draw nothing.
                image.setBounds(0, 0, emojiSize, emojiSize);
                ImageSpan span = new ImageSpan(image, DynamicDrawableSpan.ALIGN_CENTER);
                spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                TextToken token = new TextToken();
                token.text = target;
                token.start = matcher.start();
                token.end = matcher.end();
                tokens.add(token);
            }
            if (type == Type.link) {
                final TextToken token = new TextToken();

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
                spannable.setSpan(colorSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                ClickableSpan clickableSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        listener.onTokenClick(MessageTextParser.this, token);
                    }
                };
                spannable.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                token.text = target;
                token.start = matcher.start();
                token.end = matcher.end();
                tokens.add(token);
            }
        }
    }

    /**
     * Kinds of match; none marks one that fits no single pattern.
     */
    private enum Type {
        none, link, mention, emoji,
    }
}
