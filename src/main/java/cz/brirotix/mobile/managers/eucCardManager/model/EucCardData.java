/*
 * Root Gson model of the payload that EucCardManager caches as JSON and posts to subscribers. It
 * nests the card, the benefit groups, the vouchers and a flat list of extra benefit items. A list
 * stays null when its key is missing from the JSON.
 */
package cz.brirotix.mobile.managers.eucCardManager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EucCardData implements Serializable {
  @Expose
  @SerializedName("eucCard")
  public EucCard eucCard;

  @Expose
  @SerializedName("benefits")
  public List<Benefit> benefits;

  @Expose
  @SerializedName("vouchers")
  public List<Voucher> vouchers;

  @Expose
  @SerializedName("extraBenefits")
  public List<BenefitItem> extraBenefits;

  public EucCardData(EucCard eucCard, List<Benefit> benefits, List<Voucher> vouchers, List<BenefitItem> extraBenefits) {
    this.eucCard = eucCard;
    this.benefits = benefits;
    this.vouchers = vouchers;
    this.extraBenefits = extraBenefits;
  }
}
