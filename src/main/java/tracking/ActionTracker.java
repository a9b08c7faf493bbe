package tracking;

public class ActionTracker {
}
