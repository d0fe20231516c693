/*
 * Holds the endpoint list plus the index of the selected entry. The data manager persists it as a
 * whole with Gson.
 */
package cz.brirotix.mobile.endpoindSelector.dataManagers.VOs;

import java.io.Serializable;
import java.util.ArrayList;

public class EndpointsDataHolder implements Serializable {

    public ArrayList<Endpoint> endpoints = new ArrayList<>();

    public Integer selectedEndpoint = 0;

    /**
     * Every new holder starts with one DEFAULT entry at index 0, which matches the initial value
     * of selectedEndpoint.
     */
    public EndpointsDataHolder() {
        endpoints.add(new Endpoint("MyPortal", "https://portal.example", Endpoint.EndpointType.DEFAULT));
    }

    public String getSelectedEndpointURL(){
        // Throws if selectedEndpoint lies outside the list.
        return endpoints.get(this.selectedEndpoint).endpointUrl;
    }

    public String getSelectedEndpointName(){
        return endpoints.get(this.selectedEndpoint).endpointName;
    }
}
