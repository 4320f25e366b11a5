package com.alipay.sdk.app;

/** A test's own payment: makes the Alipay stand-in answer the next pay() as paid. */
public class PayTaskAnswer {
	public static void nextPaid() {
		PayTask.setNextResultForTest("resultStatus={9000};memo={};result={success=\"true\"}");
	}
}
