/*
 * Stand-in for the payment service behind PayActivity. The payment service is not rebuilt: this
 * class answers every order "unpaid", unless a test's own call has set it to pay with
 * setPaid(true); then it answers "paid". No app code calls setPaid.
 */
package com.nortevia.stub;

public class PayService {
	private static boolean paid;

	public static void setPaid(boolean p) {
		paid = p;
	}

	/** Pays the order and returns the service's resultStatus. */
	public static String pay(String orderId) {
		return paid ? "paid" : "unpaid";
	}
}
