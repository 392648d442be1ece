/*
 * Plain state for a named key store entry: key store data, certificate details and a certificate
 * string, each set and read on its own with no checks between them.
 */
package jetbrains.jetpass.pojo.api.ssl;

import jetbrains.jetpass.api.ssl.CertificateInfo;
import jetbrains.jetpass.api.ssl.KeyStore;
import jetbrains.jetpass.api.ssl.KeyStoreData;
import jetbrains.jetpass.pojo.api.NamedItemImpl;

public class KeyStoreImpl
	extends NamedItemImpl
	implements KeyStore
{
	/**
	 * Setters keep the passed reference as is, so null is accepted and stored unchanged.
	 */
	private KeyStoreData data;
	private CertificateInfo certificate;
	private String certificateData;


	public KeyStoreData getData()
	{
		return data;
	}


	public void setData( final KeyStoreData data )
	{
		this.data = data;
	}


	public CertificateInfo getCertificate()
	{
		return certificate;
	}


	public void setCertificate( final CertificateInfo certificate )
	{
		this.certificate = certificate;
	}


	public String getCertificateData()
	{
		return certificateData;
	}


	public void setCertificateData( final String certificateData )
	{
		this.certificateData = certificateData;
	}
}
