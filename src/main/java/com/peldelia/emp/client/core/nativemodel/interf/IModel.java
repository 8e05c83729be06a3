package com.peldelia.emp.client.core.nativemodel.interf;

/**
 * 脚本可创建的模型
 */
public interface IModel {
}
