package app.model2;

/** A theme's update time (label) and flag (count); see CountLabel. */
public class UpdateTimeRecord extends CountLabel {
}
