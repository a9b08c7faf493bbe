package com.raltarel.chat.data.model.card;

import app.roster.InviteExtension;

/**
 * Where a friend invitation comes from, as passed in the "inviteType" extra: the values of
 * InviteExtension.InviteSource (the friend screen reads the extra as that type).
 */
public final class InviteType {

    public static final InviteExtension.InviteSource QRCODE = InviteExtension.InviteSource.QRCOOE;
    public static final InviteExtension.InviteSource NEARBY = InviteExtension.InviteSource.NEARBY;
    public static final InviteExtension.InviteSource NORMAL = InviteExtension.InviteSource.NORMAL;
    public static final InviteExtension.InviteSource CONTACTS = InviteExtension.InviteSource.CONTACTS;
    public static final InviteExtension.InviteSource VCARD = InviteExtension.InviteSource.VCARD;

    private InviteType() {
    }
}
