/*
 * Mutable bean for one project: its id, name, schedule, the principal's name and id, and its
 * project class id and name. All are Strings set one by one after the empty constructor.
 */
package com.nortevia.entity;

public class Project {
    private String projectId;
    /**
     * The principal is kept twice, as display text here and as principalId. Their setters are
     * separate, so nothing keeps the pair consistent.
     */
    private String principal;
    private String projectName;
    /**
     * Schedule is a String with no format enforced here.
     */
    private String projectSchedule;
    private String principalId;
    private String projectClassId;
    private String projectClassName;
    public Project() {
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectSchedule() {
        return projectSchedule;
    }

    public void setProjectSchedule(String projectSchedule) {
        this.projectSchedule = projectSchedule;
    }

    public String getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(String principalId) {
        this.principalId = principalId;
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
}
