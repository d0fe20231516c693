/*
 * Drives a RecyclerView of benefit group titles from the shared card manager, with the first group
 * selected at start. Each bound holder compares its group's position with selectedBenefitIndex to
 * choose selected or normal colours and background. A tap updates selectedBenefitIndex and
 * selectedBenefit, tells the optional delegate, and rebinds all rows so only the new choice is
 * highlighted.
 */
package cz.brirotix.mobile.fragments.nativeSections.eucCard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.managers.eucCardManager.EucCardManager;
import cz.brirotix.mobile.managers.eucCardManager.model.Benefit;
import cz.brirotix.mobile.utils.Log;

import java.util.List;

public class BenefitsNavigationAdapter extends RecyclerView.Adapter<BenefitsNavigationAdapter.BenefitNavigationItemViewHolder> {

    /**
     * Optional listener; when null, taps only change the adapter's own selection.
     */
    public BenefitsNavigationAdapterDelegate delegate;

    public List<Benefit> benefits;
    public int selectedBenefitIndex;
    public Benefit selectedBenefit;

    public interface BenefitsNavigationAdapterDelegate {
        void onBenefitSelected(Benefit benefit);
    }

    public BenefitsNavigationAdapter() {

        // Failures are logged, not rethrown. Depending on where the chain breaks, benefits may
        // stay null or hold an empty list, and selectedBenefit stays null.
        try {
            benefits = EucCardManager.getInstance().eucCardData.benefits;
            selectedBenefitIndex  = 0;
            selectedBenefit = benefits.get(0);
            Log.d(this.getClass().getSimpleName(), "Benefits initialized to Adapter");
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Cant initialize benefits to adapter : " + e.toString());
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public BenefitNavigationItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View benefitItem = inflater.inflate(R.layout.euc_card_benefits_selector_item, parent, false);

        BenefitNavigationItemViewHolder viewHolder = new BenefitNavigationItemViewHolder(benefitItem);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitNavigationItemViewHolder holder, int position) {

        holder.initBenefit(benefits.get(position));
    }

    @Override
    public int getItemCount() {
        return benefits.size();
    }

    public class BenefitNavigationItemViewHolder extends RecyclerView.ViewHolder {

        Benefit benefit;
        TextView benefitTitle;
        View benefitViewHolder;

        public BenefitNavigationItemViewHolder(@NonNull View itemView) {
            super(itemView);

            benefitViewHolder = itemView;
            benefitTitle = itemView.findViewById(R.id.benefitTitle);

        }

        public void initBenefit(Benefit benefit) {

            this.benefit = benefit;
            benefitTitle.setText(benefit.title);

            // The match is by position found with indexOf, which uses equals and returns the first
            // hit. For example, with selectedBenefitIndex 0, only the row bound to the first group
            // is drawn white on the selected background.
            boolean isSelected = selectedBenefitIndex == benefits.indexOf(benefit);

            benefitTitle.setTextColor(App.getInstance().getColor(isSelected ? R.color.white : R.color.black));
            benefitViewHolder.setBackgroundResource(isSelected ? R.drawable.button_rounded_selected : R.drawable.button_rounded_normal);

            benefitViewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is looked up again at click time so that the index and
                    // selectedBenefit agree with the list as it is now.
                    selectedBenefitIndex = benefits.indexOf(benefit);
                    selectedBenefit = benefits.get(selectedBenefitIndex);

                    if (delegate != null) {
                        delegate.onBenefitSelected(benefit);
                    }

                    // A full rebind is needed so the previously selected row is also redrawn in
                    // its normal style.
                    notifyDataSetChanged();
                }

            });

        }

    }

}
