/*
 * Holds one saved place with its address parts, names and ids. Because it is Serializable, it can
 * be passed in an Intent extra or a Bundle. That works because every field is a string or a
 * number, and any field added later must be serializable too.
 */
package cn.sylato.bean;

import java.io.Serializable;

/**
 * A saved place ("family") where devices are installed; country_code is hex text.
 */
public class LocalInfo implements Serializable {
    /**
     * dbId and id can be set only through the full constructor; zoneId also has a setter.
     */
    private long dbId;
    /**
     * countryName is display text kept beside the code, and the two are set independently.
     */
    private String country_code, province, city, addr_1, addr_2, zip_code, localName, countryName;
    private int id, zoneId;

    /**
     * The empty form leaves every string null and every number zero.
     */
    public LocalInfo() {
    }

    /**
     * Arguments follow the field order, except that the ids are split: dbId comes first, and id
     * and zoneId come last.
     */
    public LocalInfo(long dbId, String country_code, String province, String city, String addr_1, String addr_2,
            String zip_code, String localName, String countryName, int id, int zoneId) {
        this.dbId = dbId;
        this.country_code = country_code;
        this.province = province;
        this.city = city;
        this.addr_1 = addr_1;
        this.addr_2 = addr_2;
        this.zip_code = zip_code;
        this.localName = localName;
        this.countryName = countryName;
        this.id = id;
        this.zoneId = zoneId;
    }

    public long getDbId() {
        return dbId;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddr_1() {
        return addr_1;
    }

    public void setAddr_1(String addr_1) {
        this.addr_1 = addr_1;
    }

    public String getAddr_2() {
        return addr_2;
    }

    public void setAddr_2(String addr_2) {
        this.addr_2 = addr_2;
    }

    public String getZip_code() {
        return zip_code;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getId() {
        return id;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }
}
