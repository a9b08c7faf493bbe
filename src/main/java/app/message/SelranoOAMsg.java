/*
 * Carries an office-task notification of type civetoa: a type code, the task text and a link,
 * which appendFields writes into toXml's payload. The fields start as empty strings, so all three
 * elements are written, possibly empty, unless one is set to null.
 */
package app.message;

import util.StringUtil;

public class SelranoOAMsg extends BaseMsg{

	public String oaType = "";
	public String taskContent = "";
	public String taskLink = "";
	
	public SelranoOAMsg(){
		this.type = MsgType.civetoa;
	}

    @Override
	public void appendFields(StringBuilder xml) {
        if (taskContent != null) {
            // CONTENT and LINK are CDATA-wrapped, while OATYPE is appended raw.
            xml.append("<CONTENT>").append(StringUtil.wrapCdata(taskContent)).append("</CONTENT>");
        }
        if (oaType != null) {
            xml.append("<OATYPE>");
            xml.append(oaType).append("</OATYPE>");
        }
        
        if(taskLink != null){
        	xml.append("<LINK>");
        	xml.append(StringUtil.wrapCdata(taskLink)).append("</LINK>");
        }
    }

    /**
     * @return the oaType
     */
    public String getOaType() {
        return oaType;
    }

    /**
     * @return the taskContent
     */
    public String getTaskContent() {
        return taskContent;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "SelranoOAMsgBean [taskContent=" + taskContent + ", oatype="
                + oaType + ", taskLink=" + taskLink + "]";
    }

    /**
     * @return the taskLink
     */
    public String getTaskLink() {
        return taskLink;
    }

    /**
     * @param oaType the oaType to set
     */
    public void setOaType(String oaType) {
        this.oaType = oaType;
    }

    /**
     * @param taskContent the taskContent to set
     */
    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    /**
     * @param taskLink the taskLink to set
     */
    public void setTaskLink(String taskLink) {
        this.taskLink = taskLink;
    }
    
}
