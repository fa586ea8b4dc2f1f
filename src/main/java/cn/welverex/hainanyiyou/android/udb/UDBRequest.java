/*
 * Base for UDB SOAP requests. getSoap places the subclass's getReqXml inside a SOAP Body, between
 * a fixed envelope head that declares the soap and udb prefixes and the closing tag.
 */
package cn.welverex.hainanyiyou.android.udb;

/**
 *  UDB请求基类, 抽象方法
 *	getActionName();
 *	genAuthenticator();
 *  getReqXml();
 */
public abstract class UDBRequest {
	protected final static String nameSpace = "http://udb.chinatelecom.com";
	
	protected final static String udbPrefix = "udb:";
	
	/**
	 * Static, so calling setKey on any request changes the key that every request uses.
	 */
	protected static String key = "";
	
	protected static String soapHead = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""+ " xmlns:udb=\"http://udb.chinatelecom.com\"><soap:Header/>";
	protected static String soapEnd = "</soap:Envelope>";
	
	/**
	 * Element name that subclasses write for the authenticator, prefixed with udbPrefix.
	 */
	protected String Authenticator = "Authenticator";
	
	/**
	 * 在UDB系统中的操作名
	 * ActionName
	 */
	public abstract String getActionName();
	
	public void setKey(String keyStr) {
		key = keyStr;
	}
	
	/**
	 * getSoap	获取完整的soap请求,包含soap头部以及request的参数
	 */
	public String getSoap() {
		String soapBody = "<soap:Body>" + getReqXml() + "</soap:Body>";
		
		return new StringBuilder().append(soapHead).append(soapBody).append(soapEnd).toString()	;
	}
	
	/**
	 * 获取请求的xml代码
	 * getReqXml
	 */
	protected abstract String getReqXml();

	/**
	 * 生成鉴权码
	 * 
	 * @return 鉴权码
	 */
	protected abstract String genAuthenticator();
}
