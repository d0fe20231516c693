/*
 * Gson model of a shop's name and address, nested in Transaction; it has only the default
 * constructor.
 */
package cz.brirotix.mobile.managers.eucCardManager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopInfo implements Serializable {
  @Expose
  @SerializedName("address")
  public String address;

  @Expose
  @SerializedName("name")
  public String name;
}
