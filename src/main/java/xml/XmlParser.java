package xml;

import com.raltarel.civetphone.view.widget.emoji.model.EmojiConfig;

import org.w3c.dom.Document;

import java.io.InputStream;

import app.contact.MessageParser;
import selrano.emoji.EmojiPkgBean;

/**
 * Reads the app's XML files: an emoji package description (the same format the message parser
 * reads for downloaded packages) into an EmojiConfig, and any XML text into a DOM document.
 */
public class XmlParser {

	/**
	 * Adds the pages described in the stream to config (named by config.name) and returns it.
	 */
	public static EmojiConfig parse(InputStream in, EmojiConfig config) {
		EmojiPkgBean bean = new EmojiPkgBean();
		bean.setEmojiPkgName(config.name);
		bean = MessageParser.parseEmojiXml(in, bean);
		if (bean != null) {
			config.pages.addAll(bean.getPages());
		}
		return config;
	}

	public static Document parseXmlDocument(String xml) {
		return MessageParser.parseXmlDocument(xml);
	}
}
