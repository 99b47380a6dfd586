// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is not served): the members that
// cn.lanroren.base.net.soap.SFAccessClient uses.
package org.ksoap2;

/** A SOAP envelope: bodyOut is the request object, bodyIn what the answer's body held. */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
