/*
 * Fills this response object from a SOAP reply. It locates the first element named after the class
 * and copies the text of each child element into the public field with the same name, ignoring
 * case. Fields with no matching element stay null.
 */
package cn.welverex.hainanyiyou.android.udb;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Field;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * IMSI登录响应
 */
@SuppressWarnings("serial")
public class IMSILoginResult extends UDBResult implements Serializable {
	
	// 错误应答码
	public String ResultCode;
	
	// 错误描述
	public String ErrorDescription;
	
	// UDB通行证Token
	public String UDBToken;
	
	// UDB平台的用户ID
	public String UserID;
	
	// 认证状态
	public String PStatus;
	
	// UDB平台的账号
	public String PUserID;
	
	// UDB平台的账户别名
	public String alias;
	
	// 本省标识
	public String NumFlag; 
	
	// 省份编码
	public String ProvinceNo;
	
	// 用户标识类型
	public String UserIDType;
	
	// 用户标识状态
	public String UserIDStatus;
	
	// 用户标识服务状态
	public String UserIDSsStatus;
	
	// 扩展属性
	public String Extension;
	

	public IMSILoginResult() {}

	// 解析结果
	@Override
	public void parse(String soapXml) throws Exception {
		// UDBInterface.launch returns null for a non-200 reply or a failed call, and that null is
		// rejected here.
		if (soapXml == null)
			throw new Exception("Wrong soap content!");

		StringReader reader = new StringReader(soapXml);
		InputSource inputSource = new InputSource(reader);

		Document document = domBuilder.parse(inputSource);
		// If the element is absent, item(0) is null and the next line throws NullPointerException.
		Element rspElement = (Element) document.getElementsByTagName(
				this.getClass().getSimpleName()).item(0);
		NodeList rspChilds = rspElement.getChildNodes();
		Field[] fields = this.getClass().getFields();
		for (int i = 0; i < rspChilds.getLength(); i++) {
			
			Node node = rspChilds.item(i);
			// 如果为一个元素
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// 取出元素名和值，放到field中和成员变量对应
				for (Field field : fields) {
					if (field.getName().equalsIgnoreCase(node.getNodeName())) {
						// 获取元素值，依然要用循环的方式处理
						NodeList ns = node.getChildNodes();
						for (int j = 0; j < ns.getLength(); j++) {
							if (ns.item(j).getNodeType() == Node.TEXT_NODE) {
								// When an element has several text nodes, the last one is kept.
								field.set(this, ns.item(j).getNodeValue());
							}
						}
						// Only the first matching field is set.
						break;
					}
				}
			}
		}
	}	
}
