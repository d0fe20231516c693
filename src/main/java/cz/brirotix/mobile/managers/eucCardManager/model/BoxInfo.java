/*
 * Gson model of a card's information box: a nullable Boolean employee flag, an icon, a title and a
 * text.
 */
package cz.brirotix.mobile.managers.eucCardManager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoxInfo implements Serializable {
  @Expose
  @SerializedName("isEmployee")
  public Boolean isEmployee;

  @Expose
  @SerializedName("icon")
  public String icon;

  @Expose
  @SerializedName("text")
  public String text;

  @Expose
  @SerializedName("title")
  public String title;

  /**
   * Takes title before text, the reverse of the field order, so positional callers must follow
   * this signature.
   */
  public BoxInfo(Boolean isEmployee, String icon, String title, String text) {
    this.isEmployee = isEmployee;
    this.icon = icon;
    this.text = text;
    this.title = title;
  }
}
