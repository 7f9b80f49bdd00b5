package com.service.pay.json;

/**
 * The wallet's pay result, sent to the cloud for verification.
 */
public class PayloadResult {
}
