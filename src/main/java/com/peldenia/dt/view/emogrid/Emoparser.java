/*
 * Maps bracketed phrases such as "[微笑]" to emoji drawables and back. One lazily created instance
 * builds both maps from the paired PHRASES and RES_IDS arrays, and emoCharsequence uses them to
 * lay image spans over each known phrase in a text.
 */
package com.peldenia.dt.view.emogrid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.peldenia.dt.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的 "[词]" 显示为对应的表情图
 */
public class Emoparser {

    /**
     * PHRASES[i] belongs to RES_IDS[i]; the constructor walks RES_IDS.length, so both arrays must
     * keep the same length.
     */
    private static final String[] PHRASES = {"[微笑]", "[大笑]", "[害羞]", "[流泪]", "[生气]", "[惊讶]", "[再见]", "[握手]",
            "[强]", "[弱]", "[鼓掌]", "[玫瑰]", "[爱心]", "[咖啡]", "[太阳]", "[月亮]"};
    private static final int[] RES_IDS = {R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03, R.drawable.emoji_04,
            R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08, R.drawable.emoji_09,
            R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14,
            R.drawable.emoji_15, R.drawable.emoji_16};
    /**
     * One bracket, one or more non-bracket characters, then a closing bracket: in "[[微笑]" only
     * "[微笑]" matches, and unknown bracketed words stay as text.
     */
    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static Emoparser instance;

    private final Context context;
    private final Map<Integer, String> idPhraseMap = new HashMap<Integer, String>();
    private final Map<String, Integer> phraseIdMap = new HashMap<String, Integer>();

    private Emoparser(Context context) {
        // The application context is kept, so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        for (int i = 0; i < RES_IDS.length; i++) {
            idPhraseMap.put(RES_IDS[i], PHRASES[i]);
            phraseIdMap.put(PHRASES[i], RES_IDS[i]);
        }
    }

    public static synchronized Emoparser getInstance(Context context) {
        if (instance == null) {
            // Created once; later calls ignore their context argument.
            instance = new Emoparser(context);
        }
        return instance;
    }

    public int[] getResIdList() {
        // Returns the shared array itself, so a caller writing into it changes it for every user.
        return RES_IDS;
    }

    public Map<Integer, String> getIdPhraseMap() {
        return idPhraseMap;
    }

    public CharSequence emoCharsequence(CharSequence text) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // 20sp is turned into pixels with the current font scale and density, and used as the
        // square size of each image.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());
        Matcher matcher = PATTERN.matcher(text);
        while (matcher.find()) {
            Integer resId = phraseIdMap.get(matcher.group());
            if (resId != null) {
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
                // Exclusive on both ends, so text typed next to a face is not covered by its span.
                builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
