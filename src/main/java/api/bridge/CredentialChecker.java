package api.bridge;

public class CredentialChecker {
}
