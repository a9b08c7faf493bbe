package bean;

/**
 * One entry of the help (service number) list: the number, its logo, and its title and
 * description in simplified and traditional Chinese, English and Japanese.
 */
public class HelpItem {
	public String number;
	public String logoUrl;
	public String titleCn;
	public String titleTw;
	public String titleEn;
	public String titleJa;
	public String illustrateCn;
	public String illustrateTw;
	public String illustrateEn;
	public String illustrateJa;

	public String getNumber() {
		return number;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getTitleCn() {
		return titleCn;
	}

	public String getTitleTw() {
		return titleTw;
	}

	public String getTitleEn() {
		return titleEn;
	}

	public String getTitleJa() {
		return titleJa;
	}

	public String getIllustrateCn() {
		return illustrateCn;
	}

	public String getIllustrateTw() {
		return illustrateTw;
	}

	public String getIllustrateEn() {
		return illustrateEn;
	}

	public String getIllustrateJa() {
		return illustrateJa;
	}
}
