/*
 * Groups advertisement messages under the announcement type: it holds a list of AdvertisementMsg
 * plus a single advertisement, which getAdvertisement and getAnnouncement both return.
 * appendFields adds nothing, so toXml carries only BaseMsg's header fields and none of the
 * advertisements.
 */
package app.message;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementMsg extends BaseMsg{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The list starts out empty rather than null; setAdvertisements replaces the reference with
	 * whatever it is given.
	 */
	public List<AdvertisementMsg> advertisements = new ArrayList<AdvertisementMsg>();
	public AdvertisementMsg advertisement;
	
	public AnnouncementMsg(){
		this.type = MsgType.announcement;
	}

	public AdvertisementMsg getAdvertisement() {
		return advertisement;
	}

	public List<AdvertisementMsg> getAdvertisements() {
		return advertisements;
	}

	public void setAdvertisement(AdvertisementMsg advertisement) {
		this.advertisement = advertisement;
	}

	public void setAdvertisements(List<AdvertisementMsg> advertisements) {
		this.advertisements = advertisements;
	}

	@Override
	public void appendFields(StringBuilder xml) {
	}

	public AdvertisementMsg getAnnouncement() {
		return advertisement;
	}
}
