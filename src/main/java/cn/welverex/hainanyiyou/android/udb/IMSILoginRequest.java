/*
 * Builds the body of the UDB IMSILogin SOAP request. getReqXml emits an Authenticator element
 * followed by one udb:-prefixed element per public field, all inside an element named after the
 * class. genAuthenticator joins the seven fields without separators and SHA-1 digests the result.
 * It then encrypts the digest with the static key and Base64-encodes it, so the key must be set
 * before getSoap is called.
 */
package cn.welverex.hainanyiyou.android.udb;

import com.linkage.iua.domain.security.DigestForString;
import com.linkage.iua.domain.security.EncodeUtil;
import com.linkage.iua.domain.security.EncryptUtil;
import com.linkage.iua.domain.security.Security;

import java.io.Serializable;
import java.lang.reflect.Field;

@SuppressWarnings("serial")
public class IMSILoginRequest extends UDBRequest implements Serializable {
	private final static String ACTION_NAME = "IMSILogin";
	

	@Override
	public String getActionName() {
		return ACTION_NAME;
	}
	
	// 服务请求来源接口编码
	public String SrcSsDeviceNo;
	// 服务提供者接口编码
	public String AuthSsDeviceNo;
	
	// IMSI：调用方提供的IMSI
	public String IMSI;
	
	// UDBToken标志
	public String UDBTokenFlag;
	
	// 客户IP地址
	public String IPAddress;
	// 时间戳
	public String TimeStamp;
	// 扩展字段
	public String Extension;
	
	public IMSILoginRequest() {
	}
	
	
	
	public IMSILoginRequest(String srcSsDeviceNo, String authSsDeviceNo,
			String iMSI, String uDBTokenFlag, String iPAddress,
			String timeStamp, String extension) {
		super();
		SrcSsDeviceNo = srcSsDeviceNo;
		AuthSsDeviceNo = authSsDeviceNo;
		IMSI = iMSI;
		UDBTokenFlag = uDBTokenFlag;
		IPAddress = iPAddress;
		TimeStamp = timeStamp;
		Extension = extension;
	}



	@Override
	public String getReqXml() {
		// The simple class name becomes the wrapper element name, so renaming the class changes
		// the request.
		String reqName = this.getClass().getSimpleName();
		String soapXml = "<" + udbPrefix + reqName + ">";
					
		// getFields returns only public fields, so the protected Authenticator is not repeated.
		// Reflection does not guarantee the order of these fields.
		Field[] elements = this.getClass().getFields();
		// 第一个子元素为Authenticator
		soapXml += new StringBuilder().append("<").append(udbPrefix + Authenticator)
			.append(">").append(genAuthenticator()).append("</")
			.append(udbPrefix + Authenticator).append(">").toString();
		try {
			for (Field element : elements) {
				soapXml += new StringBuilder().append("<").append(udbPrefix + element.getName())
						.append(">").toString();
				// Values go in without XML escaping. A null field is written as the text null, as
				// genAuthenticator digests it, and the loop goes on to the next field.
				soapXml += String.valueOf(element.get(this));
				soapXml += new StringBuilder().append("</").append(udbPrefix + element.getName())
						.append(">").toString(); 
			}
		} catch (Exception e) {
			// On a reflection failure the loop stops, but the wrapper is still closed and the
			// partial XML is returned.
			e.printStackTrace();
		}
		soapXml += new StringBuilder().append("</").append(udbPrefix + reqName).append(">").toString();
		return soapXml;
	}

	public String getName() {
		return ACTION_NAME;
	}

	/**
	 * 生成鉴权码：对前七项参数拼接串做SHA-1摘要，再用key加密并Base64编码。
	 * 
	 * @return 鉴权码
	 */
	@Override
	protected String genAuthenticator() {
		
		// StringBuilder writes a null field as "null", matching how getReqXml writes it.
		String content = new StringBuilder().append(SrcSsDeviceNo)
				.append(AuthSsDeviceNo).append(IMSI)
				.append(UDBTokenFlag).append(IPAddress)
				.append(TimeStamp).append(Extension).toString();
		
		// Stays empty if digesting or encryption throws, which yields an empty Authenticator
		// element.
		String result = "";
		try {
			result = new String(
					EncodeUtil.encodeBase64(EncryptUtil.encrypt(DigestForString
							.messageSHA1(content), Security.getKey(key))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
