/*
 * Holds the values of one matched traveller as mutable fields, each with a plain getter and
 * setter, and adds no behaviour. Callers fill it one setter at a time and read the values back
 * unchanged. There is no constructor taking values, no validation and no equals or hashCode, so
 * instances are compared by identity.
 */
package com.share.objects;

/**
 * The traveller matched to a request, as RequestsHistoryFragment hands it to SeekerProfileFragment
 * (type "req_upcoming"). Every value is a raw String, named like the bundle key it fills.
 */
public class SeekerlistObject {
    /**
     * Every field starts as null and stays null until its setter runs.
     */
    String seeker_startpoint,seeker_occ,seeker_name,seeker_arrivaldatet,seeker_endpoint,seeker_rate_str,seeker_weight,seeker_traveldate;
    /**
     * seeker_orderid, requesterDate and phone are text, so leading zeros and any formatting are
     * kept exactly as given.
     */
    String seeker_mail,seeker_orderid,seeker_weightunit,seeker_priceunit,requesterDate,status,seeker_note,phone;
    /**
     * startpoint, endpoint and the other unprefixed fields are separate from the seeker_ fields;
     * setting seeker_startpoint leaves startpoint untouched, and the reverse.
     */
    String startpoint,endpoint,wtupto,startdate,enddate,weightUnit,goods,meetPt;
    /**
     * note and seeker_note are two independent fields, as are the verified values, requested and
     * offered; this class never compares or combines any of them.
     */
    String note,requested,offered,mobverified,ismailverified,fbverified,lnverified,idVerified;
    /**
     * travelMode and rating complete the set; like every other field they accept any string,
     * including null.
     */
    String travelMode,rating;

    /**
     * Each accessor pair below works the same way: the getter returns the stored reference and the
     * setter overwrites it without trimming, copying or checking.
     */
    public String getSeeker_startpoint() {
        return seeker_startpoint;
    }

    public void setSeeker_startpoint(String seeker_startpoint) {
        this.seeker_startpoint = seeker_startpoint;
    }

    public String getSeeker_occ() {
        return seeker_occ;
    }

    public void setSeeker_occ(String seeker_occ) {
        this.seeker_occ = seeker_occ;
    }

    public String getSeeker_name() {
        return seeker_name;
    }

    public void setSeeker_name(String seeker_name) {
        this.seeker_name = seeker_name;
    }

    /**
     * The accessors use the field name exactly, including its spelling.
     */
    public String getSeeker_arrivaldatet() {
        return seeker_arrivaldatet;
    }

    public void setSeeker_arrivaldatet(String seeker_arrivaldatet) {
        this.seeker_arrivaldatet = seeker_arrivaldatet;
    }

    public String getSeeker_endpoint() {
        return seeker_endpoint;
    }

    public void setSeeker_endpoint(String seeker_endpoint) {
        this.seeker_endpoint = seeker_endpoint;
    }

    public String getSeeker_rate_str() {
        return seeker_rate_str;
    }

    public void setSeeker_rate_str(String seeker_rate_str) {
        this.seeker_rate_str = seeker_rate_str;
    }

    public String getSeeker_weight() {
        return seeker_weight;
    }

    public void setSeeker_weight(String seeker_weight) {
        this.seeker_weight = seeker_weight;
    }

    public String getSeeker_traveldate() {
        return seeker_traveldate;
    }

    public void setSeeker_traveldate(String seeker_traveldate) {
        this.seeker_traveldate = seeker_traveldate;
    }

    public String getSeeker_mail() {
        return seeker_mail;
    }

    public void setSeeker_mail(String seeker_mail) {
        this.seeker_mail = seeker_mail;
    }

    /**
     * An order id stored here is returned as the same string, never as a number.
     */
    public String getSeeker_orderid() {
        return seeker_orderid;
    }

    public void setSeeker_orderid(String seeker_orderid) {
        this.seeker_orderid = seeker_orderid;
    }

    public String getSeeker_weightunit() {
        return seeker_weightunit;
    }

    public void setSeeker_weightunit(String seeker_weightunit) {
        this.seeker_weightunit = seeker_weightunit;
    }

    public String getSeeker_priceunit() {
        return seeker_priceunit;
    }

    public void setSeeker_priceunit(String seeker_priceunit) {
        this.seeker_priceunit = seeker_priceunit;
    }

    public String getRequesterDate() {
        return requesterDate;
    }

    public void setRequesterDate(String requesterDate) {
        this.requesterDate = requesterDate;
    }

    /**
     * status is free text; no set of allowed values is enforced.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSeeker_note() {
        return seeker_note;
    }

    public void setSeeker_note(String seeker_note) {
        this.seeker_note = seeker_note;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStartpoint() {
        return startpoint;
    }

    public void setStartpoint(String startpoint) {
        this.startpoint = startpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * wtupto and weightUnit are set independently of each other and of seeker_weight.
     */
    public String getWtupto() {
        return wtupto;
    }

    public void setWtupto(String wtupto) {
        this.wtupto = wtupto;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getMeetPt() {
        return meetPt;
    }

    public void setMeetPt(String meetPt) {
        this.meetPt = meetPt;
    }

    /**
     * note is read and written apart from seeker_note; each setter touches only its own field.
     */
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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
     * Any string, null included, is accepted as travelMode.
     */
    public String getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    /**
     * The last pair; rating comes back exactly as set, with no numeric conversion.
     */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
