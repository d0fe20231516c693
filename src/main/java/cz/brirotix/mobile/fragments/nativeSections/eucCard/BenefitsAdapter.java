/*
 * Supplies list rows for the items of the first benefit group held by the shared card manager and
 * lets at most one row show its description at a time. Count and item lookups read the manager on
 * every call rather than keeping a copy, so fresh data appears after notifyDataSetChanged. getView
 * binds a row, and its expand arrow swaps the single expandedItem reference and redraws every row,
 * so the previously open row collapses.
 */
package cz.brirotix.mobile.fragments.nativeSections.eucCard;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.managers.eucCardManager.EucCardManager;
import cz.brirotix.mobile.managers.eucCardManager.model.BenefitItem;
import cz.brirotix.mobile.menu.dataHolders.IconsetManager;

public class BenefitsAdapter  extends BaseAdapter {

    /**
     * Row whose description is open, compared by reference; null means every row is collapsed.
     */
    BenefitItem expandedItem = null;

    @Override
    public int getCount() {

        int count = 0;

        // Any exception in this chain, for example missing data or an empty benefits list, is
        // swallowed and leaves the count at 0, so the list shows no rows.
        try {
            count = EucCardManager.getInstance().eucCardData.benefits.get(0).items.size();
        } catch (Exception e) {

        }

        return count;
    }

    @Override
    public Object getItem(int position) {

        try {
            return EucCardManager.getInstance().eucCardData.benefits.get(0).items.get(position);
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are; only newly inflated rows get the white background
        // set.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.euc_card_benefit_item, parent, false);

            convertView.setBackgroundResource(R.color.white);

        }

        final BenefitItem benefitItem = (BenefitItem)getItem(position);

        ImageView logoImageView = convertView.findViewById(R.id.benefitImageView);
        TextView benefitTitle = convertView.findViewById(R.id.benefitTitle);
        ImageView btnExpandImageView = convertView.findViewById(R.id.btnExpandImageView);
        final TextView benefitDesc = convertView.findViewById(R.id.benefitDescription);

        benefitTitle.setText(Html.fromHtml(benefitItem.title, Html.FROM_HTML_MODE_COMPACT));
        benefitDesc.setText(benefitItem.description);
        logoImageView.setImageBitmap(IconsetManager.getInstance().getEucIcon(benefitItem.icon));

        final boolean hasDescription = benefitItem.description != null && !benefitItem.description.equals("");
        // Reference comparison, so only the exact object stored by the click handler below counts
        // as expanded.
        final boolean isExpanded = expandedItem == benefitItem;

        // The description shows only when it is non-empty and this row is the open one; the arrow
        // is hidden entirely for rows with nothing to expand.
        benefitDesc.setVisibility(hasDescription && isExpanded ? View.VISIBLE : View.GONE);
        btnExpandImageView.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
        btnExpandImageView.setImageResource(isExpanded ? R.drawable.arrow_expand : R.drawable.arrow_collapse);

        btnExpandImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isExpanded was captured at bind time, so tapping the open row clears the
                // selection and tapping any other row moves it there. The following redraw rebinds
                // all visible rows with the new state.
                expandedItem = isExpanded? null : benefitItem;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
