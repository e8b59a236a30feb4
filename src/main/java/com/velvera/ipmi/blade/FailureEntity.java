package com.velvera.ipmi.blade;

import java.util.Date;

/**
 * One entry of a blade system failure report: where it happened (source and the module object),
 * what failed (item and detail), how severe it is (level) and when it was found.
 */
public class FailureEntity {

    private int level;
    private Date timestamp;
    private String source;
    private Object sourceObject;
    private String failureItem;
    private String failureDetail;

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Stamps the entry with the time it was found.
     */
    public void setCurrentDataTime() {
        this.timestamp = new Date();
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setSourceObject(Object sourceObject) {
        this.sourceObject = sourceObject;
    }

    public void setFailureItem(String failureItem) {
        this.failureItem = failureItem;
    }

    public String getFailureItem() {
        return failureItem;
    }

    public void setFailureDetail(String failureDetail) {
        this.failureDetail = failureDetail;
    }

    public String getFailureDetail() {
        return failureDetail;
    }
}
