package com.peldelia.emp.client.security;

/**
 * 安全通道异常
 */
public class ChannelException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum Error {
		/** 服务器返回失败 */
		SERVER_ERROR
	}

	private ChannelException(Error error, Throwable cause, String msg) {
		super(error + ":" + msg, cause);
	}

	/**
	 * 抛出安全通道异常
	 */
	public static void raise(Error error, Throwable cause, String msg) throws ChannelException {
		throw new ChannelException(error, cause, msg);
	}
}
