/*
 * Holds the data for one encryption: which element, the realm and user, the raw key bytes and the
 * algorithm. The fields are protected, so classes in the same package or subclasses fill them
 * directly.
 */
package electric.soap.security.encryption.xml;

import electric.soap.security.signature.xml.ElementReference;

/**
 * What to encrypt and with which key: the fields an encryption specification carries.
 */
public class XMLEncryption
{
	/**
	 * the element to encrypt
	 */
	protected ElementReference reference;
	protected String           realm;
	protected String           userName;
	/**
	 * The raw key material.
	 */
	protected byte[]           secretKeyBytes;
	protected String           algorithm;
}
