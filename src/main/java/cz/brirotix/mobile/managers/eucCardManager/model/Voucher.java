/*
 * Gson model of one voucher, with a title, badge, price with unit and note, image, description and
 * QR image, all kept as strings.
 */
package cz.brirotix.mobile.managers.eucCardManager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Voucher implements Serializable {
  @Expose
  @SerializedName("title")
  public String title;

  @Expose
  @SerializedName("badge")
  public String badge;

  @Expose
  @SerializedName("price")
  public String price;

  @Expose
  @SerializedName("priceUnit")
  public String priceUnit;

  @Expose
  @SerializedName("priceNote")
  public String priceNote;

  @Expose
  @SerializedName("image")
  public String image;

  @Expose
  @SerializedName("description")
  public String description;

  @Expose
  @SerializedName("qrImage")
  public String qrImage;

  /**
   * All eight parameters are Strings, so swapping two of them still compiles. Keep the order
   * title, badge, price, priceUnit, priceNote, image, description, qrImage.
   */
  public Voucher(String title, String badge, String price, String priceUnit, String priceNote, String image, String description, String qrImage) {
    this.title = title;
    this.badge = badge;
    this.price = price;
    this.priceUnit = priceUnit;
    this.priceNote = priceNote;
    this.image = image;
    this.description = description;
    this.qrImage = qrImage;
  }
}
