/*
 * Holds one promotion record: an id, an enabled flag, a store URL, an icon, a title, and lists of
 * images and bullet points, each read and replaced through a getter and setter pair. No value is
 * checked, so nulls and empty lists pass through unchanged.
 */
package com.fenletia.util;

import java.util.ArrayList;

public class APPermotionObject {
    String permotion_id, appstoreurl, promotion_icon, promotion_title;
    ArrayList<String> promotion_image, promotion_points;
    boolean promotion_enabled;

    /**
     * Arguments run id, enabled flag, URL, icon, title, images, points, which differs from the
     * field declaration order, so positional calls must follow this signature. Both lists are
     * stored by reference, not copied, so later changes made by the caller show through the
     * getters.
     */
    public APPermotionObject(String permotion_id, boolean promotion_enabled, String appstoreurl, String promotion_icon, String promotion_title, ArrayList<String> promotion_image, ArrayList<String> promotion_points) {
        this.permotion_id = permotion_id;
        this.promotion_enabled = promotion_enabled;
        this.appstoreurl = appstoreurl;
        this.promotion_icon = promotion_icon;
        this.promotion_title = promotion_title;
        this.promotion_image = promotion_image;
        this.promotion_points = promotion_points;
    }

    public String getPermotion_id() {
        return permotion_id;
    }

    public void setPermotion_id(String permotion_id) {
        this.permotion_id = permotion_id;
    }

    public boolean isPromotion_enabled() {
        return promotion_enabled;
    }

    public void setPromotion_enabled(boolean promotion_enabled) {
        this.promotion_enabled = promotion_enabled;
    }

    public String getAppstoreurl() {
        return appstoreurl;
    }

    public void setAppstoreurl(String appstoreurl) {
        this.appstoreurl = appstoreurl;
    }

    public String getPromotion_icon() {
        return promotion_icon;
    }

    public void setPromotion_icon(String promotion_icon) {
        this.promotion_icon = promotion_icon;
    }

    public String getPromotion_title() {
        return promotion_title;
    }

    public void setPromotion_title(String promotion_title) {
        this.promotion_title = promotion_title;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public ArrayList<String> getPromotion_image() {
        return promotion_image;
    }

    public void setPromotion_image(ArrayList<String> promotion_image) {
        this.promotion_image = promotion_image;
    }

    public ArrayList<String> getPromotion_points() {
        return promotion_points;
    }

    public void setPromotion_points(ArrayList<String> promotion_points) {
        this.promotion_points = promotion_points;
    }
}
