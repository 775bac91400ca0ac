/*
 * Holds one requested-send entry as mutable String fields with matching getters and setters, plus
 * a list of SeekerlistObject items. Receiver contact fields, courier name, consignment number and
 * parcel description sit beside the from/to, weight and price fields, and each is set separately.
 * No constructor is declared, so the default one leaves every field null, including seeker_list,
 * until a setter runs. No value is validated or converted on the way in or out.
 */
package com.share.objects;

import java.util.ArrayList;

public class SenderRequestedlist {
    /**
     * These fields have package access, so classes in com.share.objects can read and write them
     * without the accessors, and changes may not pass through the setters.
     */
    String to,tmpId,weight,status,goods,from,city,dateformat,remain,arr_date, meetPoint,reqType,tmode,tdate;
    String orderid,note; String weightUnit,price,priceUnit;
    String parcel;
    String parcelContent;
    /**
     * isDeal is a String, not a boolean, so callers compare its text instead of testing it
     * directly. requestedDate is likewise stored as text with no date parsing.
     */
    String requestedDate,isDeal;
    /**
     * receiver_details is stored separately from receiver_address, receiver_phone, receiver_name
     * and receiver_mail; setting one does not fill in or change any of the others.
     */
    String receiver_details,receiver_address,receiver_phone,courier_name,receiver_name,receiver_mail,consignment_no;
    /**
     * This list is null until setSeeker_list is called, so code that iterates it must check for
     * null first.
     */
    ArrayList<SeekerlistObject> seeker_list;

    public String getReceiver_details() {
        return receiver_details;
    }

    public void setReceiver_details(String receiver_details) {
        this.receiver_details = receiver_details;
    }

    public String getReceiver_address() {
        return receiver_address;
    }

    public void setReceiver_address(String receiver_address) {
        this.receiver_address = receiver_address;
    }

    public String getReceiver_phone() {
        return receiver_phone;
    }

    public void setReceiver_phone(String receiver_phone) {
        this.receiver_phone = receiver_phone;
    }

    public String getCourier_name() {
        return courier_name;
    }

    public void setCourier_name(String courier_name) {
        this.courier_name = courier_name;
    }

    public String getReceiver_mail() {
        return receiver_mail;
    }

    public void setReceiver_mail(String receiver_mail) {
        this.receiver_mail = receiver_mail;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getConsignment_no() {
        return consignment_no;
    }

    public void setConsignment_no(String consignment_no) {
        this.consignment_no = consignment_no;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes items
     * changes this object's list.
     */
    public ArrayList<SeekerlistObject> getSeeker_list() {
        return seeker_list;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list are visible through
     * getSeeker_list.
     */
    public void setSeeker_list(ArrayList<SeekerlistObject> seeker_list) {
        this.seeker_list = seeker_list;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTmode() {
        return tmode;
    }

    public void setTmode(String tmode) {
        this.tmode = tmode;
    }

    public String getTmpId() {
        return tmpId;
    }

    public void setTmpId(String tmpId) {
        this.tmpId = tmpId;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRemain() {
        return remain;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public String getArr_date() {
        return arr_date;
    }

    public void setArr_date(String arr_date) {
        this.arr_date = arr_date;
    }

    public String getDateformat() {
        return dateformat;
    }

    public void setDateformat(String dateformat) {
        this.dateformat = dateformat;
    }

    public String getMeetPoint() {
        return meetPoint;
    }

    public void setMeetPoint(String meetPoint) {
        this.meetPoint = meetPoint;
    }

    public String getReqType() {
        return reqType;
    }

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    public String getTdate() {
        return tdate;
    }

    public void setTdate(String tdate) {
        this.tdate = tdate;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    /**
     * SeekerPostListObject names these units wtUnit and prcUnit, while this class uses weightUnit
     * and priceUnit, so any mapping between the two classes has to pair these names explicitly.
     */
    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIsDeal() {
        return isDeal;
    }

    public void setIsDeal(String isDeal) {
        this.isDeal = isDeal;
    }

    public String getParcel() {
        return parcel;
    }

    public void setParcel(String parcel) {
        this.parcel = parcel;
    }

    /**
     * parcel and parcelContent are separate fields, and setParcel does not touch parcelContent.
     */
    public String getParcelContent() {
        return parcelContent;
    }

    public void setParcelContent(String parcelContent) {
        this.parcelContent = parcelContent;
    }
}
