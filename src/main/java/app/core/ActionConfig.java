package app.core;

public class ActionConfig {
}
