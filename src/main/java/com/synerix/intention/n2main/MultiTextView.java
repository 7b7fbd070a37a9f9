/*
 * Turns one substring of the view's existing text into a clickable span, drawn in a chosen color
 * with optional underline, that reports clicks to a listener. setColorAndClick must run after the
 * text is set, since it wraps the current text and sets it back.
 */
package com.synerix.intention.n2main;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView可以让其中的一部分文字可以点击
 */
public class MultiTextView extends TextView {
    private TextClick textClick;
    private Context context;

    public MultiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public MultiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiTextView(Context context) {
        this(context, null);
    }

    /**
     * @param str          要点击的字符串
     * @param color        要点击的字符串的颜色
     * @param isUnderLine  是否要下划线
     * @param psclistener* 点击监听器
     *                     要求全部文字不能重复，否则有问题
     */
    public void setColorAndClick(String str, int color, boolean isUnderLine, PartStrClickListener psclistener) {
        String text = this.getText().toString();
        // Each call replaces the stored span object; only the span built in this call is attached.
        textClick = new TextClick(str, psclistener);
        textClick.color = color;
        textClick.underLine = isUnderLine;

        // 设置文字颜色等
        TextPaint ds = new TextPaint();
        // This paint is local and then discarded; when the text is drawn, the span's own color and
        // underline fields are what apply.
        ds.setColor(color);
        ds.setUnderlineText(isUnderLine); // 设置下划线
        textClick.updateDrawState(ds);
        // Only the first occurrence found by indexOf is spanned; if str is absent, indexOf returns
        // -1 and setSpan gets a negative start.
        SpannableString spanableInfo = new SpannableString(this.getText());
        // 设置可点击的文字内容以及点击相应事件
        spanableInfo.setSpan(textClick, text.indexOf(str), text.indexOf(str) + str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setText(spanableInfo);
    }

    public interface PartStrClickListener {
        void onPartStrClick(String partStr);
    }

    /**
     * Holds the substring and its listener; the color and underline fields start as a default blue
     * with underline and are overwritten by setColorAndClick.
     */
    private class TextClick extends ClickableSpan {
        private PartStrClickListener mListener;
        private String str;
        private int color = Color.parseColor("#47b0ed");
        private boolean underLine = true;

        public TextClick(String str, PartStrClickListener pscl) {
            mListener = pscl;
            this.str = str;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(underLine);
        }

        @Override
        public void onClick(View widget) {
            // Reports the substring the span was given, not the text at the click position.
            mListener.onPartStrClick(str);
        }
    }
}
