// Stand-in for the Cosmic platform's UrlService: the domain context URL, read from the system property domain.contextUrl.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "");
    }
}
