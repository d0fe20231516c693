/*
 * Walks through the native card section. It opens from the middle button and renders savings, the
 * QR image, titles and two benefit lists from the manager's card data. A benefit row is expanded,
 * and a tap on the card moves to the QR detail. The test then builds the voucher and benefit-group
 * adapters and the voucher detail screen directly, with data from EucCardManager's singleton. It
 * checks that a cancelled touch starts nothing while a click opens mail. Last, it switches to the
 * first bottom tab and checks that the card fragment left the EventBus.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.nativeSections.eucCard.BenefitsNavigationAdapter;
import cz.brirotix.mobile.fragments.nativeSections.eucCard.EucCardFragment;
import cz.brirotix.mobile.fragments.nativeSections.eucCard.EucCardQRDetailFragment;
import cz.brirotix.mobile.fragments.nativeSections.eucCard.EucCardVoucherDetailFragment;
import cz.brirotix.mobile.fragments.nativeSections.eucCard.VouchersAdapter;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.managers.eucCardManager.EucCardManager;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card section from the server's card data, its QR detail, and the voucher screens. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * Returns the fragment now in the main section container. It changes as the test navigates, so
     * it is looked up again at each step.
     */
    private static Fragment section(MainAndMenuActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.sectionContainer);
    }

    /**
     * A view that is not a TextView throws ClassCastException, and a missing id ends in a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void cardRendersExpandsBenefitsAndOpensQrDetailAndVouchers() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        main.findViewById(R.id.middleButton).performClick();
        // Both conditions are needed, because the views checked below depend on the card data as
        // well as on the fragment being shown.
        PortalRun.await(() -> section(main) instanceof EucCardFragment && EucCardManager.getInstance().eucCardData != null);
        // Kept so that, after the tab switch at the end, the test can check that this exact
        // instance was unregistered.
        Fragment cardSection = section(main);
        View card = cardSection.getView();
        assertEquals("1 250 Kč", text(card, R.id.savingsValueTextView));
        // A null or non-bitmap drawable throws before the assertion, so passing means a QR bitmap
        // was really set.
        assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.eucCardQRImage)).getDrawable()).getBitmap());
        assertEquals("Slevy na vyšetření", text(card, R.id.benefitsTitle));
        assertEquals("Jak kartu použít", text(card, R.id.howToUseTitle));
        ListView benefits = card.findViewById(R.id.benefitsNonScrollableListView);
        assertEquals(2, benefits.getAdapter().getCount());
        assertEquals(1, ((ListView) card.findViewById(R.id.extraBenefitsNonScrollableListView)).getAdapter().getCount());
        // getView with a null convertView inflates a fresh row. So when the re-fetched row shows
        // the description, the expanded state is kept by the adapter, not by the old row view.
        View row = benefits.getAdapter().getView(0, null, benefits);
        assertEquals(View.GONE, row.findViewById(R.id.benefitDescription).getVisibility());
        row.findViewById(R.id.btnExpandImageView).performClick();
        row = benefits.getAdapter().getView(0, null, benefits);
        assertEquals(View.VISIBLE, row.findViewById(R.id.benefitDescription).getVisibility());
        assertEquals("Sleva 20 % na preventivní prohlídku.", text(row, R.id.benefitDescription));

        card.findViewById(R.id.eucCardContainer).performClick();
        PortalRun.await(() -> section(main) instanceof EucCardQRDetailFragment);
        assertEquals("EUC 1234 5678", text(section(main).getView(), R.id.eucCardIDTextView));

        // the voucher screens render the vouchers they are given
        FrameLayout parent = new FrameLayout(main);
        VouchersAdapter vouchers = new VouchersAdapter(null);
        // The FrameLayout serves only as the parent argument needed to create the item view; view
        // type 0 is passed.
        RecyclerView.ViewHolder holder = vouchers.onCreateViewHolder(parent, 0);
        vouchers.onBindViewHolder((VouchersAdapter.VoucherViewHolder) holder, 0);
        assertEquals("700 Kč", text(holder.itemView, R.id.voucherPriceTextView));
        BenefitsNavigationAdapter groups = new BenefitsNavigationAdapter();
        assertEquals(2, groups.getItemCount());
        BenefitsNavigationAdapter.BenefitNavigationItemViewHolder group = groups.onCreateViewHolder(parent, 0);
        // Position 1 is the second of the two groups counted just above.
        groups.onBindViewHolder(group, 1);
        assertEquals("Partneři", text(group.itemView, R.id.benefitTitle));

        // initData is called before showSection, so the voucher is in place when the fragment's
        // view is built. The wait below holds until that view exists.
        EucCardVoucherDetailFragment detail = EucCardVoucherDetailFragment.newInstance(new MenuItem("Voucher", "voucher", ItemType.NATIVE));
        detail.initData(EucCardManager.getInstance().eucCardData.vouchers.get(0));
        main.showSection(detail, MainAndMenuActivity.TransactionType.GOTO, "test");
        PortalRun.await(() -> detail.getView() != null);
        assertEquals("Masáž", text(detail.getView(), R.id.voucherNameTextView));
        assertEquals("Relaxační masáž 60 minut.", text(detail.getView(), R.id.voucherBenefitTextView));
        // the support contact opens mail on a tap, not on the touch that starts a scroll
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        View contact = detail.getView().findViewById(R.id.supportMailContactTextView);
        // A DOWN followed by a CANCEL at the same point is how a touch ends when a scroll takes
        // over it. No click follows, so no activity may start.
        contact.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        contact.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertNull(PortalRun.nextStartedActivity());
        contact.performClick();
        // Only the action is checked; the address and message content are not asserted.
        assertEquals(Intent.ACTION_SENDTO, PortalRun.nextStartedActivity().getAction());

        // switched away from, the card section no longer takes card updates
        main.onNavigationItemSelected(((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getMenu().getItem(0));
        PortalRun.await(() -> section(main) instanceof WebViewFragment);
        // Checks the instance kept from earlier, because the container now holds a different
        // fragment.
        assertFalse(EventBus.getDefault().isRegistered(cardSection));
    }
}
