/*
 * Names three payment channels as plain enum constants.
 */
package com.service.pay;

public enum PayChannel
{
	ALIPAY,
	WEIXIN,
	PAYPAL;
}
