/*
 * Gson model of a titled group of benefit items, one entry of the card data's benefits list; the
 * constructor fills both fields.
 */
package cz.brirotix.mobile.managers.eucCardManager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Benefit implements Serializable {
  @Expose
  @SerializedName("title")
  public String title;

  @Expose
  @SerializedName("items")
  public List<BenefitItem> items;

  public Benefit(String title, List<BenefitItem> items) {
    this.title = title;
    this.items = items;
  }
}
