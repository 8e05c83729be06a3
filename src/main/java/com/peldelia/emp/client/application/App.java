/*
 * Holds a single package-private client version string field, initially null.
 */
package com.peldelia.emp.client.application;

/**
 * 应用
 */
public class App {
	String clientversion = null;

}
