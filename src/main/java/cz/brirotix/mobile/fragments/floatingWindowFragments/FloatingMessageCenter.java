/*
 * Shows the message list in a bottom-sheet dialog that opens fully expanded and cannot be dragged.
 * onCreateView inflates the layout, sets the title, attaches a MessageCenterAdapter to the list
 * with an empty-state view, and routes the close button to dismiss. The fragment is registered on
 * the default EventBus from onCreate until onDestroy. Each OnMessageCenterDataUpdateEvent
 * re-attaches the same adapter on the main thread, so the list reads its data again.
 */
package cz.brirotix.mobile.fragments.floatingWindowFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.customViews.BottomSheetListView;
import cz.brirotix.mobile.messageCenter.adapters.MessageCenterAdapter;
import cz.brirotix.mobile.messageCenter.dataHolders.events.OnMessageCenterDataUpdateEvent;
import cz.brirotix.mobile.utils.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatingMessageCenter extends BottomSheetDialogFragment implements View.OnClickListener, MessageCenterAdapter.MessageCenterAdapterDelegate {
    /**
     * Root of the inflated layout. It is set in onCreateView and read later by the show listener
     * built in onCreateDialog.
     */
    public View view;
    
    ImageView btnClose;
    TextView dialogTitle;
    BottomSheetListView messageCenterListView;
    TextView empty;
    MessageCenterAdapter adapter;
    
    public static FloatingMessageCenter newInstance() {
        return new FloatingMessageCenter();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.floating_fragment_message_center, container, false);
        // The dialog already exists here, because DialogFragment creates it before onCreateView.
        // On show, the sheet is forced to expanded and dragging is turned off, so it cannot be
        // swiped to a collapsed or hidden state.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                View bottomSheetInternal = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheetInternal).setDraggable(false);
            }
        });
        // The fragment passes itself as the delegate, so the adapter's interactions call back into
        // onInteractionUrl.
        adapter = new MessageCenterAdapter(getLayoutInflater(), this);
        
        btnClose = view.findViewById(R.id.btnCloseImageView);
        dialogTitle = view.findViewById(R.id.floatingWindowTitleTextView);
        messageCenterListView = view.findViewById(R.id.messageCenterListView);
        empty = view.findViewById(R.id.empty);
        
        dialogTitle.setText("Centrum zpráv");
        
        btnClose.setOnClickListener(this);
        messageCenterListView.setAdapter(adapter);
        // The empty TextView takes the list's place whenever the adapter reports no items.
        messageCenterListView.setEmptyView(empty);
        return view;
    }
    
    @Override
    public void onInteractionUrl(String nextUrl) {
        
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The sheet is looked up in the fragment's view field, so this listener relies on
                // onCreateView having run before the dialog is shown.
                FrameLayout bottomSheet = view.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is paired with unregistering in onDestroy, which keeps exactly one
        // EventBus registration per instance. EventBus rejects a second register call for the same
        // subscriber.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnMessageCenterDataUpdateEvent event) {
        Log.i(getClass().getSimpleName(), "<<< [EVENT] " + getClass().getSimpleName() + " handle event " + event.getClass().getSimpleName());
        // No notify call is made. Setting the adapter again makes the ListView rebuild its rows
        // from it, and that is how updated data reaches the screen.
        messageCenterListView.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View v) {
        // Only the close image has this fragment as its click listener.
        if (v.getId() == R.id.btnCloseImageView) {
            this.dismiss();
        }
    }
}
