/*
 * Shows the user's card screen from the shared card manager: QR image, saved money, the first
 * benefit group's items, any extra benefits and a how-to-use box. onCreate subscribes to the event
 * bus and asks the API for card data. onCreateView renders at once if data is already cached, and
 * each later data update event renders again. Tapping the card area opens the QR detail section
 * through the hosting activity.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.fragments.menuFragments.SectionFragment;
import cz.brirotix.mobile.managers.eucCardManager.EucCardManager;
import cz.brirotix.mobile.managers.eucCardManager.events.OnEucCardDataUpdateEvent;
import cz.brirotix.mobile.managers.eucCardManager.model.Benefit;
import cz.brirotix.mobile.managers.eucCardManager.model.EucCardData;
import cz.brirotix.mobile.managers.eucCardManager.model.Voucher;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.IconsetManager;
import cz.brirotix.mobile.utils.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EucCardFragment extends SectionFragment implements VouchersAdapter.VouchersAdapterDelegate, BenefitsNavigationAdapter.BenefitsNavigationAdapterDelegate {


    View view;
    ConstraintLayout eucCardContainer;
    TextView sectionTitleTextView;
    ImageView eucCardQRImage;
    TextView savingsTitleTextView;
    TextView savingsValueTextView;
    TextView benefitsTitle;
    BenefitsNonScrollableListView benefitsNonScrollableListView;
    BenefitsNonScrollableListView extraBenefitsNonScrollableListView;
    TextView howToUseTitle;
    TextView howToUseDesc;
    /**
     * Rebuilt on every render; set to null when there are no benefit groups, which clears the list
     * view.
     */
    BenefitsAdapter benefitsAdapter;
    ExtraBenefitsAdapter extraBenefitsAdapter;

    ConstraintLayout employeeBenefitContainerConstraintLayout;


    public static EucCardFragment newInstance(MenuItem menuItem) {
        EucCardFragment fragment = new EucCardFragment();
        fragment.menuItem = menuItem;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.euc_card_fragment, container, false);

        eucCardContainer = view.findViewById(R.id.eucCardContainer);
        sectionTitleTextView = view.findViewById(R.id.sectionTitleTextView);
        eucCardQRImage = view.findViewById(R.id.eucCardQRImage);
        savingsTitleTextView = view.findViewById(R.id.savingsTitleTextView);
        savingsValueTextView = view.findViewById(R.id.savingsValueTextView);
        benefitsTitle = view.findViewById(R.id.benefitsTitle);
        benefitsNonScrollableListView = view.findViewById(R.id.benefitsNonScrollableListView);
        extraBenefitsNonScrollableListView = view.findViewById(R.id.extraBenefitsNonScrollableListView);
        howToUseTitle = view.findViewById(R.id.howToUseTitle);
        howToUseDesc = view.findViewById(R.id.howToUseDesc);

        eucCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQRDetailActivity();
            }
        });

        // Data may already be cached from an earlier load; otherwise the views stay empty until an
        // update event arrives.
        if(EucCardManager.getInstance().eucCardData != null) {
            renderData();
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is made before the data request, so an update event posted in response
        // to it is not missed.
        EventBus.getDefault().register(this);
        EUCApi.services().eucCard.getEucCardData();
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the bus stops holding
        // this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(OnEucCardDataUpdateEvent event) {
        Log.i(this.getClass().getSimpleName(), "<<< [EVENT] " + this.getClass().getSimpleName() + " handle event " + event.getClass().getSimpleName());
        renderData();
    }

    public void renderData() {

        EucCardData eucCardData = EucCardManager.getInstance().eucCardData;

        // Returns early when nothing has loaded, so the event handler can call this at any time.
        if (eucCardData == null) { return; }

        // Any exception while setting the title is printed and ignored, so the rest of the screen
        // still renders.
        try {
            sectionTitleTextView.setText(menuItem.name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        eucCardQRImage.setImageBitmap(IconsetManager.getInstance().getEucIcon(eucCardData.eucCard.qrImage));
        // Value and unit are joined with a space; for example, savedMoney 120 and unit EUR give
        // the text "120 EUR".
        savingsValueTextView.setText(eucCardData.eucCard.savedMoney + " " + eucCardData.eucCard.savedMoneyUnit);


        // Only the first group's title heads the list, matching BenefitsAdapter, which also reads
        // only the first group's items.
        if(eucCardData.benefits != null && eucCardData.benefits.size() > 0) {
            benefitsTitle.setText(eucCardData.benefits.get(0).title);
            benefitsAdapter = new BenefitsAdapter();
        } else {
            benefitsTitle.setText("");
            benefitsAdapter = null;
        }

        benefitsNonScrollableListView.setAdapter(benefitsAdapter);

        // Extra benefits get their own adapter; a missing or empty list sets null, which clears
        // that list view.
        if(eucCardData.extraBenefits != null && eucCardData.extraBenefits.size() > 0) {
            extraBenefitsAdapter = new ExtraBenefitsAdapter();

        } else {

            extraBenefitsAdapter = null;
        }

        extraBenefitsNonScrollableListView.setAdapter(extraBenefitsAdapter);

        howToUseTitle.setText(eucCardData.eucCard.boxInfo.title);
        howToUseDesc.setText(eucCardData.eucCard.boxInfo.text);
    }

    /**
     * Opens the QR detail as a new native section with the GOTO transaction type and a tag string.
     * The cast requires the host activity to be MainAndMenuActivity.
     */
    public void showQRDetailActivity() {

        ((MainAndMenuActivity)getActivity()).showSection(EucCardQRDetailFragment.newInstance(new MenuItem("QR Detail", "QRdetail", ItemType.NATIVE)),
                MainAndMenuActivity.TransactionType.GOTO, "#showQRDetailActivity");

    }

    @Override
    public void onVoucherClick(Voucher voucher) {

    }

    @Override
    public void onBenefitSelected(Benefit benefit) {

        // Asks the benefit list to rebind its rows from the manager's current data.
        benefitsAdapter.notifyDataSetChanged();

    }
}
