package app.model;

import java.util.List;

/**
 * Both lists start null, not empty, until assigned.
 */
public class Payload {
    public List<Object> extras;
    public List<Label> entries;
    public boolean expanded;

    public static class Wrapper {
        public Object value;
    }

    public static class Label {
        public String text;
    }
}
