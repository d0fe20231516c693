/*
 * Shows one voucher's details: badge, product image, title, price, price note, QR code and
 * description, plus a support contact line that opens a mail app. The voucher is passed in through
 * initData after newInstance. It must be set before onCreateView, because the views are filled
 * only while the view is being created. Tapping the contact line sends a mailto intent, and a
 * missing mail app is reported with a toast instead of a crash.
 */
package cz.brirotix.mobile.fragments.nativeSections.eucCard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.fragments.menuFragments.SectionFragment;
import cz.brirotix.mobile.managers.eucCardManager.model.Voucher;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.IconsetManager;

public class EucCardVoucherDetailFragment extends SectionFragment {

    public static final String EXTRA_VOUCHER_DATA = "EXTRA_VOUCHER_DATA";
    View view;
    /**
     * Set only by initData; while null, onCreateView leaves the detail views unfilled.
     */
    private Voucher voucher;

    TextView sectionTitleTextView;
    TextView voucherTitleTextView;
    ImageView voucherProductPreviewImage;
    TextView voucherNameTextView;
    TextView voucherPriceTextView;
    ImageView voucherQRImageView;
    TextView voucherBenefitTextView;
    TextView voucherPriceBenefitTextView;
    TextView priceNoteTextView;
    TextView supportMailContactTextView;

    public static EucCardVoucherDetailFragment newInstance(MenuItem menuItem) {
        EucCardVoucherDetailFragment fragment = new EucCardVoucherDetailFragment();
        fragment.menuItem = menuItem;

        return fragment;
    }

    /**
     * Only stores the reference; calling it after the view exists does not refresh the screen, so
     * it must be called before the fragment is shown.
     */
    public void initData(Voucher voucherr) {
        voucher = voucherr;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.euc_card_voucher_detail_fragment, container, false);

        sectionTitleTextView = view.findViewById(R.id.sectionTitleTextView);
        sectionTitleTextView = view.findViewById(R.id.sectionTitleTextView);
        voucherTitleTextView = view.findViewById(R.id.voucherTitleTextView);
        voucherPriceBenefitTextView = view.findViewById(R.id.voucherPriceBenefitTextView);
        voucherProductPreviewImage = view.findViewById(R.id.voucherProductPreviewImage);
        voucherNameTextView = view.findViewById(R.id.voucherNameTextView);
        voucherPriceTextView = view.findViewById(R.id.voucherPriceTextView);
        priceNoteTextView = view.findViewById(R.id.priceNoteTextView);
        voucherQRImageView = view.findViewById(R.id.voucherQRImageView);
        voucherBenefitTextView = view.findViewById(R.id.voucherBenefitTextView);
        supportMailContactTextView = view.findViewById(R.id.supportMailContactTextView);

        // Only the address part is coloured.
        supportMailContactTextView.setText(HtmlCompat.fromHtml("V případě dotazu nebo jakékoliv připomínky nás neváhejte kontaktovat na <font color=#0672b8>kontakt@support.example</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));

        // A completed tap opens the mail app.
        supportMailContactTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_SENDTO with a mailto URI limits the matching activities to apps that
                // handle that scheme, not every sharing target.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:kontakt@support.example"));

                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    // The toast uses the application context, which does not depend on the
                    // fragment still being attached.
                    Toast.makeText(App.getInstance().getApplicationContext(),
                            "Nepodařilo se otevřít emailového klienta.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Views exist only from here on, so the voucher is rendered after inflation
        if(voucher != null) {
            renderData();
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires voucher to be non-null and the views to be found; both hold when it is called from
     * onCreateView after the null check.
     */
    public void renderData() {

        voucherPriceBenefitTextView.setText(voucher.badge);
        // Both images come from the icon manager by key: the product picture from image, and the
        // QR code from qrImage.
        voucherProductPreviewImage.setImageBitmap(IconsetManager.getInstance().getEucIcon(voucher.image));
        voucherNameTextView.setText(voucher.title);
        // Price and unit are joined with a space, so 250 and EUR render as "250 EUR"; a null field
        // would show as the text null.
        voucherPriceTextView.setText(voucher.price + " " + voucher.priceUnit);
        priceNoteTextView.setText(voucher.priceNote);
        voucherQRImageView.setImageBitmap(IconsetManager.getInstance().getEucIcon(voucher.qrImage));
        voucherBenefitTextView.setText(voucher.description);
    }
}
