package cz.brirotix.mobile.managers.eucCardManager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One benefit row; icon is an iconset name or a data URI.
 */
public class BenefitItem implements Serializable {
  @Expose
  @SerializedName("title")
  public String title;

  @Expose
  @SerializedName("description")
  public String description;

  @Expose
  @SerializedName("icon")
  public String icon;
}
