/*
 * Stand-in for the emoji library's EmojIconActions (not served here): the smiley toggles a row
 * of emoji at the bottom of the root view; a tap on one inserts it into the field at the cursor.
 */
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {
    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE22", "\uD83D\uDC4D", "\u2764\uFE0F"};
    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView smiley;
    private LinearLayout picker;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView smiley) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.smiley = smiley;
    }

    /**
     * This stub shows only a row of six emoji added to the root view, which must be a ViewGroup,
     * in place of the library's popup emoji keyboard.
     */
    public void ShowEmojIcon() {
        smiley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picker == null) {
                    picker = createPicker();
                    ((ViewGroup) rootView).addView(picker);
                } else {
                    picker.setVisibility(picker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    private LinearLayout createPicker() {
        LinearLayout row = new LinearLayout(context);
        for (final String emoji : EMOJI) {
            TextView item = new TextView(context);
            item.setText(emoji);
            item.setTextSize(24);
            item.setPadding(16, 8, 16, 8);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int start = Math.max(editText.getSelectionStart(), 0);
                    int end = Math.max(editText.getSelectionEnd(), 0);
                    editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
                }
            });
            row.addView(item);
        }
        return row;
    }
}
