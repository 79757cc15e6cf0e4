/*
 * Holds the settings one signing pass needs and fixes its timestamp when constructed. Every read
 * of getXDate on an instance therefore returns the same value.
 */
package app.volc.cartoon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The signer's key pair, region and service, and the one request time (X-Date) it signs for. */
public class VolcSigner {
    private String accessKey;
    private String secretKey;
    private String region;
    private String service;
    private String payloadHash;
    private final String xDate;

    public VolcSigner() {
        // UTC with Locale.US gives ASCII digits in the basic ISO 8601 form, for example
        // 20240102T030405Z, whose first eight characters are the short date.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        xDate = format.format(new Date());
    }

    public void setAccessKey(String accessKey) { this.accessKey = accessKey; }
    public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
    public void setRegion(String region) { this.region = region; }
    public void setService(String service) { this.service = service; }
    public void setPayloadHash(String payloadHash) { this.payloadHash = payloadHash; }
    public String getRegion() { return region; }
    public String getService() { return service; }
    public String getXDate() { return xDate; }
}
