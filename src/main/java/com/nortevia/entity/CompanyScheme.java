/*
 * Mutable bean describing a scheme with its project class, task and use counts and total work
 * hours, all held as Strings, plus an int img. Fields start null, or 0 for img, until set.
 */
package com.nortevia.entity;

public class CompanyScheme {
    private String schemeId;
    private String schemeName;
    private String projectClassId;
    private String projectClassName;
    /**
     * Counts are Strings, so callers must parse them before doing arithmetic and handle null or
     * non-numeric text.
     */
    private String taskNum;
    private String useNum;
    private String totalWorkHours;
    /**
     * The only primitive field. It never reads as null, so an unset value cannot be told apart
     * from an explicit 0.
     */
    private int img;


    public CompanyScheme(){
    }

    public String getSchemeId() {
        return schemeId;
    }
    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }
    public String getSchemeName() {
        return schemeName;
    }
    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }
    public String getProjectClassId() {
        return projectClassId;
    }
    public void setProjectClassId(String projectClassId) {
        this.projectClassId = projectClassId;
    }
    public String getProjectClassName() {
        return projectClassName;
    }
    public void setProjectClassName(String projectClassName) {
        this.projectClassName = projectClassName;
    }
    public String getTaskNum() {
        return taskNum;
    }
    public void setTaskNum(String taskNum) {
        this.taskNum = taskNum;
    }
    public String getUseNum() {
        return useNum;
    }
    public void setUseNum(String useNum) {
        this.useNum = useNum;
    }
    public String getTotalWorkHours() {
        return totalWorkHours;
    }
    public void setTotalWorkHours(String totalWorkHours) {
        this.totalWorkHours = totalWorkHours;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
