/*
 * Holds the parsed x-user-state-data header and the raw body text from one ApiRequest, and either
 * field may be null.
 */
package cz.brirotix.mobile.apiServiceClasses.apiClasses;

import cz.brirotix.mobile.menu.VOs.UserStateData;

public class ApiResponse{
    public UserStateData userStateData;

    public String responseData;

    public ApiResponse(UserStateData userStateData, String responseData) {
        this.userStateData = userStateData;
        this.responseData = responseData;
    }
}
