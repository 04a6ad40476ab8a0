package com.cybevio.android.datatypes;

import com.google.gson.annotations.Expose;

public class Tagslink {

    @Expose
    private String label;
    /**
     * A boxed Integer, so it is null when the key is missing. Unboxing it without a check would
     * throw.
     */
    @Expose
    private Integer selected;
    @Expose
    private String nextscreen;
    @Expose
    private String nextscreentype;
    @Expose
    private String slug;

    /**
     *
     * @return
     * The label
     */
    public String getLabel() {
        return label;
    }

    /**
     *
     * @param label
     * The label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     *
     * @return
     * The selected
     */
    public Integer getSelected() {
        return selected;
    }

    /**
     *
     * @param selected
     * The selected
     */
    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    /**
     *
     * @return
     * The nextscreen
     */
    public String getNextscreen() {
        return nextscreen;
    }

    /**
     *
     * @param nextscreen
     * The nextscreen
     */
    public void setNextscreen(String nextscreen) {
        this.nextscreen = nextscreen;
    }

    /**
     *
     * @return
     * The nextscreentype
     */
    public String getNextscreentype() {
        return nextscreentype;
    }

    /**
     *
     * @param nextscreentype
     * The nextscreentype
     */
    public void setNextscreentype(String nextscreentype) {
        this.nextscreentype = nextscreentype;
    }

    /**
     *
     * @return
     * The slug
     */
    public String getSlug() {
        return slug;
    }

    /**
     *
     * @param slug
     * The slug
     */
    public void setSlug(String slug) {
        this.slug = slug;
    }


}
