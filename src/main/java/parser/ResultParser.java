package parser;

import app.api.DefaultResultListener;

/** The error listener of a mall/activity request (the default handling of DefaultResultListener). */
public class ResultParser extends DefaultResultListener {
}
