/*
 * Builds the two statistics lines as styled text. The numbers are coloured in the theme colour by
 * spans placed at character offsets, which are counted from the fixed Chinese wording around them.
 */
package fr.daldanix.com.tool;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import fr.daldanix.com.R;

public class TextStyleTool {

    public static SpannableStringBuilder getTopStyle(Context mContext, String people, String correct) {
        String str = "已有" + people + "人回答，正确率：" + correct;
        String prefix = "已有" + people + "人回答，正确率：";

        SpannableStringBuilder builder = new SpannableStringBuilder(str);

        ForegroundColorSpan peopleSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_theme));
        // Offset 2 is the length of the two leading characters, e.g. people "12" colours
        // characters 2 to 4; people must be non-null since its length is read.
        builder.setSpan(peopleSpan, 2, people.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan correctSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_theme));
        // Colours from the end of the prefix to the end of the string, which covers exactly the
        // correct value.
        builder.setSpan(correctSpan, prefix.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }


    public static SpannableStringBuilder getBottomStyle(Context mContext, String people, String correct) {
        String str = "●回答正确" + people + "人，回答错误" + correct + "人";
        String prefix = "●回答正确" + people + "人，回答错误";

        SpannableStringBuilder builder = new SpannableStringBuilder(str);

        ForegroundColorSpan peopleSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_theme));
        // Offset 5 is the bullet plus four characters before people, so changing that wording
        // means changing this number.
        builder.setSpan(peopleSpan, 5, people.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan correctSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_theme));
        // Stops right after correct rather than at the string end, so the trailing unit character
        // stays uncoloured.
        builder.setSpan(correctSpan, prefix.length(), prefix.length()+correct.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
