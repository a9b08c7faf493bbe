/*
 * Describes a shared document by its server uuid, file size and title, writing UUID, FILESIZE and
 * TITLE into toXml's payload. Values that already hold a CDATA wrapper are passed through and
 * others are wrapped, so a stored value may be in either form; getTitle strips the wrapper again.
 */
package app.message;

import util.StringUtil;

public class DocMsg extends BaseMsg
{
    private static final long serialVersionUID = 1L;
    public String uuid;
    public long fileSize;
    public String title;

    public DocMsg(){
        this.type = MsgType.doc;
    }
    

    public void appendFields(StringBuilder xml)
    {
        if (uuid != null)
        {
            // A uuid that contains the CDATA marker anywhere is appended unchanged, so it is not
            // wrapped twice.
            if (uuid.contains("<![CDATA["))
            {
                xml.append("<UUID>").append(uuid).append("</UUID>");
            }else{
                xml.append("<UUID>").append(StringUtil.wrapCdata(uuid)).append("</UUID>");
            }
        }

        // FILESIZE is always written, as 0 when unset.
        xml.append("<FILESIZE>").append(fileSize).append("</FILESIZE>");
        if(title != null && title.contains("<![CDATA["))
        {
            xml.append("<TITLE>").append(title!=null?title:"").append("</TITLE>");
        }else{
            // TITLE is always written; a null title gives an empty CDATA section.
            xml.append("<TITLE><![CDATA[").append(title!=null?title:"").append("]]></TITLE>");
        }

    }

    public long getFileSize()
    {
        return fileSize;
    }

    public String getTitle()
    {
        // Needs a non-null title. It strips the 9-character "<![CDATA[" prefix and the 3-character
        // suffix and stores the result back in title: "<![CDATA[a.pdf]]>" (17 characters) becomes
        // "a.pdf". Only the prefix is checked, and a value of exactly 12 characters is kept as it
        // is.
        if((title.startsWith("<![CDATA[")||title.startsWith("<![cdata["))&&title.length()>12){
            title = title.substring(9, title.length()-3);
        }
        return title;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

}
