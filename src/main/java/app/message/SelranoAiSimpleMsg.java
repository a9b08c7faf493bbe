package app.message;

import util.StringUtil;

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
        // title and content holding markup are wrapped in CDATA, so the markup stays text.
        if (title != null) {
            xml.append("<TITLE>").append(cdataIfMarkup(title)).append("</TITLE>");
        }
        if (content != null) {
            xml.append("<STRING>");
            xml.append(cdataIfMarkup(content)).append("</STRING>");
        }
    }

    private static String cdataIfMarkup(String text) {
        return text.equals(StringUtil.escapeXml(text)) ? text
                : StringUtil.wrapCdata(text.replace("]]>", "]]]]><![CDATA[>"));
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
