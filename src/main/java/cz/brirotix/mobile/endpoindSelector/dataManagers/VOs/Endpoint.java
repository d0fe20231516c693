/*
 * A serializable value holding an endpoint's display name, URL and type; Gson writes these fields
 * when the holder is saved.
 */
package cz.brirotix.mobile.endpoindSelector.dataManagers.VOs;

import java.io.Serializable;

public class Endpoint implements Serializable {

    /**
     * DEFAULT marks the built-in entry, whose row hides the close button. CUSTOM marks entries
     * added through addEndpoint.
     */
    public enum EndpointType implements Serializable {
        DEFAULT,
        CUSTOM
    }

    public String endpointName;
    public String endpointUrl;
    public EndpointType endpointType;


    public Endpoint(String endpointName, String endpointUrl, EndpointType endpointType) {
        this.endpointName = endpointName;
        this.endpointUrl = endpointUrl;
        this.endpointType = endpointType;
    }
}
