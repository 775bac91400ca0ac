/*
 * Holds one post-list entry in mutable fields: every value is a String set through its setter,
 * plus a list of RequesterlistObject items attached via setReq_list. No constructor is declared,
 * so the default one leaves every field null until it is set, and readers must handle null for any
 * value not yet filled in.
 */
package com.share.objects;

import java.util.ArrayList;

public class SeekerPostListObject {
    /**
     * These fields have package access, so classes in com.share.objects can bypass the accessors.
     * weight, remain and price are text, so any arithmetic on them requires parsing by the caller.
     */
    String to,tmpId,weight,status,goods,from,city,dateformat,remain,arr_date, meetPoint,reqType,tmode,tdate;
    String orderid;
    String wtUnit,prcUnit,price,note;
    ArrayList<RequesterlistObject> req_list;
    /**
     * Returns the stored list reference itself, so items the caller adds or removes change this
     * object's list. It is null until setReq_list is called.
     */
    public ArrayList<RequesterlistObject> getReq_list() {
        return req_list;
    }
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
    /**
     * Stores the caller's list without copying it, so later changes to that list show through
     * getReq_list.
     */
    public void setReq_list(ArrayList<RequesterlistObject> req_list) {
        this.req_list = req_list;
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
     * wtUnit and prcUnit are stored apart from weight and price, and nothing links them, so
     * setting weight does not change wtUnit.
     */
    public String getWtUnit() {
        return wtUnit;
    }

    public void setWtUnit(String wtUnit) {
        this.wtUnit = wtUnit;
    }

    public String getPrcUnit() {
        return prcUnit;
    }

    public void setPrcUnit(String prcUnit) {
        this.prcUnit = prcUnit;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
