// Stand-in for wuhenzhizao's CommonTitleBar (the library is not served here): a bar whose back
// button, centre title and centre search box each appear when first asked for.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.wuhenzhizao.titlebar.R;

public class CommonTitleBar extends LinearLayout {
    private ImageButton leftImageButton;
    private TextView centerTextView;
    private EditText centerSearchEditText;

    /**
     * This stub ignores layout attributes, which the library reads in its constructor to build its
     * left, centre and right parts; here a part appears on its getter's first call.
     */
    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFE0B2);
    }

    public ImageButton getLeftImageButton() {
        if (leftImageButton == null) {
            leftImageButton = new ImageButton(getContext());
            leftImageButton.setImageResource(R.drawable.titlebar_back);
            addView(leftImageButton, 0);
        }
        return leftImageButton;
    }

    public TextView getCenterTextView() {
        if (centerTextView == null) {
            centerTextView = new TextView(getContext());
            centerTextView.setTextSize(18);
            centerTextView.setGravity(Gravity.CENTER);
            addView(centerTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return centerTextView;
    }

    public EditText getCenterSearchEditText() {
        if (centerSearchEditText == null) {
            centerSearchEditText = new EditText(getContext());
            centerSearchEditText.setSingleLine();
            centerSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            addView(centerSearchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return centerSearchEditText;
    }
}
