/*
 * A hand-written ListAdapter over the endpoints held by the EndpointsDataManager singleton. It
 * keeps no list of its own, so count, items and rows are all read live from the manager's holder.
 * Tapping a row's container asks the manager to switch endpoints, which saves the selection and
 * posts a change event. Observers are not tracked, so this adapter never tells the list view that
 * data changed.
 */
package cz.brirotix.mobile.endpoindSelector.adapters;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.endpoindSelector.dataManagers.VOs.Endpoint;
import cz.brirotix.mobile.utils.Log;

import java.lang.reflect.Field;

public class EndpointsAdapter implements ListAdapter {
    LayoutInflater layoutInflater;

    public EndpointsAdapter(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returns false for every row, so the list performs no item clicks itself. Taps are handled
     * only by the listener on each row's container.
     */
    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    /**
     * Observers are dropped, so any refresh of the displayed rows has to come from outside this
     * adapter.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        // Any failure reaching the list, such as a null holder, is logged and reported as zero
        // rows.
        try {
            return EndpointsDataManager.getInstance().endpointsDataHolder.endpoints.size();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Endpoints adapter count error... return 0");
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount there is no guard here, so an index outside the list throws.
        return EndpointsDataManager.getInstance().endpointsDataHolder.endpoints.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Both the row's text and the switch action below come from this one endpoint captured for
        // the row.
        Endpoint endpoint = (Endpoint) this.getItem(i);

        // The recycled view passed in is ignored, and a fresh row is inflated on every call.
        view = layoutInflater.inflate(R.layout.endpoint_list_item_view, viewGroup, false);

        TextView endpointNameTextView = view.findViewById(R.id.endpointNameTextView);
        TextView endpointUrlTextView = view.findViewById(R.id.endpointUrlTextView);
        ImageView btnCloseImageView = view.findViewById(R.id.btnCloseImageView);
        View roundedContainer = view.findViewById(R.id.roundedContainer);

        // The DEFAULT entry's close button is disabled and hidden, so only CUSTOM entries show it.
        btnCloseImageView.setEnabled(endpoint.endpointType != Endpoint.EndpointType.DEFAULT);
        btnCloseImageView.setVisibility((endpoint.endpointType == Endpoint.EndpointType.DEFAULT ? View.GONE : View.VISIBLE));

        endpointNameTextView.setText(endpoint.endpointName);
        endpointUrlTextView.setText(endpoint.endpointUrl);

        btnCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        roundedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(this.getClass().getSimpleName(), "AAAAAAAAAAAAA EVENT");
                // The manager matches this endpoint by URL, so a duplicate URL selects its first
                // occurrence in the list.
                EndpointsDataManager.getInstance().switchToEndpoint(endpoint);
            }
        });


        return view;
    }

    /**
     * Reads a static int field by name through reflection; for a static field, the argument passed
     * to getInt is ignored. Any failure falls back to looking up the drawable field named logo.
     */
    public int getResId(String drawableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(drawableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            return getResId("logo", R.drawable.class);
        }
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Returns false even when getCount is zero.
        return false;
    }
}
