package com.bridania.xdplayer.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.playlist2.ThemeUtils;
import player.videoplayer.xdplayer.R;

/**
 * A label whose text ends in an underlined, accent-coloured part that reads as a link, e.g.
 * "Language: English, French". setText sets the plain part; setSpanText puts the link part after
 * it, replacing the one set before. Taps go to the view's own click listener.
 */
public class SpanClickableTextView extends AppCompatTextView {
    /**
     * The plain part, as last set through setText. Not initialised here: the XML text is set from
     * the super constructor, before field initialisers run.
     */
    public CharSequence plainText;
    public boolean settingSpan;

    public SpanClickableTextView(Context context) {
        super(context);
        init();
    }

    public SpanClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpanClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!settingSpan) {
            plainText = text == null ? "" : text;
        }
        super.setText(text, type);
    }

    public void setSpanText(String spanText) {
        SpannableStringBuilder builder = new SpannableStringBuilder(plainText == null ? "" : plainText);
        int start = builder.length();
        builder.append(spanText == null ? "" : spanText);
        int end = builder.length();
        if (end > start) {
            builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int accent = ThemeUtils.resolveThemeColor(getContext(), R.attr.colorAccent);
            if (accent != 0) {
                builder.setSpan(new ForegroundColorSpan(accent), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        settingSpan = true;
        try {
            setText(builder);
        } finally {
            settingSpan = false;
        }
    }
}
