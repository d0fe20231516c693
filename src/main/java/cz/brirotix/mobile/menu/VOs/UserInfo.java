/*
 * Gson model of the user's id, read from the JSON key id, and email.
 */
package cz.brirotix.mobile.menu.VOs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {
    @SerializedName("id")
    @Expose
    public String userId;

    @SerializedName("email")
    @Expose
    public String email;
}
