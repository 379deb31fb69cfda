/*
 * Holds a list of typed configuration items, looks them up by key as strings or Base64-encoded
 * images, and can be passed in a Parcel. Each lookup scans the list in order and takes the first
 * item whose key matches and whose type code fits: 1 for strings, 2 or 3 for images.
 * updateResource replaces the whole list.
 */
package com.fenrotec.appbase.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import util.AppLogger;

public class ApplicationResource implements Parcelable {
  private final static String TAG = "ApplicationResource";
  private static int GIF_TYPE = 3;
  private static int IMAGE_TYPE = 2;
  private static int STRING_TYPE = 1;
  private static int BINARY_TYPE = 4;

  public static final Creator<ApplicationResource> CREATOR = new Creator<ApplicationResource>() {
    @Override
    public ApplicationResource createFromParcel(Parcel in) {
      return new ApplicationResource(in);
    }

    @Override
    public ApplicationResource[] newArray(int size) {
      return new ApplicationResource[size];
    }
  };

  private List<ConfigItem> resource;

  public ApplicationResource() {
    this.resource = new ArrayList<>();
  }

  /**
   * The field has no initializer, so the list is always created here before readTypedList fills it
   * in the order writeToParcel wrote it.
   */
  public ApplicationResource(Parcel in) {
    if (this.resource == null)
      resource = new ArrayList<>();

    in.readTypedList(this.resource, ConfigItem.CREATOR);
  }

  /**
   * Returns the key itself when no string item matches, so a missing entry shows the key text
   * instead of null.
   */
  public String getStringByKey(String key) {
    if (resource == null || resource.isEmpty())
      return key;

    for (ConfigItem configItem : resource)
      if (configItem.key.equals(key) && configItem.type == ApplicationResource.STRING_TYPE)
        return configItem.value;

    return key;
  }

  public String getStringByKey(String key, String defaultValue) {
    if (resource == null || resource.isEmpty())
      return defaultValue;

    for (ConfigItem configItem : resource)
      if (configItem.key.equals(key) && configItem.type == ApplicationResource.STRING_TYPE)
        return configItem.value;

    return defaultValue;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Returns the first matching item that decodes to a bitmap. A Base64 error is logged and the
   * scan moves on to the next matching item, while BitmapFactory returning null for undecodable
   * bytes ends the search with null.
   */
  public Bitmap getImageByKey(String key) {
    if (resource == null || resource.isEmpty())
      return null;

    for (ConfigItem configItem : resource)
      if (configItem.key.equals(key) && (configItem.type == ApplicationResource.IMAGE_TYPE || configItem.type == ApplicationResource.GIF_TYPE)) {
        try {
          byte[] decodedString = Base64.decode(configItem.value, Base64.DEFAULT);
          Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
          return decodedByte;
        } catch (Exception ex) {
          AppLogger.getInstance().error(TAG, ("Error converting resource to image"), ex);
        }
      }
    return null;
  }

  public Boolean hasResources() {
    return resource != null && !resource.isEmpty();
  }

  /**
   * Returns the decoded bytes without checking that they form an image. Malformed Base64 is logged
   * and the next matching item is tried.
   */
  public byte[] imageBytesByKey(String key) {
    if (resource == null || resource.isEmpty())
      return null;

    for (ConfigItem configItem : resource)
      if (configItem.key.equals(key) && (configItem.type == ApplicationResource.IMAGE_TYPE || configItem.type == ApplicationResource.GIF_TYPE)) {
        byte[] result = null;
        try {
          result = Base64.decode(configItem.value, Base64.DEFAULT);
          return result;
        } catch (Exception ex) {
          AppLogger.getInstance().error(TAG, ("Error converting resource to image"), ex);
        }
      }
    return null;
  }

  /**
   * Copies the given list, so later changes to the caller's list are not seen here. config must
   * not be null.
   */
  public void updateResource(List<ConfigItem> config) {
    resource = new ArrayList<>(config);
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(this.resource);
  }
}
