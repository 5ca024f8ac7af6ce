package welvibex.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class WelviBexTrustMgr implements X509TrustManager {

    private X509Certificate[] serverCert=null;  //last certificate accepted from the server

    WelviBexTrustMgr() { //no prerequisites, so nothing to do on creation

    }


    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
      return this.serverCert;         
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String str) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String str) {
        // Only checks that the validity period of the first certificate is well formed
        boolean valid=false;
        if (certificates[0].getNotBefore().before(certificates[0].getNotAfter())) {
        	valid=true;
        }
        if (valid==true) this.serverCert=certificates;
        return;
    }
  
}
