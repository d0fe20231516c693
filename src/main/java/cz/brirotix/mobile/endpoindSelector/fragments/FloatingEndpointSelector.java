/*
 * Shows a bottom sheet, opened fully expanded, with the endpoint list from EndpointsAdapter and a
 * form that adds a named endpoint URL through EndpointsDataManager. It is registered on the
 * default EventBus from onCreate to onDestroy and dismisses itself when an
 * OnEndpointChangedUpdateEvent arrives on the main thread. The close icon and the add button share
 * one click handler that branches on the view id.
 */
package cz.brirotix.mobile.endpoindSelector.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.customViews.BottomSheetListView;
import cz.brirotix.mobile.endpoindSelector.adapters.EndpointsAdapter;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.endpoindSelector.events.OnEndpointChangedUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom sheet that lists the endpoints (a row tap switches to it) and adds a custom one. It
 * closes once the endpoint has changed.
 */
public class FloatingEndpointSelector extends BottomSheetDialogFragment implements View.OnClickListener {

    View view;
    BottomSheetListView endpointsListView;
    EditText endpointNameEditText;
    EditText endpointUrlEditText;
    EndpointsAdapter adapter;

    public static FloatingEndpointSelector newInstance() {
        return new FloatingEndpointSelector();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events reach the fragment for
        // its whole life, not only while its view exists; EventBus requires at least one
        // @Subscribe method, which onMessageEvent provides.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.floating_endpoint_selector, container, false);
        // The listener runs once the dialog is shown and the sheet view exists; setting
        // STATE_EXPANDED there opens the sheet at full height rather than at the default peek
        // height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // design_bottom_sheet is the Material library's id for the sheet container inside
                // a BottomSheetDialog.
                View bottomSheetInternal = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        ImageView btnClose = view.findViewById(R.id.btnCloseImageView);
        TextView dialogTitle = view.findViewById(R.id.floatingWindowTitleTextView);
        Button btnAddEndpoint = view.findViewById(R.id.btnAddEndpoint);
        endpointsListView = view.findViewById(R.id.endpointsListView);
        endpointNameEditText = view.findViewById(R.id.endpointNameEditText);
        endpointUrlEditText = view.findViewById(R.id.endpointUrlEditText);

        dialogTitle.setText("Výběr prostředí");
        btnClose.setOnClickListener(this);
        btnAddEndpoint.setOnClickListener(this);
        adapter = new EndpointsAdapter(getLayoutInflater());
        endpointsListView.setAdapter(adapter);
        return view;
    }

    /**
     * ThreadMode.MAIN makes dismiss run on the UI thread, whatever thread posted the endpoint
     * change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnEndpointChangedUpdateEvent event) {
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCloseImageView) {
            this.dismiss();
        } else if (v.getId() == R.id.btnAddEndpoint) {
            // Both inputs are trimmed, so a field of spaces alone counts as empty; on that early
            // return nothing is added and the fields keep what was typed.
            String name = endpointNameEditText.getText().toString().trim();
            String url = endpointUrlEditText.getText().toString().trim();
            if (name.isEmpty() || url.isEmpty()) {
                return;
            }
            // After the add, both fields are cleared so the next endpoint starts from an empty
            // form.
            EndpointsDataManager.getInstance().addEndpoint(name, url);
            endpointNameEditText.setText("");
            endpointUrlEditText.setText("");
            // the adapter keeps no observers, so a new one shows the added row
            adapter = new EndpointsAdapter(getLayoutInflater());
            endpointsListView.setAdapter(adapter);
        }
    }
}
