/*
 * CardView subclass that adds no behaviour; its three constructors pass straight to CardView, so
 * it can be built from code or inflated from XML with attributes and a style.
 */
package cz.brirotix.mobile.fragments.nativeSections.eucCard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class BenefitCardView extends CardView {
    public BenefitCardView(Context context) {
        super(context);
    }
    public BenefitCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BenefitCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
