package option;

import app.roster.InviteExtension;

/** Options of a friend request. */
public final class SubscribeOptions {

    private SubscribeOptions() {
    }

    /** Where the request comes from (the InviteExtension.InviteSource values the request carries). */
    public static final class Mode {
        public static final InviteExtension.InviteSource NORMAL = InviteExtension.InviteSource.NORMAL;
        public static final InviteExtension.InviteSource QRCODE = InviteExtension.InviteSource.QRCOOE;
        public static final InviteExtension.InviteSource NEARBY = InviteExtension.InviteSource.NEARBY;
        public static final InviteExtension.InviteSource CONTACTS = InviteExtension.InviteSource.CONTACTS;
        public static final InviteExtension.InviteSource VCARD = InviteExtension.InviteSource.VCARD;

        private Mode() {
        }
    }
}
