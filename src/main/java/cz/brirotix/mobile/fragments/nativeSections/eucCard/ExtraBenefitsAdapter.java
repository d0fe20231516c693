/*
 * Feeds a list view with the extra benefits held on the shared card data, reading the list again
 * from that data on every count and item call instead of keeping its own reference. Each row shows
 * the benefit title parsed as compact HTML and an icon bitmap looked up by the benefit's icon key.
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

public class ExtraBenefitsAdapter extends BaseAdapter {


    @Override
    public int getCount() {
        // Any failure reaching the list, such as absent card data, is reported as zero rows, so
        // the list simply shows empty.
        try {
            return EucCardManager.getInstance().eucCardData.extraBenefits.size();
        }catch (Exception e){
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        try {
            return EucCardManager.getInstance().eucCardData.extraBenefits.get(i);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // Rows carry no stable id; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is passed in, and the layout is inflated only when
        // none is.
        if(convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.euc_card_extra_benefit_item, parent, false);
        }

        BenefitItem benefitItem = (BenefitItem)this.getItem(position);
        ImageView benefitImageView = convertView.findViewById(R.id.benefitImageView);
        TextView titleTextView =  convertView.findViewById(R.id.benefitTitle);
        titleTextView.setText(Html.fromHtml(benefitItem.title, Html.FROM_HTML_MODE_COMPACT));
        benefitImageView.setImageBitmap(IconsetManager.getInstance().getEucIcon(benefitItem.icon));

        return convertView;
    }
}
