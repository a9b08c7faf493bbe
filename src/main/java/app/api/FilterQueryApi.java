/*
 * Declares filterSubjects, which maps a ContactDetail list and strSelranoNO to a new ContactDetail
 * list.
 */
package app.api;

import java.util.List;

import app.model2.ContactDetail;

public interface FilterQueryApi extends CallbackSource{
	public  List<ContactDetail> filterSubjects(List<ContactDetail> subjects, String strSelranoNO);
}
