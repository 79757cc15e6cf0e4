/*
 * Mutable holder for the pieces a signature is assembled from. Every field starts null and is read
 * back only through its getter.
 */
package app.volc.cartoon;

/** The parts of a Volcengine signature: algorithm, signed header names, short date and scope. */
public class SignatureParams {
    private String algorithm;
    /**
     * Stored as one string exactly as the caller gives it; no joining or sorting happens here.
     */
    private String signedHeaders;
    private String shortDate;
    private String credentialScope;

    public String getAlgorithm() { return algorithm; }
    public void setAlgorithm(String algorithm) { this.algorithm = algorithm; }
    public String getSignedHeaders() { return signedHeaders; }
    public void setSignedHeaders(String signedHeaders) { this.signedHeaders = signedHeaders; }
    public String getShortDate() { return shortDate; }
    public void setShortDate(String shortDate) { this.shortDate = shortDate; }
    public String getCredentialScope() { return credentialScope; }
    public void setCredentialScope(String credentialScope) { this.credentialScope = credentialScope; }
}
