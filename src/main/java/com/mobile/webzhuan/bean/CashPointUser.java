/*
 * Serializable holder for the current user's server id, device ids, nickname, image and share
 * code. UserManager fills it from the server's JSON and writes it back as JSON, and CashPointUtil
 * sets the two device ids in place.
 */
package com.mobile.webzhuan.bean;

import java.io.Serializable;

public class CashPointUser implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String imei;
    private String oaid;
    private String nickName;
    private String img;
    private String shareCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }
}
