package com.raltarel.civetphone.model.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCardInfoTest {

    private static VCardInfo throughParcel(VCardInfo card) {
        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VCardInfo copy = VCardInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void everyCarriedFieldSurvivesTheParcelInItsPlace() {
        VCardInfo card = new VCardInfo();
        card.jid = "al@civet";
        card.organization = "org";
        card.organizationUnit = "unit";
        card.introduction = "intro";
        card.firstName = "Al";
        card.nickname = "Ally";
        card.sex = "m";
        card.area = "area";
        card.contactMobile = "123,456";
        card.contactEmail = "al@mail";
        card.superNotesEmail = "al@notes";
        card.points = 7;
        card.selranoId = "1001";
        card.isVip = 1;
        card.headType = "http://h/al.png";
        card.headImage = new byte[] {1, 2, 3};
        card.hasPtt = 1;
        card.signature = "sig";
        card.birthday = "class";
        card.hobby = "title";
        card.website = "grade";
        card.company = "suborg";
        card.jobStatus = "busy";
        card.school = "hired";
        card.address = "street";
        card.country = "district";
        VCardInfo copy = throughParcel(card);
        assertEquals("al@civet", copy.jid);
        assertEquals("org", copy.organization);
        assertEquals("unit", copy.organizationUnit);
        assertEquals("intro", copy.introduction);
        assertEquals("Al", copy.firstName);
        assertEquals("Ally", copy.nickname);
        assertEquals("m", copy.sex);
        assertEquals("area", copy.area);
        assertEquals("123,456", copy.contactMobile);
        assertEquals("al@mail", copy.contactEmail);
        assertEquals("al@notes", copy.superNotesEmail);
        assertEquals(7, copy.points);
        assertEquals("1001", copy.selranoId);
        assertEquals(1, copy.isVip);
        assertEquals("http://h/al.png", copy.headType);
        assertArrayEquals(new byte[] {1, 2, 3}, copy.headImage);
        assertEquals(1, copy.hasPtt);
        assertEquals("sig", copy.signature);
        assertEquals("class", copy.birthday);
        assertEquals("title", copy.hobby);
        assertEquals("grade", copy.website);
        assertEquals("suborg", copy.company);
        assertEquals("busy", copy.jobStatus);
        assertEquals("hired", copy.school);
        assertEquals("street", copy.address);
        assertEquals("district", copy.country);
    }

    @Test
    public void cardWithoutHeadImageKeepsTheFieldsAfterIt() {
        VCardInfo card = new VCardInfo();
        card.selranoId = "1001";
        card.country = "district";
        VCardInfo copy = throughParcel(card);
        assertNull(copy.headImage);
        assertEquals("1001", copy.selranoId);
        assertEquals("district", copy.country);
    }
}
