/*
 * Converts an IP address to and from a PKCS attribute tagged with a fixed OID, whose value set
 * holds one octet string of the raw address bytes; the parsing constructor and getAttribute are
 * inverse directions of this encoding.
 */
package com.calmelio.ctm.security;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;

public class CSAttribute {

    public static final DERObjectIdentifier OID =
    new ASN1ObjectIdentifier("1.3.6.1.4.1.1296.666.1");

    private InetAddress addr;

    public CSAttribute(
    Attribute attr)
            throws UnknownHostException {
        // An attribute of any other type is rejected before its values are read.
        if (!OID.equals(attr.getAttrType()))
            throw new IllegalArgumentException("Atribute is not a CSAttribute");

        ASN1Set s = attr.getAttrValues();
        // Only the first value is read; any further values in the set are ignored.
        ASN1OctetString o = ASN1OctetString.getInstance(s.getObjectAt(0));
        byte[] bytes = o.getOctets();
        // getByAddress accepts only 4 bytes (IPv4) or 16 bytes (IPv6), throwing
        // UnknownHostException for any other length.
        addr = InetAddress.getByAddress(bytes);
    }

    public CSAttribute(
    InetAddress addr) {
        this.addr = addr;
    }

    public Attribute getAttribute() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        // Stores raw address bytes, so an IPv4 address yields a 4-byte octet string.
        v.add(new DEROctetString(addr.getAddress()));

        DERSet vSet = new DERSet(v);

        ASN1EncodableVector attrVec = new ASN1EncodableVector();
        attrVec.add(OID);
        attrVec.add(vSet);

        // The type-then-value-set sequence is the layout the parsing constructor reads back.
        DERSequence s = new DERSequence(attrVec);
        Attribute attr = new Attribute(s);

        return attr;
    }

    public InetAddress getAddr() {
        return addr;
    }
}
