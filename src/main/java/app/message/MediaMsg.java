/*
 * Carries an image, audio or video message: server file uuid, local path, thumbnail as base64
 * binValue or thumbUrl, duration, size and pixel dimensions. appendFields writes these into
 * toXml's payload, and toJson gives a JSON form of part of the same data. Many accessors are
 * alternate names over a few fields: uuid is also url, remote path and file name; filePath is the
 * local path; binValue is the thumbnail. The no-argument constructor leaves type null, so TYPE is
 * left out unless it is set.
 */
package app.message;

import org.jivesoftware.smack.util.StringUtils;

import util.StringUtil;

public class MediaMsg extends BaseMsg {

    private static final long serialVersionUID = 1L;

    public String uuid;
    public String binValue;
    public String thumbUrl;
    public long duration;
    public String link;
    public String filePath;
    public long fileSize;

    public int width;
    public int height;
    /**
     * Size text kept apart from fileSize; the String overload of setFileSize sets both.
     */
    public String size;

    public MediaMsg() {
    }

    public String getLink() {
        return link;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBinValue(String binValue) {
        this.binValue = binValue;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setIgnored(boolean v) {
        // intentionally a no-op
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void appendFields(StringBuilder xml) {
        if (binValue != null) {
            xml.append("<BINVAL>").append(binValue).append("</BINVAL>");
        }
        if (uuid != null) {
            // uuid is XML-escaped with Smack's StringUtils, while filePath goes into CDATA
            // instead.
            xml.append("<UUID>").append(StringUtils.escapeForXML(uuid)).append("</UUID>");
        }
        // DURATION is written only when positive.
        if(getDuration()>0){
            xml.append("<DURATION>").append(getDuration()).append("</DURATION>");
        }

        if (StringUtil.hasValue(filePath)) {
            xml.append("<FILEPATH>");
            xml.append(StringUtil.wrapCdata(filePath));
            xml.append("</FILEPATH>");
        }
        // FILESIZE is written only for video, and is written as 0 when unset.
        if (type == MsgType.video) {
            xml.append("<FILESIZE>").append(fileSize).append("</FILESIZE>");
        }

        // Both dimensions must be positive: width 640 and height 480 give
        // "<ORIIMAGE>-640-480</ORIIMAGE>", followed by SIZE holding the size text, which is "null"
        // when size is unset.
        if (getWidth() > 0 && getHeight() > 0) {
            xml.append("<ORIIMAGE>");
            xml.append("-" + getWidth() + "-" + getHeight()).append("</ORIIMAGE>");
            xml.append("<SIZE>");
            xml.append(size);
            xml.append("</SIZE>");
        }

    }

    public String getBinValue() {
        return binValue;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getSize() {
        return size;
    }

    public MediaMsg(MsgType type) {
        this.type = type;
    }

    /*
     * The names the screens use: the file on the server is uuid, the local file filePath, the
     * thumbnail (base64) binValue and the thumbnail's url thumbUrl.
     */
    public String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFileName() {
        return uuid;
    }

    public String getUrl() {
        return uuid;
    }

    public void setUrl(String url) {
        this.uuid = url;
    }

    public void setRemotePath(String remotePath) {
        this.uuid = remotePath;
    }

    public String getLocalPath() {
        return filePath;
    }

    public void setLocalPath(String localPath) {
        this.filePath = localPath;
    }

    public String getThumbnailUrl() {
        return thumbUrl;
    }

    public String getThumbnailPath() {
        return thumbUrl;
    }

    public String getThumbnailName() {
        // Returns the text after the last slash, so "a/b/c.jpg" gives "c.jpg"; with no slash,
        // lastIndexOf returns -1 and the whole string comes back.
        return thumbUrl == null ? null : thumbUrl.substring(thumbUrl.lastIndexOf('/') + 1);
    }

    public void setThumbnail(String base64) {
        this.binValue = base64;
    }

    /** The media as JSON, as the merged-forward history stores it. */

    public String toJson() {

    	org.json.JSONObject json = new org.json.JSONObject();

    	try {

    		// binValue, link, size and time are not included; on a JSONException, the keys added
    		// so far are still returned.
    		json.put("type", type == null ? null : type.name());

    		json.put("uuid", uuid);

    		json.put("filePath", filePath);

    		json.put("thumbUrl", thumbUrl);

    		json.put("duration", duration);

    		json.put("fileSize", fileSize);

    		json.put("width", width);

    		json.put("height", height);

    	} catch (org.json.JSONException e) {

    		e.printStackTrace();

    	}

    	return json.toString();

    }

    /** The file size as text (blank: 0), also the size an image message carries in SIZE. */

    public void setFileSize(String fileSize) {

        // Null or blank text gives 0, and text that is not a number throws NumberFormatException.
        // "  2048 " gives 2048, while size keeps the untrimmed "  2048 ".
        this.fileSize = fileSize == null || fileSize.trim().length() == 0 ? 0 : Long.parseLong(fileSize.trim());
        this.size = fileSize;

    }
}
