package app.image;

public class BitmapLuminanceSource {
}
