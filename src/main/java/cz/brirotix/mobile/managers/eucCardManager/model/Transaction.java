/*
 * Gson model of one transaction, with its totals and currency as strings, its items and the shop
 * info.
 */
package cz.brirotix.mobile.managers.eucCardManager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Transaction implements Serializable {
  /**
   * The JSON key uid is read into the int field title, and timestamp into badge, so both values
   * must fit in an int.
   */
  @Expose
  @SerializedName("uid")
  public int title;

  @Expose
  @SerializedName("timestamp")
  public int badge;

  @Expose
  @SerializedName("priceTotal")
  public String priceTotal;

  @Expose
  @SerializedName("savedTotal")
  public String savedTotal;

  @Expose
  @SerializedName("currency")
  public String currency;

  @Expose
  @SerializedName("items")
  public List<TransactionItem> items;

  @Expose
  @SerializedName("shopInfo")
  public ShopInfo shopInfo;
}
