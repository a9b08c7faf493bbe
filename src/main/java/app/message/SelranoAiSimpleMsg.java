package app.message;

public class SelranoAiSimpleMsg extends BaseMsg{

	/**
	 * Both fields default to "", so both tags are written unless a field is set to null.
	 */
	public String title = "";
	public String content = "";
	
	public SelranoAiSimpleMsg(){
		this.type = MsgType.civetaisimple;
	}

    @Override
	public void appendFields(StringBuilder xml) {
        // title and content are appended without escaping or CDATA, so any markup in them becomes
        // part of the XML.
        if (title != null) {
            xml.append("<TITLE>").append(title).append("</TITLE>");
        }
        if (content != null) {
            xml.append("<STRING>");
            xml.append(content).append("</STRING>");
        }
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "SelranoOAMsgBean [aiTitle=" + title + ", aiContent=" + content
                + "]";
    }

	/**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
}
