package com.raltarel.civetphone.app.service.openfire;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import app.roster.InviteExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactBeanTest {

    @Test
    public void contactCommandReachesTheServiceWhole() {
        ContactBean bean = new ContactBean(ContactBean.ContactAction.add, InviteExtension.InviteSource.NEARBY);
        bean.userJid = "bob@civet";
        bean.contactName = "Bob";
        bean.password = "pw";
        bean.status = 1;
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ContactBean copy = ContactBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(ContactBean.ContactAction.add, copy.getAction());
        assertEquals("NEARBY", copy.inviteType);
        assertEquals("bob@civet", copy.userJid);
        assertEquals("Bob", copy.contactName);
        assertEquals("pw", copy.password);
        assertEquals(1, copy.status);
    }

    @Test
    public void commandWithoutActionOrSourceDeletesAPlainContact() {
        ContactBean bean = new ContactBean(null, null);
        assertEquals(ContactBean.ContactAction.delete, bean.getAction());
        assertEquals("NORMAL", bean.inviteType);
    }
}
