/*
 * Detail screen that shows the card's QR code and card number from the shared card manager.
 * onCreateView finds the views and renders only when data is already loaded. No event subscription
 * is made here, so the content is fixed when the view is created.
 */
package cz.brirotix.mobile.fragments.nativeSections.eucCard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.fragments.menuFragments.SectionFragment;
import cz.brirotix.mobile.managers.eucCardManager.EucCardManager;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.IconsetManager;

public class EucCardQRDetailFragment extends SectionFragment {

    View view;
    TextView sectionTitleTextView;
    TextView sectionNameTextView;
    ImageView qrImageView;
    TextView eucCardIDTextView;

    public static EucCardQRDetailFragment newInstance(MenuItem menuItem) {
        EucCardQRDetailFragment fragment = new EucCardQRDetailFragment();
        fragment.menuItem = menuItem;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.euc_card_qr_detail_fragment, container, false);

        sectionTitleTextView = view.findViewById(R.id.sectionTitleTextView);
        sectionNameTextView = view.findViewById(R.id.sectionNameTextView);
        qrImageView = view.findViewById(R.id.qrImageView);
        eucCardIDTextView = view.findViewById(R.id.eucCardIDTextView);

        // renderData reads eucCardData without its own null check, so this guard is what keeps an
        // unloaded card from throwing.
        if(EucCardManager.getInstance().eucCardData != null) {
            renderData();
        }

        return view;
    }

    public void renderData() {

        // The QR bitmap comes from the icon manager, keyed by the card's qrImage value, the same
        // lookup the card screen uses.
        qrImageView.setImageBitmap(IconsetManager.getInstance().getEucIcon(EucCardManager.getInstance().eucCardData.eucCard.qrImage));
        eucCardIDTextView.setText(EucCardManager.getInstance().eucCardData.eucCard.cardNumber);

    }

}
