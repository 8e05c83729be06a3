package com.peldelia.emp.client.uitl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 配置文件解析：根元素的每个子元素对应同名字段
 */
public class ConfigUtil {

	public static Object parse(InputStream in, Class<?> clazz) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		Object config = clazz.newInstance();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			try {
				Field field = clazz.getDeclaredField(node.getNodeName());
				field.setAccessible(true);
				field.set(config, node.getTextContent().trim());
			} catch (NoSuchFieldException e) {
				// 未知配置项忽略
			}
		}
		return config;
	}
}
