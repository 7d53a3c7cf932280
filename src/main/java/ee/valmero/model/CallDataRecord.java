/*
 * Holds the numbers, start and end times, billed seconds and hangup cause of one finished call.
 * Each value is stored as given, and nothing ties the times and the seconds together.
 */
package ee.valmero.model;

import ee.valmero.model.enums.HangupCause;
import java.util.Date;

/**
 * Record of one ended call, sent with the call end event.
 */
public class CallDataRecord extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    private String callerIdNumber;
    private String destinationNumber;
    /**
     * Mutable Date objects kept by reference, so a caller that changes a returned Date also
     * changes this record.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Call duration in seconds.
     */
    private Integer billsec;
    private HangupCause hangupCause;

    public String getCallerIdNumber() {
        return callerIdNumber;
    }

    public void setCallerIdNumber(String callerIdNumber) {
        this.callerIdNumber = callerIdNumber;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public void setDestinationNumber(String destinationNumber) {
        this.destinationNumber = destinationNumber;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getBillsec() {
        return billsec;
    }

    public void setBillsec(Integer billsec) {
        this.billsec = billsec;
    }

    public HangupCause getHangupCause() {
        return hangupCause;
    }

    public void setHangupCause(HangupCause hangupCause) {
        this.hangupCause = hangupCause;
    }
}
