/*
 * Performs one SOAP 1.1 call to a .NET-style web service and returns the raw response object. The
 * call sends a single string parameter named sParam. getInstance creates the shared instance
 * lazily on first use. The client keeps no per-call state, so the one instance serves every
 * request.
 */
package cn.lanroren.base.net.soap;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SFAccessClient {

    private static SFAccessClient instance;

    private SFAccessClient() {
    }

    public static SFAccessClient getInstance() {
        if (instance == null) {
            instance = new SFAccessClient();
        }
        return instance;
    }

    /**
     * Blocks until the server answers or the transport timeout expires. Transport, parsing and
     * SOAP fault errors all propagate to the caller.
     */
    public Object GetWebResult(String url, String method, String param) throws TimeoutException, IOException, XmlPullParserException {
        SoapObject ws = new SoapObject("http://tempuri.org/", method);
        ws.addProperty("sParam", param);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = ws;
        // The ksoap2 dotNet flag makes the request body use the element style that .NET services
        // expect.
        envelope.dotNet = true;
        HttpTransportSE ht = null;
        // The consulting call gets a much longer timeout than other calls
        if ("Consulting".equals(method)) {
            // 720000 ms is twelve minutes, against 15000 ms (fifteen seconds) for every other
            // method.
            ht = new HttpTransportSE(url, 720000);
        } else {
            ht = new HttpTransportSE(url, 15000);
        }
        // The SOAPAction header is built from the same namespace plus the method name.
        ht.call("http://tempuri.org/" + method, envelope);
        return envelope.getResponse();
    }
}
