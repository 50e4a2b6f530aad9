package com.belrorio.photoscheduler.model;

import java.io.Serializable;

/**
 * One row of the templates table; passed to AddTemplateActivity as the "template" extra.
 */
public class Template implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String description;
    private int cameraType;
    private int cameraFlashEnabled;
    private int sendEmail;
    private int wifiEnabled;
    private String emailRecipient;
    private String emailSubject;
    private String emailText;
    private String emailAttachmentPath;
    private int schedulingStatus;
    private long schedulingDateStart;
    private long schedulingDateEnd;
    private int schedulingRepeat;
    private int schedulingInterval;
    private long schedulingIntervalMultiplier;
    private int schedulingConfirmTask;
    private int schedulingId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getCameraFlashEnabled() {
        return cameraFlashEnabled;
    }

    public void setCameraFlashEnabled(int cameraFlashEnabled) {
        this.cameraFlashEnabled = cameraFlashEnabled;
    }

    public int getSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(int sendEmail) {
        this.sendEmail = sendEmail;
    }

    public int getWifiEnabled() {
        return wifiEnabled;
    }

    public void setWifiEnabled(int wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    public String getEmailRecipient() {
        return emailRecipient;
    }

    public void setEmailRecipient(String emailRecipient) {
        this.emailRecipient = emailRecipient;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailText() {
        return emailText;
    }

    public void setEmailText(String emailText) {
        this.emailText = emailText;
    }

    public String getEmailAttachmentPath() {
        return emailAttachmentPath;
    }

    public void setEmailAttachmentPath(String emailAttachmentPath) {
        this.emailAttachmentPath = emailAttachmentPath;
    }

    public int getSchedulingStatus() {
        return schedulingStatus;
    }

    public void setSchedulingStatus(int schedulingStatus) {
        this.schedulingStatus = schedulingStatus;
    }

    public long getSchedulingDateStart() {
        return schedulingDateStart;
    }

    public void setSchedulingDateStart(long schedulingDateStart) {
        this.schedulingDateStart = schedulingDateStart;
    }

    public long getSchedulingDateEnd() {
        return schedulingDateEnd;
    }

    public void setSchedulingDateEnd(long schedulingDateEnd) {
        this.schedulingDateEnd = schedulingDateEnd;
    }

    public int getSchedulingRepeat() {
        return schedulingRepeat;
    }

    public void setSchedulingRepeat(int schedulingRepeat) {
        this.schedulingRepeat = schedulingRepeat;
    }

    public int getSchedulingInterval() {
        return schedulingInterval;
    }

    public void setSchedulingInterval(int schedulingInterval) {
        this.schedulingInterval = schedulingInterval;
    }

    public long getSchedulingIntervalMultiplier() {
        return schedulingIntervalMultiplier;
    }

    public void setSchedulingIntervalMultiplier(long schedulingIntervalMultiplier) {
        this.schedulingIntervalMultiplier = schedulingIntervalMultiplier;
    }

    public int getSchedulingConfirmTask() {
        return schedulingConfirmTask;
    }

    public void setSchedulingConfirmTask(int schedulingConfirmTask) {
        this.schedulingConfirmTask = schedulingConfirmTask;
    }

    public int getSchedulingId() {
        return schedulingId;
    }

    public void setSchedulingId(int schedulingId) {
        this.schedulingId = schedulingId;
    }
}
