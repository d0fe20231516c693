/*
 * ListView that takes the full height of all its rows instead of scrolling, so it can sit inside
 * another scrolling container.
 */
package cz.brirotix.mobile.fragments.nativeSections.eucCard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class BenefitsNonScrollableListView extends ListView {

    public BenefitsNonScrollableListView(Context context) {
        super(context);
    }
    public BenefitsNonScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BenefitsNonScrollableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* Override onMeasure method */
    @Override

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* Measure at full content height so the list does not scroll inside its parent */
        int heightMeasureSpecCustom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 (536870911) keeps the size within the bits a MeasureSpec reserves
        // for size. With AT_MOST, ListView measures the sum of its rows' heights up to that limit.
        super.onMeasure(widthMeasureSpec, heightMeasureSpecCustom);
        ViewGroup.LayoutParams params = getLayoutParams();
        // The measured height is written into the layout params so the parent lays the list out at
        // full content height.
        params.height = getMeasuredHeight();
    }
}
