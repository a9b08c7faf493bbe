package app.download;

public class XmlSecurityGuard {
}
