/*
 * Shares a location as latitude, longitude and an optional address, which appendFields writes into
 * toXml's payload.
 */
package app.message;

import util.StringUtil;

public class MapMsg extends BaseMsg{

    private static final long serialVersionUID = 1L;
    public double latitude;
    public double longitude;
    public String address;

    public MapMsg() {
        this.type = BaseMsg.MsgType.map;
    }

    @Override
    public void appendFields(StringBuilder xml) {
        // A coordinate of exactly 0 is left out, so a receiver cannot tell 0 from unset.
        if (latitude != 0) {
            xml.append("<LATITUDE>").append(latitude);
            xml.append("</LATITUDE>");
        }
        if (longitude != 0) {
            xml.append("<LONGITUDE>").append(longitude);
            xml.append("</LONGITUDE>");
        }
        if (address != null) {
            // The address is CDATA-wrapped, while the coordinates are written as Java double text,
            // such as 31.23.
            xml.append("<ADDRESS>").append(StringUtil.wrapCdata(address));
            xml.append("</ADDRESS>");
        }
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
