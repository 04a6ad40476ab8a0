/*
 * Holds one list entry as four strings: label, dataurl, datalayout and datatype. getNewInstance
 * builds it from a JSONObject. Two of the fields are private and two package-private, but the
 * factory sets all four through their setters.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONObject;

public class TopListItem {

    String label;
    String dataurl;

    public String getDatalayout() {
        return datalayout;
    }

    public void setDatalayout(String datalayout) {
        this.datalayout = datalayout;
    }

    private String datalayout;

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    private String datatype;


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDataurl() {
        return dataurl;
    }

    public void setDataurl(String dataurl) {
        this.dataurl = dataurl;
    }

    /**
     * Returns null for null input; otherwise reads each string through JsonUtils.getString from
     * the key of the same name.
     */
    public static TopListItem getNewInstance(JSONObject jsonObject){
        if(jsonObject==null){
            return null;
        }
        TopListItem topListItem = new TopListItem();
        topListItem.setLabel(JsonUtils.getString(jsonObject, "label"));
        topListItem.setDatalayout(JsonUtils.getString(jsonObject,"datalayout"));
        topListItem.setDataurl(JsonUtils.getString(jsonObject,"dataurl"));
        topListItem.setDatatype(JsonUtils.getString(jsonObject,"datatype"));
        return topListItem;
    }
}
