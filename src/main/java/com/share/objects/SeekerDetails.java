/*
 * Holds one seeker record as plain text: the only constructor takes all 27 values at once and
 * copies each argument into its field unchanged, and each field then has a matching getter and
 * setter. Nothing is parsed, checked or defaulted, so null or empty arguments are kept as given,
 * and dates, weights, rates and verification flags come back exactly as passed. Instances are
 * mutable, and any setter replaces a value in place.
 */
package com.share.objects;

/**
 * No no-argument constructor is declared, so every instance must be built through the full
 * constructor below, with a value (possibly null) supplied for every parameter.
 */
public class SeekerDetails {
    /**
     * These sixteen fields are private and reachable only through the accessors. The fields
     * declared after them have package access, so other classes in com.share.objects can read or
     * write those directly without going through the setters.
     */
    private String startpoint, endpoint, travel_date, arrival_date, mail, occupation, weight, verified, name, weightUnit
            , ratePerKg, order_id, remainWeight, ageGroup, tempId, priceUnit;
    String note;
    String offer;
    String req;
    String phone;
    String mobVerified;
    String mailVerified;
    String fbVerified;
    String lnVerified;
    String travelMode;
    String ratingStr;
    String meetpoint;
    /**
     * The parameter order does not follow the field order: tmpid comes seventh, endpoint eighth
     * and startpoint tenth. All 27 parameters are String, so the compiler cannot catch swapped
     * arguments, and callers must match this exact order. For example, passing a start location in
     * the eighth position stores it as the endpoint.
     */
    public SeekerDetails(String travel_date, String arrival_date, String mail, String occupation, String weight, String weightUnit,
                         String tmpid, String endpoint, String priceUnit, String startpoint, String verified, String name,
                         String ratePerKg, String order_id, String remainWeight, String ageGroup, String note, String req,
                         String offer, String phone, String mobVerified, String isMailVerified,
                         String fbVerified, String lnVerified, String travelMode, String ratingStr, String meetpoint) {
        this.travel_date = travel_date;
        this.arrival_date = arrival_date;
        this.mail = mail;
        this.occupation = occupation;
        this.weight = weight;
        this.weightUnit = weightUnit;
        // The parameter named tmpid is stored in tempId, which is the field that getTempId and
        // setTempId use.
        this.tempId = tmpid;
        this.endpoint = endpoint;
        this.priceUnit = priceUnit;
        this.startpoint = startpoint;
        this.verified = verified;
        this.name = name;
        this.ratePerKg = ratePerKg;
        this.order_id = order_id;
        this.remainWeight = remainWeight;
        this.ageGroup = ageGroup;
        this.note = note;
        this.offer = offer;
        this.req = req;
        this.phone = phone;
        this.mobVerified = mobVerified;
        // isMailVerified is stored in mailVerified, and getMailVerified returns it as the same
        // String, not as a boolean.
        this.mailVerified = isMailVerified;
        this.fbVerified = fbVerified;
        this.lnVerified = lnVerified;
        this.travelMode = travelMode;
        this.ratingStr = ratingStr;
        this.meetpoint = meetpoint;

    }
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getReq() {
        return req;
    }

    public void setReq(String req) {
        this.req = req;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTravel_date() {
        return travel_date;
    }

    public void setTravel_date(String travel_date) {
        this.travel_date = travel_date;
    }

    public String getArrival_date() {
        return arrival_date;
    }

    public void setArrival_date(String arrival_date) {
        this.arrival_date = arrival_date;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getStartpoint() {
        return startpoint;
    }

    public void setStartpoint(String startpoint) {
        this.startpoint = startpoint;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the rate as stored text with no numeric conversion, so callers that compute with it
     * must parse it and handle null or non-numeric values themselves.
     */
    public String getRatePerKg() {
        return ratePerKg;
    }

    public void setRatePerKg(String ratePerKg) {
        this.ratePerKg = ratePerKg;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * remainWeight is set independently of weight; nothing here keeps the two consistent, so
     * updating one leaves the other unchanged.
     */
    public String getRemainWeight() {
        return remainWeight;
    }

    public void setRemainWeight(String remainWeight) {
        this.remainWeight = remainWeight;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }
    /**
     * mobVerified, mailVerified, fbVerified, lnVerified and verified are independent Strings, and
     * no setter updates any of the others.
     */
    public String getMobVerified() {
        return mobVerified;
    }

    public void setMobVerified(String mobVerified) {
        this.mobVerified = mobVerified;
    }

    public String getMailVerified() {
        return mailVerified;
    }

    public void setMailVerified(String mailVerified) {
        this.mailVerified = mailVerified;
    }

    public String getFbVerified() {
        return fbVerified;
    }

    public void setFbVerified(String fbVerified) {
        this.fbVerified = fbVerified;
    }

    public String getLnVerified() {
        return lnVerified;
    }

    public void setLnVerified(String lnVerified) {
        this.lnVerified = lnVerified;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    public String getRatingStr() {
        return ratingStr;
    }

    public void setRatingStr(String ratingStr) {
        this.ratingStr = ratingStr;
    }

    public String getMeetpoint() {
        return meetpoint;
    }

    public void setMeetpoint(String meetpoint) {
        this.meetpoint = meetpoint;
    }
}
