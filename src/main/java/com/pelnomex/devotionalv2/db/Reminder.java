/*
 * Plain entity for one reminder: the slokha names, whether it repeats and on which days, when it
 * is due, whether it is done, and its id. Every field is an object type, so each one may be null,
 * and the entity keeps no session.
 */
package com.pelnomex.devotionalv2.db;

import java.util.Date;

/**
 * A scheduled reminder for a slokha; id doubles as the alarm request code.
 */
public class Reminder {

    private String slokhaName;
    private String slokhaNameEn;
    /**
     * Boxed, so null is a third value besides true and false.
     */
    private Boolean isRecurring;
    /**
     * Kept as one string; the tests store bracketed lists such as "[]" and "[true]" and expect
     * them back unchanged.
     */
    private String recurringDay;
    private Date dateTime;
    private Boolean isFinished;
    /**
     * Last constructor argument, set by the caller; the tests pass ids such as 1L and 2L
     * explicitly.
     */
    private Long id;

    public Reminder() {}

    public Reminder(String slokhaName, String slokhaNameEn, Boolean isRecurring, String recurringDay, Date dateTime, Boolean isFinished, Long id) {
        this.slokhaName = slokhaName;
        this.slokhaNameEn = slokhaNameEn;
        this.isRecurring = isRecurring;
        this.recurringDay = recurringDay;
        this.dateTime = dateTime;
        this.isFinished = isFinished;
        this.id = id;
    }

    public String getSlokhaName() {
        return slokhaName;
    }

    public void setSlokhaName(String slokhaName) {
        this.slokhaName = slokhaName;
    }

    public String getSlokhaNameEn() {
        return slokhaNameEn;
    }

    public void setSlokhaNameEn(String slokhaNameEn) {
        this.slokhaNameEn = slokhaNameEn;
    }

    public Boolean getIsRecurring() {
        return isRecurring;
    }

    public void setIsRecurring(Boolean isRecurring) {
        this.isRecurring = isRecurring;
    }

    public String getRecurringDay() {
        return recurringDay;
    }

    public void setRecurringDay(String recurringDay) {
        this.recurringDay = recurringDay;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Boolean getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(Boolean isFinished) {
        this.isFinished = isFinished;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
