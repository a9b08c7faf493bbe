package app.overlay;

/** The watermark under the name WatermarkHelper; see WatermarkUtils. */
public class WatermarkHelper extends WatermarkUtils {
}
