/*
 * Supplies a RecyclerView, using a view-pager item layout, with voucher cards taken from the
 * shared card data. The list reference is captured once in the constructor, so later changes
 * inside that list object are visible but a list replaced on the card data is not. Each holder
 * fills its views from one voucher and forwards taps to an optional delegate, which receives the
 * voucher bound to that holder at tap time.
 */
package cz.brirotix.mobile.fragments.nativeSections.eucCard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.managers.eucCardManager.EucCardManager;
import cz.brirotix.mobile.managers.eucCardManager.model.Voucher;
import cz.brirotix.mobile.menu.dataHolders.IconsetManager;
import cz.brirotix.mobile.utils.Log;

import java.util.List;

public class VouchersAdapter extends RecyclerView.Adapter<VouchersAdapter.VoucherViewHolder> {

    /**
     * Receives the voucher whose card was tapped.
     */
    public interface VouchersAdapterDelegate {
        void onVoucherClick(Voucher voucher);
    }

    List<Voucher> vouchers;
    VouchersAdapterDelegate delegate;

    public VouchersAdapter(VouchersAdapterDelegate delegate) {
        this.delegate = delegate;
        try {
            // Stores the same list object the card data holds, not a copy; if the lookup throws,
            // vouchers stays null and getItemCount reports zero.
            this.vouchers = EucCardManager.getInstance().eucCardData.vouchers;
            Log.d(this.getClass().getSimpleName(), "Vouchers initialized to Adapter");
        } catch(Exception e) {
            Log.e(this.getClass().getSimpleName(), "Cant initialize vouchers to adapter : " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View voucherView = LayoutInflater.from(parent.getContext()).inflate(R.layout.euc_card_voucher_view_pager_item, parent, false);
        VoucherViewHolder voucherViewHolder = new VoucherViewHolder(voucherView);
        return voucherViewHolder;
    }

    @Override
    public void onBindViewHolder(VoucherViewHolder holder, int position) {
        // Position stays within 0..size-1 because the RecyclerView only binds positions below
        // getItemCount.
        holder.initVoucher(this.vouchers.get(position));
    }

    @Override
    public int getItemCount() {
        // vouchers stay null when initialization failed
        return this.vouchers == null ? 0 : this.vouchers.size();
    }

    /**
     * Non-static so the click handler can reach the adapter's delegate field.
     */
    public class VoucherViewHolder extends RecyclerView.ViewHolder  {

        View voucherViewHolder;
        TextView voucherPriceBenefitTextView;
        ImageView voucherProductPreviewImage;
        TextView voucherNameTextView;
        TextView voucherPriceTextView;
        ImageView voucherQrIconImageView;
        /**
         * Voucher last bound to this holder; it is replaced on every bind because holders are
         * recycled between positions.
         */
        Voucher voucher;

        public VoucherViewHolder(View voucherViewHolder) {
            super(voucherViewHolder);
            this.voucherViewHolder = voucherViewHolder;
            voucherPriceBenefitTextView = voucherViewHolder.findViewById(R.id.voucherPriceBenefitTextView);
            voucherProductPreviewImage = voucherViewHolder.findViewById(R.id.voucherProductPreviewImage);
            voucherNameTextView = voucherViewHolder.findViewById(R.id.voucherNameTextView);
            voucherPriceTextView = voucherViewHolder.findViewById(R.id.voucherPriceTextView);
            voucherQrIconImageView = voucherViewHolder.findViewById(R.id.voucherQrIconImageView);
        }

        public void initVoucher(Voucher voucher) {
            this.voucher = voucher;
            voucherPriceBenefitTextView.setText(voucher.badge);
            voucherProductPreviewImage.setImageBitmap(IconsetManager.getInstance().getEucIcon(voucher.image));
            voucherNameTextView.setText(voucher.title);
            // Price and unit are joined by one space, so price 120 with unit "pts" shows "120
            // pts".
            voucherPriceTextView.setText(voucher.price + " " + voucher.priceUnit);
            voucherQrIconImageView.setImageBitmap(IconsetManager.getInstance().getEucIcon(voucher.qrImage));
            // The listener is replaced on each bind and the delegate is checked only when tapped,
            // so a null delegate makes taps do nothing.
            voucherViewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(delegate != null) {
                        delegate.onVoucherClick(voucher);
                    }
                }
            });
        }
    }
}
