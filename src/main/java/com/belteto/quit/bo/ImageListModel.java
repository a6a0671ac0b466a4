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
    private Integer mWidgetLargeId;
    private Integer mWidgetStatisticsId;
    private Integer mWidgetTinnyId;

    /**
     * @param themeName the mThemeName to set
     */
    public void setThemeName(String themeName) {
        mThemeName = themeName;
    }

    /**
     * @param widgetLargeId the mWidgetLargeId to set
     */
    public void setWidgetLargeId(int widgetLargeId) {
        this.mWidgetLargeId = widgetLargeId;
    }

    /**
     * @param widgetStatisticsId the mWidgetStatisticsId to set
     */
    public void setWidgetStatisticsId(Integer widgetStatisticsId) {
        this.mWidgetStatisticsId = widgetStatisticsId;
    }

    /**
     * @param widgetTinnyId the mWidgetTinnyId to set
     */
    public void setWidgetTinnyId(Integer widgetTinnyId) {
        this.mWidgetTinnyId = widgetTinnyId;
    }

    /**
     * @return theme name
     */
    public String getThemeName() {
        return mThemeName;
    }

    /**
     * @return the mWidgetLargeId
     */
    public Integer getWidgetLargeId() {
        return mWidgetLargeId;
    }

    /**
     * @return the mWidgetStatisticsId
     */
    public Integer getWidgetStatisticsId() {
        return mWidgetStatisticsId;
    }

    /**
     * @return the mWidgetTinnyId
     */
    public Integer getWidgetTinnyId() {
        return mWidgetTinnyId;
    }
}
