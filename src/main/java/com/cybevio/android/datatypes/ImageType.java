/*
 * Wraps one image's JSON description: the small, medium and original image strings and the float
 * ar go into fields, and a raw HashMap keeps every top-level key of the same object. path and
 * selected are not read from JSON; they are set later through setters.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;
import com.cybevio.android.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageType {
    String mediumimage,smallimage,originalimage;
    /**
     * ar is read with JsonUtils.getFloat and, as a float field, is 0.0f until set.
     */
    float ar;
    String path;
    boolean selected;

    public static ImageType getNewInstance(JSONObject json){
        if (json == null) return null;
        else {
            ImageType type = new ImageType();
            type.setSmallimage(JsonUtils.getString(json, "smallimage"));
            type.setOriginalimage(JsonUtils.getString(json, "originalimage"));
            type.setAr(JsonUtils.getFloat(json, "ar"));
            type.setMediumimage(JsonUtils.getString(json, "mediumimage"));
            // The map copies all keys, including the four already stored in fields, with their raw
            // org.json values, so nested objects stay JSONObject or JSONArray.
            Iterator iterator = json.keys();
            HashMap map = new HashMap();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                try {
                    map.put(key,json.get(key));
                } catch (JSONException e) {
                    // A key whose lookup fails is logged through Logger and left out of the map,
                    // and the loop goes on with the remaining keys.
                    Logger.writeException(e);
                }
            }
            type.setMap(map);
            return type;
        }
    }

    public String getMediumimage() {
        return mediumimage;
    }

    public void setMediumimage(String mediumimage) {
        this.mediumimage = mediumimage;
    }

    HashMap map;

    public HashMap getMap() {
        return map;
    }

    public void setMap(HashMap map) {
        this.map = map;
    }



    /**
     * isSelected and getSelected both return the same field.
     */
    public boolean isSelected() {
        return selected;
    }

    public String getSmallimage() {
        return smallimage;
    }

    public void setSmallimage(String smallimage) {
        this.smallimage = smallimage;
    }

    public String getOriginalimage() {
        return originalimage;
    }

    public void setOriginalimage(String originalimage) {
        this.originalimage = originalimage;
    }

    public float getAr() {
        return ar;
    }

    public void setAr(float ar) {
        this.ar = ar;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
