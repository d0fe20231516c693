/*
 * Feeds message-center rows to an Android list view straight from the MessageCenterDataManager
 * singleton, reading its message list anew on every count, item and view call instead of keeping a
 * copy. Each row is inflated fresh and coloured by its read state. The close icon calls the
 * service's delete, and a tap on the card hands any action URL to the delegate before calling
 * read. Observers are not stored, so the adapter sends no change notifications itself.
 */
package cz.brirotix.mobile.messageCenter.adapters;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.messageCenter.VOs.Message;
import cz.brirotix.mobile.messageCenter.dataHolders.MessageCenterDataManager;
import cz.brirotix.mobile.utils.Log;

import java.lang.reflect.Field;

public class MessageCenterAdapter implements ListAdapter {

    /**
     * Optional receiver of action URLs; when it is null the callback is skipped.
     */
    MessageCenterAdapterDelegate delegate;
    LayoutInflater layoutInflater;

    public MessageCenterAdapter(LayoutInflater layoutInflater, MessageCenterAdapterDelegate delegate) {
        this.layoutInflater = layoutInflater;
        this.delegate = delegate;

        // Calls the service's download as soon as the adapter is built, tagging the call with the
        // adapter's name.
        EUCApi.services().messageCenter.download("MessageCenterAdapter");
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        try {
            // Any failure, such as no stored data yet (messageCenterData null) or a null message
            // list, is logged and reported as zero rows.
            return MessageCenterDataManager.getInstance().messageCenterData.messages.size();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Floating message center adapter count error... return 0");
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Not guarded like getCount, so it expects data to exist and a position below getCount().
        return MessageCenterDataManager.getInstance().messageCenterData.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = (Message) getItem(position);

        // convertView is never reused; every call inflates a new row.
        View messageView = layoutInflater.inflate(R.layout.message_center_list_item_view, parent, false);

        View roundedContaner = messageView.findViewById(R.id.roundedContainer);
        ImageView iconImg = messageView.findViewById(R.id.iconImageView);
        TextView messageTitleTextView = messageView.findViewById(R.id.messageNameTextView);
        TextView messageDescriptionTextView = messageView.findViewById(R.id.messageDescriptionTextView);
        ImageView btnCloseImg = messageView.findViewById(R.id.btnCloseImageView);

        // Looks up the drawable whose field name equals message.icon, falling back to the logo
        // drawable.
        iconImg.setImageResource(getResId(message.icon, R.drawable.class));
        roundedContaner.setBackgroundResource(R.drawable.euc_card_white_all_rounded);

        // Read messages are tinted black and unread ones purple; a message without isRead is unread.
        if (Boolean.TRUE.equals(message.isRead)) {
            iconImg.getDrawable().setTint(ContextCompat.getColor(App.getInstance().getApplicationContext(),
                    R.color.black));
            messageTitleTextView.setTextColor(ContextCompat.getColor(App.getInstance().getApplicationContext(),
                    R.color.black));
        } else {
            iconImg.getDrawable().setTint(ContextCompat.getColor(App.getInstance().getApplicationContext(),
                    R.color.euc_purple));
            messageTitleTextView.setTextColor(ContextCompat.getColor(App.getInstance().getApplicationContext(),
                    R.color.euc_purple));
        }

        messageTitleTextView.setText(message.title);
        messageDescriptionTextView.setText(message.message);

        //Tap on X
        btnCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EUCApi.services().messageCenter.delete(message);
            }
        });

        //Tap on Item
        roundedContaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both actionParams and its url must be set for the delegate to get a URL;
                // otherwise only the read call runs.
                if (message.actionParams != null && message.actionParams.url != null) {
                    Log.d(this.getClass().getSimpleName(), "TODO ... ACTION URL : " + message.actionParams.url);
                    if (delegate != null)
                        delegate.onInteractionUrl(message.actionParams.url);
                }
                // Runs on every tap, with or without an action URL.
                EUCApi.services().messageCenter.read(message);
            }
        });

        return messageView;
    }

    /**
     * Resolves a resource id by reflection on an R class: for "bell" it returns the int value of
     * R.drawable.bell. A null or unknown name makes getDeclaredField throw, and the catch retries
     * with "logo". The object passed to getInt is ignored because R fields are static.
     */
    public int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            return getResId("logo", R.drawable.class);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is reported disabled, so interaction goes only through the click listeners set
        // in getView.
        return false;
    }

    public interface MessageCenterAdapterDelegate {
        void onInteractionUrl(String url);
    }
}
