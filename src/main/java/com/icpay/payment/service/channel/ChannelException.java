/*
 * Passes the channel's response code and message unchanged to the StrCodeException constructor.
 */
package com.icpay.payment.service.channel;

import icp.utils.StrCodeException;

/**
 * 渠道(后台)返回的错误, code为渠道的响应码
 */
public class ChannelException extends StrCodeException {
	private static final long serialVersionUID = 1L;

	public ChannelException(String code, String msg) {
		super(code, msg);
	}
}
