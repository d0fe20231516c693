/*
 * Gson model of the card itself, with its number, the saved amount and its unit, a QR image string
 * and a nested BoxInfo. The amount is kept as text, so any arithmetic or number formatting must
 * parse it first.
 */
package cz.brirotix.mobile.managers.eucCardManager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EucCard implements Serializable {
  @Expose
  @SerializedName("cardNumber")
  public String cardNumber;

  @Expose
  @SerializedName("savedMoney")
  public String savedMoney;

  @Expose
  @SerializedName("savedMoneyUnit")
  public String savedMoneyUnit;

  @Expose
  @SerializedName("qrImage")
  public String qrImage;

  @Expose
  @SerializedName("boxInfo")
  public BoxInfo boxInfo;

  public EucCard(String cardNumber, String savedMoney, String savedMoneyUnit, String qrImage, BoxInfo boxInfo) {
    this.cardNumber = cardNumber;
    this.savedMoney = savedMoney;
    this.savedMoneyUnit = savedMoneyUnit;
    this.qrImage = qrImage;
    this.boxInfo = boxInfo;
  }
}
