package x1;

/**
 * A room's join settings: whether joining needs the owner's approval (verifyMode 1) and whether the user owns it.
 */
public class RoomInfo {

    public int verifyMode;

    public int getVerifyMode() {
        return verifyMode;
    }

    public void setVerifyMode(int verifyMode) {
        this.verifyMode = verifyMode;
    }

    public int ownerFlag;

    public int getOwnerFlag() {
        return ownerFlag;
    }

    public void setOwnerFlag(int ownerFlag) {
        this.ownerFlag = ownerFlag;
    }
}
