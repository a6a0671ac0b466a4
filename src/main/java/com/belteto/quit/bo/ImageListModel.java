package com.belteto.quit.bo;

/**
 * model for ui theme select class.
 */
public class ImageListModel {

    private String mThemeName;
    /**
     * These fields hold drawable resource ids, which the adapter passes to setImageResource. Until
     * a setter is called they are null, and unboxing a null there throws NullPointerException.
     */
    private Integer mWidgetLargeUri;
    private Integer mWidgetStatisticsUri;
    private Integer mWidgetTinnyUri;

    /**
     * @param a_eThemeName the mThemeName to set
     */
    public void setThemeName(String a_eThemeName) {
        mThemeName = a_eThemeName;
    }

    /**
     * @param a_eWidgetLargeId the mWidgetLargeUri to set
     */
    public void setWidgetLargeId(int a_eWidgetLargeId) {
        this.mWidgetLargeUri = a_eWidgetLargeId;
    }

    /**
     * @param a_eWidgetStatisticsId the mWidgetStatisticsUri to set
     */
    public void setWidgetStatisticsId(Integer a_eWidgetStatisticsId) {
        this.mWidgetStatisticsUri = a_eWidgetStatisticsId;
    }

    /**
     * @param a_eWidgetTinnyId the mWidgetTinnyUri to set
     */
    public void setWidgetTinnyId(Integer a_eWidgetTinnyId) {
        this.mWidgetTinnyUri = a_eWidgetTinnyId;
    }

    /**
     * @return theme name
     */
    public String getThemeName() {
        return mThemeName;
    }

    /**
     * @return the mWidgetLargeUri
     */
    public Integer getWidgetLargeId() {
        return mWidgetLargeUri;
    }

    /**
     * @return the mWidgetStatisticsUri
     */
    public Integer getWidgetStatisticsId() {
        return mWidgetStatisticsUri;
    }

    /**
     * @return the mWidgetTinnyUri
     */
    public Integer getWidgetTinnyId() {
        return mWidgetTinnyUri;
    }
}
