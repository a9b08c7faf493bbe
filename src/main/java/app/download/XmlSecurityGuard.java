package app.download;

import app.api.DefaultResultListener;

/** The default listener of the app's requests under the name XmlSecurityGuard; see app.api.DefaultResultListener. */
public class XmlSecurityGuard extends DefaultResultListener {
}
