package nt.cleanmydevice.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import nt.cleanmydevice.R;
import nt.cleanmydevice.utils.TypeFactory;

public class CustomFontTextView extends AppCompatTextView {


    /**
     * Values of the CustomTextView font attribute. Any other value, including the default 0, falls
     * back to regular.
     */
    private interface Constants {
        int ROBOTO_BOLD = 1;
        int ROBOTO_REGULAR = 2;
        int ROBOTO_ITALIC = 3;
    }

    private int typefaceType;
    private TypeFactory fonFactory;

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    /**
     * This constructor reads no attributes, so the text keeps the default typeface.
     */
    public CustomFontTextView(Context context) {
        super(context);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
        try {
            // Index 0 is the first attribute in R.styleable.CustomTextView.
            typefaceType = attributeArray.getInteger(0, 0);
        } finally {
            attributeArray.recycle();
        }

        // Skipped in the layout editor; font assets might not load in the preview.
        if(!isInEditMode()) {
            setTypeface(getTypeFace(typefaceType));
        }
    }


    /**
     * Creates the TypeFactory on first use and keeps it for later calls on this view.
     */
    public Typeface getTypeFace(int typefaceType) {

        if (fonFactory == null) {
            this.fonFactory = new TypeFactory(getContext());
        }

        switch (typefaceType) {
            case Constants.ROBOTO_BOLD:
                return fonFactory.robotoBold;
            case Constants.ROBOTO_REGULAR:
                return fonFactory.robotoRegular;
            case Constants.ROBOTO_ITALIC:
                return fonFactory.robotoItalic;
            default:
                return fonFactory.robotoRegular;
        }

    }

}
