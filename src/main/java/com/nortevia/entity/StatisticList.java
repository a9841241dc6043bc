package com.nortevia.entity;

/**
 * Holds one row of statistics: a name, total and incomplete task counts, and a praise value. Each
 * is a String that is null until set, and no constructor is declared, so the default one is used.
 */
public class StatisticList {
    private String name;

    private String totalTaskNum;

    private String noCompleteTask;

    private String praise;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getTotalTaskNum() {
        return totalTaskNum;
    }
    public void setTotalTaskNum(String totalTaskNum) {
        this.totalTaskNum = totalTaskNum;
    }
    public String getNoCompleteTask() {
        return noCompleteTask;
    }
    public void setNoCompleteTask(String noCompleteTask) {
        this.noCompleteTask = noCompleteTask;
    }
    public String getPraise() {
        return praise;
    }
    public void setPraise(String praise) {
        this.praise = praise;
    }
}
