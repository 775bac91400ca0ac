/*
 * Holds one requester's values as mutable fields, each with a plain getter and setter, and has no
 * other behaviour. Values go in one setter at a time and come back from the getters as the same
 * reference. There is no constructor taking values, no validation and no equals or hashCode, so
 * two objects with equal values remain distinct in a set or map.
 */
package com.share.objects;

/**
 * One requester of a post, as PostsHistoryFragment hands it to SenderProfileFragment. Every value is
 * a raw String, named like the bundle key it fills.
 */
public class RequesterlistObject {
    /**
     * Every field starts as null and stays null until its setter runs, so reading an unset value
     * gives null rather than an empty string.
     */
    String from_requester,to_requester,requested,offered,courier_name,consignment_no,receiver_name,receiver_phone;
    /**
     * wtUnit, seekerWeight and seekerWtUnit are set independently of each other and of wt; nothing
     * here ties them together.
     */
    String receiver_mail,receiver_meet,parcel_weight,parcel_content,name,phone,tempId,wtUnit;
    /**
     * arrDate is plain text that nothing here parses or checks, and status and note are kept
     * exactly as set.
     */
    String wt,seekerWeight,seekerWtUnit,arrDate,status,note,mobverified,ismailverified;
    /**
     * The verified values and rating are strings too, so any comparison is left to the caller and
     * must match the spelling the sender used.
     */
    String fbverified,lnverified,idVerified,rating;

    /**
     * Each accessor pair below works the same way: the getter returns the stored reference and the
     * setter overwrites it, accepting null or empty text without complaint.
     */
    public String getFrom_requester() {
        return from_requester;
    }

    public void setFrom_requester(String from_requester) {
        this.from_requester = from_requester;
    }

    public String getTo_requester() {
        return to_requester;
    }

    public void setTo_requester(String to_requester) {
        this.to_requester = to_requester;
    }

    public String getRequested() {
        return requested;
    }

    public void setRequested(String requested) {
        this.requested = requested;
    }

    public String getOffered() {
        return offered;
    }

    public void setOffered(String offered) {
        this.offered = offered;
    }

    public String getCourier_name() {
        return courier_name;
    }

    public void setCourier_name(String courier_name) {
        this.courier_name = courier_name;
    }

    public String getConsignment_no() {
        return consignment_no;
    }

    public void setConsignment_no(String consignment_no) {
        this.consignment_no = consignment_no;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getReceiver_phone() {
        return receiver_phone;
    }

    public void setReceiver_phone(String receiver_phone) {
        this.receiver_phone = receiver_phone;
    }

    public String getReceiver_mail() {
        return receiver_mail;
    }

    public void setReceiver_mail(String receiver_mail) {
        this.receiver_mail = receiver_mail;
    }

    public String getReceiver_meet() {
        return receiver_meet;
    }

    public void setReceiver_meet(String receiver_meet) {
        this.receiver_meet = receiver_meet;
    }

    public String getParcel_weight() {
        return parcel_weight;
    }

    public void setParcel_weight(String parcel_weight) {
        this.parcel_weight = parcel_weight;
    }

    public String getParcel_content() {
        return parcel_content;
    }

    public void setParcel_content(String parcel_content) {
        this.parcel_content = parcel_content;
    }

    /**
     * name and phone are independent of receiver_name and receiver_phone; setting one pair leaves
     * the other unchanged.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * tempId is text like every other field, so an id with leading zeros keeps them.
     */
    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public String getWtUnit() {
        return wtUnit;
    }

    public void setWtUnit(String wtUnit) {
        this.wtUnit = wtUnit;
    }

    public String getWt() {
        return wt;
    }

    public void setWt(String wt) {
        this.wt = wt;
    }

    public String getSeekerWeight() {
        return seekerWeight;
    }

    public void setSeekerWeight(String seekerWeight) {
        this.seekerWeight = seekerWeight;
    }

    public String getSeekerWtUnit() {
        return seekerWtUnit;
    }

    public void setSeekerWtUnit(String seekerWtUnit) {
        this.seekerWtUnit = seekerWtUnit;
    }

    public String getArrDate() {
        return arrDate;
    }

    public void setArrDate(String arrDate) {
        this.arrDate = arrDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMobverified() {
        return mobverified;
    }

    public void setMobverified(String mobverified) {
        this.mobverified = mobverified;
    }

    public String getIsmailverified() {
        return ismailverified;
    }

    public void setIsmailverified(String ismailverified) {
        this.ismailverified = ismailverified;
    }

    public String getFbverified() {
        return fbverified;
    }

    public void setFbverified(String fbverified) {
        this.fbverified = fbverified;
    }

    public String getLnverified() {
        return lnverified;
    }

    public void setLnverified(String lnverified) {
        this.lnverified = lnverified;
    }

    public String getIdVerified() {
        return idVerified;
    }

    public void setIdVerified(String idVerified) {
        this.idVerified = idVerified;
    }

    /**
     * The last pair; a rating is returned exactly as it was set, with no numeric conversion.
     */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
