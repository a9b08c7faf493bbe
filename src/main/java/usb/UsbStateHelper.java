package usb;

public class UsbStateHelper {
}
