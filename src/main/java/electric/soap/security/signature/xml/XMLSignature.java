/*
 * Holds the data for one signature: the references to sign, the certificate and private key, the
 * signature method and an optional token the signature refers to. The fields are protected and
 * filled directly.
 */
package electric.soap.security.signature.xml;

import electric.soap.security.tokens.SecurityToken;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * What to sign and with which key: the fields a signature specification carries.
 */
public class XMLSignature
{
	/**
	 * the ElementReferences to the elements to sign
	 */
	protected Vector          references = new Vector();
	/**
	 * Sent or referenced alongside the signature.
	 */
	protected X509Certificate certificate;
	/**
	 * The key the signature is computed with.
	 */
	protected PrivateKey      privateKey;
	protected String          signatureMethod;
	/**
	 * Null when the signature refers to no token.
	 */
	protected SecurityToken   referencedToken;
}
