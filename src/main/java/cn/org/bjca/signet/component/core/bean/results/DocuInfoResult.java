/*
 * Document information result with status, URL, location and a signature-image string; only the
 * URL can be read back, the others are write-only here.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class DocuInfoResult extends SignetBaseResult {
    private String docuStatus;
    private String docuURL;
    private String location;
    private String persionSingImage;

    public void setDocuStatus(String docuStatus) {
        this.docuStatus = docuStatus;
    }

    public String getDocuURL() {
        return docuURL;
    }

    public void setDocuURL(String docuURL) {
        this.docuURL = docuURL;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPersionSingImage(String persionSingImage) {
        this.persionSingImage = persionSingImage;
    }
}
