/*
 * Holds a device ARN and a push-service name, which the only constructor always sets to "GCM".
 */
package fi.welnevik.domain;

public class UpdateSns {
    public String deviceARN;
    public String pushService;

    public UpdateSns(String deviceARN) {
        this.deviceARN = deviceARN;
        this.pushService = "GCM";
    }
}
